/*
 * Shows one poem chosen from a list of poem keys and lets the reader step through that list, zoom,
 * fast-scroll, highlight words, share the text and mark favorites. The host sets the key list, the
 * index and the words to highlight before the view is created, because onCreateView ends by
 * calling LoadPoem. LoadPoem fills the title, author and picture from the local database, shows a
 * placeholder and starts a network request. The downloaded text then comes back into
 * onPoemFileContentReceived, which highlights words and sizes the text. Touches on the scroll
 * container feed a pinch detector and a gesture detector, which share the isScalingMode flag and
 * the current textSize.
 */
package ro.quasarex.PoeziiRomanesti;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class FragmentClass_Content_Read extends Fragment {

    private FragmentActivity_Main mainActivityObj = null;
    private MyApplicationClass myApp = null;
    private View fragmentView = null;
    /**
     * Set by LoadPoem; it is null when the key list is empty or the index is negative, and the
     * menu, sharing and favorite paths all read it.
     */
    private PoemObjClass currentPoemObj;

    // Private fragment local variables used for holding the given information received from the previous activity
    private List<String> _poemKeyList = null;
    /**
     * Zero-based position in _poemKeyList, so index 2 is shown to the reader as "3/…". The next
     * and previous buttons keep it between 0 and size - 1.
     */
    private int _poemIndexNr = -1;
    /**
     * Every entry is highlighted each time a poem text arrives, and it is saved to and restored
     * from the instance bundle.
     */
    private List<String> _wordsForHighlight;

    // Semi-local variables
    private float textSize;
    /**
     * Pixel text size captured when a pinch begins; onScaleEnd multiplies it by the pinch factor.
     */
    private float scale_initialTextSize = 1;
    private Bitmap bitmap;
    /**
     * True while a pinch is in progress; scroll and fling handling is skipped while it is set.
     */
    private Boolean isScalingMode = false;
    /**
     * Read from preferences; when false, the fast-scroll strip is never created and the right-edge
     * multiplier is never applied.
     */
    private boolean poemFastScroll = true;
    /**
     * Device width in pixels. It sets the strip width to 10% and the touch threshold to 90%; for
     * 1080 px that is a 108 px strip and touches beyond x = 972.
     */
    int displayWidth = 0;

    // Popup-Menu related values
    private View popupMenuWindow_View;
    private PopupWindow popupMenuWindow;
    private ListView popupMenuWindow_ListView;

    // Objects on the fragment layout view
    private HorizontalScrollView horizontalScrollView;
    private CustomVerticalScrollView verticalScrollView;
    private RelativeLayout relativeLayoutWithScrollViews;
    private RelativeLayout relativeLayoutFastScrollArea;
    private TextView textView_Title, textView_AuthorName, textView_poemContent, tv_poemIndex;
    private TextView tv_imageAuthorName, tv_imageAuthorInfo;
    private ImageView imageView, authorImage;
    private ZoomControls zoomControl;
    CheckBox cb_favorite;

    // Special
    private UtilsClass ut;
    private ScaleGestureDetector scaleDetectorObj;
    private GestureDetector gestureDetectorObj;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be FragmentActivity_Main, which supplies the
        // database and the page navigation methods.
        mainActivityObj = (FragmentActivity_Main) getActivity();
        myApp = (MyApplicationClass) mainActivityObj.getApplication();
        ut = new UtilsClass();
    }

// ---------------------------------------------------------------------------------------------------------------------
// ---------------------------------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        fragmentView = inflater.inflate(R.layout.layout_fragment_content_read, container, false);
        if (savedInstanceState != null) {
            // Restored values replace anything set earlier through setPoemInformation, so after a
            // recreation the saved poem and index are shown again.
            restoreInstanceStateFromBundle(savedInstanceState);
        }

        // So we can use "onCreateOptionsMenu"
        setHasOptionsMenu(true);

        // Both detectors receive every event from the one touch listener on
        // relativeLayoutWithScrollViews.
        scaleDetectorObj = new ScaleGestureDetector(fragmentView.getContext(), onScaleDetector);
        gestureDetectorObj = new GestureDetector(fragmentView.getContext(), onGestureDetector);

        textView_Title = (TextView) fragmentView.findViewById(R.id.textView_read_Title);
        textView_AuthorName = (TextView) fragmentView.findViewById(R.id.textView_read_Author);
        relativeLayoutWithScrollViews = (RelativeLayout) fragmentView.findViewById(R.id.RelativeLayout_read_scrollViews);
        textView_poemContent = (TextView) fragmentView.findViewById(R.id.textView_read_Poem);
        horizontalScrollView = (HorizontalScrollView) fragmentView.findViewById(R.id.horizontalScrollView_read_custom);
        verticalScrollView = (CustomVerticalScrollView) fragmentView.findViewById(R.id.verticalScrollView_read_custom);
        imageView = (ImageView) fragmentView.findViewById(R.id.imageView_read);
        zoomControl = (ZoomControls) fragmentView.findViewById(R.id.zoomControls_read);
        cb_favorite = (CheckBox) fragmentView.findViewById(R.id.checkBox_read_favorite);
        final ImageButton btnPrevious = (ImageButton) fragmentView.findViewById(R.id.imageButton_read_previous);
        final ImageButton btnNext = (ImageButton) fragmentView.findViewById(R.id.imageButton_read_next);
        final ImageButton btnMenu = (ImageButton) fragmentView.findViewById(R.id.imageButton_read_menu);
        tv_poemIndex = (TextView) fragmentView.findViewById(R.id.textView_read_poemIndex);

        tv_imageAuthorName = (TextView) fragmentView.findViewById(R.id.textView_read_ImageAuthorName);
        tv_imageAuthorInfo = (TextView) fragmentView.findViewById(R.id.textView_read_ImageAuthorInfo);
        authorImage = (ImageView) fragmentView.findViewById(R.id.imageView_read_authorImage);

        // Needed for the SPANNABLE text for highlighting with background colors
        textView_poemContent.setText(new SpannableString(textView_poemContent.getText()), TextView.BufferType.SPANNABLE);

        // Event Listeners
        relativeLayoutWithScrollViews.setOnTouchListener(onRelativeLayoutTouch);
        zoomControl.setOnZoomInClickListener(onZoomInClick);
        zoomControl.setOnZoomOutClickListener(onZoomOutClick);
        btnPrevious.setOnClickListener(onButtonPrevClick);
        btnNext.setOnClickListener(onButtonNextClick);
        btnMenu.setOnClickListener(onButtonMenuClick);
        // Registers a context menu on the menu button in addition to its click listener, which
        // opens the popup.
        registerForContextMenu(btnMenu);
        gestureDetectorObj.setOnDoubleTapListener(gestureDetectorDoubleTap);
        cb_favorite.setOnClickListener(onFavoriteClick);

        // Gets rid of the zoom control at startup
        showZoomControl(false);

        // Getting values from the Settings Activity
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainActivityObj);
        // Preference keys written by the settings page; the font size is in raw pixels, defaulting
        // to 35.
        poemFastScroll = prefs.getBoolean("poemFastScroll", true);
        textSize = prefs.getInt("poemFontSize", 35);
        textView_poemContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Computed before createFastScrollArea, which sizes the strip from this width.
        displayWidth = computeDisplayWidth();
        if (poemFastScroll) {
            // Creates the side-area for fast scroll
            createFastScrollArea();
        }

        // Creates the popup window
        CreatePopupMenuWindow();

        // Runs last, because it needs the widgets, the text size and the popup already set up.
        LoadPoem();
        return fragmentView;
    }

// ---------------------------------------------------------------------------------------------------------------------
// ---------------------------------------------------------------------------------------------------------------------

    // Loads a new Poem if the user chose to pageUp/pageDown
    private void LoadPoem() {

        // Get the new Poem to show
        if (_poemKeyList != null && _poemKeyList.size() > 0 && _poemIndexNr >= 0) {
            // Only a negative index is rejected here; the index is used as given to pick the key
            // to look up.
            currentPoemObj = mainActivityObj.getDB().getPoemByPoemKey(_poemKeyList.get(_poemIndexNr));
        } else {
            currentPoemObj = null;
        }

        if (currentPoemObj != null) {

            // Shows whether the poem is marked as favorite
            cb_favorite.setChecked(currentPoemObj.isFavorite());

            // For index 4 in a list of 12 keys this shows "5/12".
            tv_poemIndex.setText(String.valueOf(_poemIndexNr + 1) + "/" + String.valueOf(_poemKeyList.size()));

            // Display as much as we can from the local Database
            textView_Title.setText(currentPoemObj.getTitle());
            // The trailing space is kept in the shared message header, which is built from this
            // view's text.
            textView_AuthorName.setText(currentPoemObj.getAuthor().getFirstANDLastName() + " ");

            tv_imageAuthorName.setText(currentPoemObj.getAuthor().getFirstANDLastName());
            String authorInfo = String.format("%s - %s", currentPoemObj.getAuthor().getBirthDate(), currentPoemObj.getAuthor().getDeathDate());
            tv_imageAuthorInfo.setText(authorInfo);

            // Loading author's picture from LocalResource
            Bitmap myBitmap = ut.getBitmapByPhotoFileName(mainActivityObj.getApplicationContext(), currentPoemObj.getAuthor().getImageFileName());
            if (myBitmap != null) {
                authorImage.setImageBitmap(myBitmap);
            } else {
                // Falls back to a bundled unknown-writer picture when no bitmap is returned for
                // the author's file name.
                Bitmap icon = BitmapFactory.decodeResource(mainActivityObj.getResources(), R.drawable.icon_unknown_writer);
                authorImage.setImageBitmap(icon);
            }

            // Loading descriptive text ("read more from the internet") into main TextView
            textView_poemContent.setTextSize(15);
            textView_poemContent.setText(getResources().getString(R.string.fragment_read_poem_content_default));

            // Launching request for loading the poem from the Internet
            requestPoemFileContent();
        }
    }

    /**
     * Builds the popup once. Its three rows are, in order, share (0), favorite (1) and search (2);
     * openPopupMenuWindow and onListRowItemClick both depend on this order.
     */
    private void CreatePopupMenuWindow() {

        popupMenuWindow_View = mainActivityObj.getLayoutInflater().inflate(R.layout.layout_popup_menu_window, null);
        popupMenuWindow = new PopupWindow(popupMenuWindow_View, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupMenuWindow.setFocusable(true);
        // Gives the focusable popup a transparent background so that touching outside it dismisses
        // it.
        popupMenuWindow.setBackgroundDrawable(new ColorDrawable());

        List<String> strMenuTitles = new ArrayList<String>();
        List<String> strMenuDetails = new ArrayList<String>();
        List<Integer> resMenuImgs = new ArrayList<Integer>();

        strMenuTitles.add("Share");
        strMenuDetails.add("Trimite prietenilor");
        resMenuImgs.add(R.drawable.icon_share_pressed);

        strMenuTitles.add("Favorite");
        strMenuDetails.add("Adauga la Favorite");
        resMenuImgs.add(R.drawable.favorites_disabled);

        strMenuTitles.add("Cauta");
        strMenuDetails.add("Marcheaza un cuvant");
        resMenuImgs.add(R.drawable.icon_search_menu);

        CustomArrayAdapter_PopupWindowMenu adapter = new CustomArrayAdapter_PopupWindowMenu(mainActivityObj.getApplicationContext(), strMenuTitles, strMenuDetails, resMenuImgs);

        popupMenuWindow_ListView = (ListView) popupMenuWindow_View.findViewById(R.id.listView_popup_menu_theList);
        popupMenuWindow_ListView.setAdapter(adapter);
        popupMenuWindow_ListView.setOnItemClickListener(onListRowItemClick);
    }

    /**
     * Reads the full display width in pixels from the activity's window manager, not the
     * fragment's own width.
     */
    private int computeDisplayWidth() {
        DisplayMetrics deviceDisplayMetrics = new DisplayMetrics();
        mainActivityObj.getWindowManager().getDefaultDisplay().getMetrics(deviceDisplayMetrics);
        return deviceDisplayMetrics.widthPixels;
    }

    /**
     * Adds a translucent strip along the right edge of the scroll container. It starts hidden; the
     * scroll handler shows it while a drag happens in the right 10%, and a finger lift hides it.
     */
    private void createFastScrollArea() {

        relativeLayoutFastScrollArea = new RelativeLayout(fragmentView.getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                (int) (displayWidth * 0.1),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayoutFastScrollArea.setBackgroundResource(R.drawable.background_alpha);
        relativeLayoutFastScrollArea.setLayoutParams(lp);
        relativeLayoutFastScrollArea.setVisibility(View.INVISIBLE);
        relativeLayoutWithScrollViews.addView(relativeLayoutFastScrollArea);
    }

// ---------------------------------------------------------------------------------------------------------------------
// Utility methods for sharing content
// ---------------------------------------------------------------------------------------------------------------------

    // Shares the poem as plain text through other apps
    void SharePoemContent() {

        // Everything is taken from what the views currently show, so before the download finishes
        // the placeholder or error text is shared instead of the poem.
        String msgHeader = textView_Title.getText().toString() + "\n" + textView_AuthorName.getText().toString() + "\n\n";
        String msgContent = textView_poemContent.getText().toString();
        String msgFooter = "\n\n\n* * * * *\nText exportat din aplicatia Poezii Romanesti\nce ruleaza pe sistemul de operare Android\n* * * * *\n";

        String message = msgHeader + msgContent + msgFooter;
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        // A chooser lists every app that can take plain text sent with ACTION_SEND.
        startActivity(Intent.createChooser(intent, "Trimite poezie ..."));
    }

// ---------------------------------------------------------------------------------------------------------------------
// ---------------------------------------------------------------------------------------------------------------------

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveInstanceSateToBundle(outState);
    }

    // Shows the popup menu below the given view
    protected void openPopupMenuWindow(View v) {

        // Autofit the ListView to the largest item size
        // ---------------------------------------------
        int maxWidth = 0, childWidth = 0;
        CustomArrayAdapter_PopupWindowMenu mAdapter = (CustomArrayAdapter_PopupWindowMenu) popupMenuWindow_ListView.getAdapter();
        int items = mAdapter.getCount();
        for (int i = 0; i < items; i++) {
            // Each row is built fresh and measured with UNSPECIFIED specs, which gives its natural
            // width. The widest row becomes the ListView width, so the WRAP_CONTENT popup fits it.
            View childView = mAdapter.getView(i, null, popupMenuWindow_ListView);
            childView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            childWidth = childView.getMeasuredWidth();
            if (childWidth > maxWidth)
                maxWidth = childWidth;
        }
        popupMenuWindow_ListView.getLayoutParams().width = maxWidth;
// =====================================================================================================================

        // Update the adapters information according to the current poem
        List<String> strDetailList = mAdapter.getStrDetailList();
        List<Integer> resImgList = mAdapter.getResImgList();

        // Index 1 is the favorite row; its caption and icon switch between add and remove
        // according to the poem's current state.
        if (currentPoemObj.isFavorite()) {
            strDetailList.set(1, "Elimina din Favorite");
            resImgList.set(1, R.drawable.favorites);
        } else {
            strDetailList.set(1, "Adauga la Favorite");
            resImgList.set(1, R.drawable.favorites_disabled);
        }

        mAdapter.setStrDetailList(strDetailList);
        mAdapter.setResImgList(resImgList);
        // Redraws the rows so the changed caption and icon show before the popup appears.
        mAdapter.notifyDataSetChanged();
        popupMenuWindow.showAsDropDown(v);
    }

    // Stores the values of the variables into the bundle (Attention: this can be NULL!)
    private void saveInstanceSateToBundle(Bundle bundleRef) {
        if (bundleRef != null) {
            bundleRef.putInt("poemIndexNr", _poemIndexNr);
            bundleRef.putStringArrayList("poemKeyList", new ArrayList<String>(_poemKeyList));
            bundleRef.putStringArrayList("wordsForHighlight", new ArrayList<String>(_wordsForHighlight));
        }
    }

    // Loads back the values for the local variables (Attention: this can be NULL!)
    public void restoreInstanceStateFromBundle(Bundle bundleState) {
        // Missing keys fall back to the bundle defaults: 0 for the index and null for the lists.
        if (bundleState != null) {
            _poemIndexNr = bundleState.getInt("poemIndexNr");
            _poemKeyList = bundleState.getStringArrayList("poemKeyList");
            _wordsForHighlight = bundleState.getStringArrayList("wordsForHighlight");
        }
    }

// ---------------------------------------------------------------------------------------------------------------------
// ---------------------------------------------------------------------------------------------------------------------

    // Setter method for getting from Parent Activity the necessary array with all PoemKeys
    public void setPoemInformation(List<String> poemKeyList, int poemIndexNr) {
        this._poemKeyList = poemKeyList;
        this._poemIndexNr = poemIndexNr;
    }

    // Setter method for getting all selected words that needs to be highlighted
    public void setWordsForHighlight(List<String> listToBeHighlighted) {
        this._wordsForHighlight = listToBeHighlighted;
    }

// ---------------------------------------------------------------------------------------------------------------------
// ---------------------------------------------------------------------------------------------------------------------

    // Launches the request to load the current poemKey's content
    public void requestPoemFileContent() {

        if (ut.isNetworkAvailable(mainActivityObj)) {
            URLGetPoemFile urlPoemFile = new URLGetPoemFile(this);
            urlPoemFile.setPoemKey(currentPoemObj.getPoemKey());
            urlPoemFile.execute();
        } else {
            ut.messageBox_info(mainActivityObj, "Lipsa Internet ! (#301)",
                    "Va rugam activati internetul pentru a putea efectua update-ul !");
        }
    }

    // OnCallback from the internet urlRequest
    public void onPoemFileContentReceived(String poemFileContent) {

        // Null and empty content are handled the same way: the message is shown in a dialog and
        // also replaces the poem text.
        if (poemFileContent == null || poemFileContent.length() == 0) {
            String errMessage = "Resursa cautata pe internet nu a putut fi localizata.\nVa rugam informati autorul pentru remedierea problemei.";
            ut.messageBox_info(mainActivityObj, "Eroare ... (#302)", errMessage);
            textView_poemContent.setText(errMessage, TextView.BufferType.SPANNABLE);
        } else {
            // Sets the new loaded text ...
            textView_poemContent.setText(poemFileContent, TextView.BufferType.SPANNABLE);
            // Highlighting runs after setText, because it adds spans to the text now held by the
            // view.
            for (String word: _wordsForHighlight) {
               highlightTextInPoem(word);
            }
            // Fits the text to the available width if enabled in the settings
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainActivityObj);
            if (prefs.getBoolean("poemFontSizeFit", true)) {
                // Fits the longest line to the container's current width, starting at size 50 and
                // stopping at 5.
                shrinkTextToFit(relativeLayoutWithScrollViews.getWidth(), textView_poemContent, 50, 5);
            } else {
                // The placeholder's size gives way to the fixed size again.
                textView_poemContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }

// ---------------------------------------------------------------------------------------------------------------------
// ---------------------------------------------------------------------------------------------------------------------

    // Decides to show or hide the "buttonZoom.controls"
    public void showZoomControl(Boolean isVisible) {

        if (isVisible) {
            zoomControl.setVisibility(View.VISIBLE);
        } else {
            zoomControl.setVisibility(View.INVISIBLE);
        }
    }

// ---------------------------------------------------------------------------------------------------------------------
// ---------------------------------------------------------------------------------------------------------------------
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_fragment_read, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_read_about:
                mainActivityObj.gotoPage_About();
                break;
            case R.id.menu_read_selectionMode:
                mainActivityObj.gotoPage_SelectAndCopy(currentPoemObj, textView_poemContent.getText().toString(), textView_poemContent.getTextSize());
                break;
            case R.id.menu_read_settings:
                mainActivityObj.gotoPage_Settings();
                break;
            case R.id.menu_read_zoomTool:
                // Toggles the controls: visible is requested only when they are currently
                // invisible.
                showZoomControl(zoomControl.getVisibility() == View.INVISIBLE);
                break;
            case R.id.menu_read_fitTextSize:

                shrinkTextToFit(relativeLayoutWithScrollViews.getWidth(), textView_poemContent, 50, 5);
                break;
        }
        // The parent's result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

// =====================================================================================================================
// Listeners
// =====================================================================================================================

    private void toggleFavorite() {
        currentPoemObj.setFavorite(cb_favorite.isChecked());
        mainActivityObj.getDB().getPoemByPoemKey(currentPoemObj.getPoemKey()).setFavorite(currentPoemObj.isFavorite());
        if (currentPoemObj.isFavorite()) {
            Toast.makeText(mainActivityObj.getApplicationContext(), "Poezia a fost adaugata in lista de Favorite", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mainActivityObj.getApplicationContext(), "Poezia a fost eliminata din lista de Favorite", Toast.LENGTH_LONG).show();
        }
        mainActivityObj.getDB().writeAllLocalInfo(myApp.getApplicationContext());
    }

    private AdapterView.OnItemClickListener onListRowItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adap, View v, int position, long id) {

            // The row's index is read from the tag on its title view, not from the position
            // argument.
            int itemPosition = (Integer) ((TextView) v.findViewById(R.id.textView_popup_menu_row_title)).getTag();
            switch (itemPosition) {
                case 0:
                    SharePoemContent();
                    break;
                case 1:
                    // The menu path flips the checkbox by hand, since toggleFavorite reads its
                    // state. A direct checkbox click is already toggled before onFavoriteClick
                    // runs.
                    cb_favorite.setChecked(!cb_favorite.isChecked());
                    toggleFavorite();
                    break;
                case 2:
                    openSearchWordDialog();
                    break;
            }
            // The popup closes after every row choice. The search dialog opened by row 2 is a
            // separate window and stays open.
            popupMenuWindow.dismiss();
        }

        // Helper method
        private void openSearchWordDialog() {
            final View alertDialog_View = mainActivityObj.getLayoutInflater().inflate(R.layout.layout_search_word, null);
            Context contextThemeWrapper = new ContextThemeWrapper(mainActivityObj, R.style.AppTheme);
            AlertDialog.Builder dialog = new AlertDialog.Builder(contextThemeWrapper);
            dialog.setView(alertDialog_View);

            final EditText editTxt = (EditText) alertDialog_View.findViewById(R.id.editText_searchWord);
            final Button searchBtn = (Button) alertDialog_View.findViewById(R.id.button_searchWord_Search);
            final Button clearBtn = (Button) alertDialog_View.findViewById(R.id.button_searchWord_Clear);
            final Button cancelBtn = (Button) alertDialog_View.findViewById(R.id.button_searchWord_Cancel);

            final AlertDialog dlg = dialog.show();
            searchBtn.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty field does nothing and leaves the dialog open.
                    if (editTxt.getText().length() > 0) {
                        // Earlier highlights are cleared first, so only the new word stays marked;
                        // the count covers only this search.
                        removeHighlightText();
                        int itemsFound = highlightTextInPoem(editTxt.getText().toString());
                        Toast.makeText(mainActivityObj, String.valueOf(itemsFound) + " cuvinte marcate !", Toast.LENGTH_LONG).show();
                        dlg.dismiss();
                    }
                }
            });
            clearBtn.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeHighlightText();
                    dlg.dismiss();
                }
            });
            cancelBtn.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
        }
    };

    private ScaleGestureDetector.OnScaleGestureListener onScaleDetector = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Because onScale returns false, the detector keeps measuring from the start of the
            // pinch. This factor is therefore the whole gesture's scale: 40 px pinched to 1.5 ends
            // at 60 px.
            float scaleFactor = detector.getScaleFactor();
            textSize = scale_initialTextSize * scaleFactor;
            textView_poemContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Swaps the live text back in and drops the snapshot bitmap, which ends the preview
            // shown during the pinch.
            relativeLayoutWithScrollViews.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(null);
            imageView.setVisibility(View.INVISIBLE);
            isScalingMode = false;

        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // getTextSize returns pixels, matching the pixel unit used in onScaleEnd.
            scale_initialTextSize = textView_poemContent.getTextSize();

            // Handles zoom-in/zoom-out by drawing the text into a bitmap that gets scaled while zooming
            bitmap = Bitmap.createBitmap(relativeLayoutWithScrollViews.getWidth() * 2, relativeLayoutWithScrollViews.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            textView_poemContent.draw(canvas);
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
            // The real layout is hidden while the scaled bitmap stands in for it.
            relativeLayoutWithScrollViews.setVisibility(View.INVISIBLE);
            isScalingMode = true;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            Matrix matrix = new Matrix();
            // A new matrix is built for each event, because the factor is measured from the start
            // of the pinch and not from the last event.
            matrix.postScale(scaleFactor, scaleFactor);
            imageView.setImageMatrix(matrix);
            return false;
        }
    };

    private GestureDetector.OnGestureListener onGestureDetector = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float xDistance, float yDistance) {

            // Makes sure we only have one finger for scrolling and we are not in a scaling mode
            if (motionEvent2.getPointerCount() == 1 && !isScalingMode) {

                // Verifies the event is from the right side
                if (poemFastScroll && motionEvent2.getX() > displayWidth * 0.9) {

                    if (relativeLayoutFastScrollArea != null && relativeLayoutFastScrollArea.getVisibility() != View.VISIBLE)
                        relativeLayoutFastScrollArea.setVisibility(View.VISIBLE);

                    // The distance is cut to an int before multiplying: a 12.7 px move becomes 12,
                    // then 60 px. Both directions are scrolled, since the text sits in nested
                    // vertical and horizontal scroll views.
                    verticalScrollView.scrollBy(0, (int) yDistance * 5);
                    horizontalScrollView.scrollBy((int) xDistance * 5, 0);
                } else {
                    if (relativeLayoutFastScrollArea != null && relativeLayoutFastScrollArea.getVisibility() != View.INVISIBLE)
                        relativeLayoutFastScrollArea.setVisibility(View.INVISIBLE);

                    verticalScrollView.scrollBy(0, (int) yDistance);
                    horizontalScrollView.scrollBy((int) xDistance, 0);
                }
            }
            return false;
        }

        // Opens the selection page, allowing a certain part of the text to be selected and copied
        @Override
        public void onLongPress(MotionEvent motionEvent) {

            mainActivityObj.gotoPage_SelectAndCopy(currentPoemObj, textView_poemContent.getText().toString(), textView_poemContent.getTextSize());
        }
        @Override
        public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float vX, float vY) {

            // Makes sure we only have one finger for scrolling and we are not in a scaling mode
            if (motionEvent2.getPointerCount() == 1 && !isScalingMode) {

                // Verifies the event is from the right side
                if (poemFastScroll && motionEvent2.getX() > displayWidth * 0.9) {

                    // Velocities are negated so the content keeps moving the way the finger flung
                    // it; in the right zone they are also multiplied by 5.
                    verticalScrollView.fling((int) -vY * 5);
                    horizontalScrollView.fling((int) -vX * 5);
                } else {
                    verticalScrollView.fling((int) -vY);
                    horizontalScrollView.fling((int) -vX);
                }
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {

            // Stop all the SCROLL/FLING actions
            verticalScrollView.fling(0);
            horizontalScrollView.fling(0);

            // Returning false leaves the down event unconsumed. Scroll and fling still come
            // through because the touch listener passes every event to the detector.
            return false;
        }
    };

    private GestureDetector.OnDoubleTapListener gestureDetectorDoubleTap = new GestureDetector.OnDoubleTapListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap refits the text with the same limits as the menu item and the automatic
            // fit.
            shrinkTextToFit(relativeLayoutWithScrollViews.getWidth(), textView_poemContent, 50, 5);
            return false;
        }
    };

    private View.OnTouchListener onRelativeLayoutTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            // The pinch detector is fed first, so isScalingMode is already set when the gesture
            // detector handles the same event.
            scaleDetectorObj.onTouchEvent(motionEvent);
            gestureDetectorObj.onTouchEvent(motionEvent);

            // Lifting the finger always hides the fast-scroll strip, whatever gesture was in
            // progress.
            if (relativeLayoutFastScrollArea != null && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                relativeLayoutFastScrollArea.setVisibility(View.INVISIBLE);
            }

            // The event is left unconsumed so the scroll views and other handlers still see it.
            return false;
        }
    };

    private View.OnClickListener onZoomInClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each zoom click changes the size by 3 raw pixels, so 35 px becomes 38 px or 32 px.
            // Zooming out stops before the size would reach zero; no upper bound is applied.
            textSize = textView_poemContent.getTextSize() + 3;
            textView_poemContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    };
    private View.OnClickListener onZoomOutClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (textView_poemContent.getTextSize() <= 3)
                return;
            textSize = textView_poemContent.getTextSize() - 3;
            textView_poemContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    };
    /**
     * Moves forward only while the index is below size - 1. With 10 poems, index 9 shows the
     * last-poem message instead.
     */
    private View.OnClickListener onButtonNextClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (_poemIndexNr < _poemKeyList.size() - 1) {
                _poemIndexNr++;
                LoadPoem();
            } else {
                Toast.makeText(mainActivityObj.getApplicationContext(), "Aceasta este ultima poezie din lista", Toast.LENGTH_LONG).show();
            }
        }
    };
    private View.OnClickListener onButtonMenuClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openPopupMenuWindow(view);
        }
    };
    /**
     * Stops at index 0 and shows the first-poem message instead of going negative.
     */
    private View.OnClickListener onButtonPrevClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (_poemIndexNr > 0) {
                _poemIndexNr--;
                LoadPoem();
            } else {
                Toast.makeText(mainActivityObj.getApplicationContext(), "Aceasta este prima poezie din lista", Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * The checkbox has already changed state when this runs, so toggleFavorite saves the new
     * value.
     */
    private View.OnClickListener onFavoriteClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleFavorite();
        }
    };

// =====================================================================================================================

    // Changes the text size so that the longest line fits the provided width
    public static void shrinkTextToFit(float availableWidth, TextView textView, float startingTextSize, float minimumTextSize) {

        // Runs of line breaks split the text, so blank lines never become candidates for the
        // longest line.
        String[] linesArr = textView.getText().toString().split("[\r\n]+");
        float maxWidth = 0;
        String longestLine = "";
        // A fresh default Paint is used only to rank the lines by width; the fit test below uses
        // the view's own paint at each size.
        Paint pt = new Paint();
        for (String line: linesArr) {
            float lineWidth = pt.measureText(line);
            if (lineWidth> maxWidth) {
                maxWidth = lineWidth;
                longestLine = line;
            }
        }

        float fTextSize = startingTextSize;
        // The one-argument setTextSize works in scaled pixels. With a start of 50, text that
        // already fits at 50 ends at 49.
        textView.setTextSize(fTextSize);
        // ellipsize returns the same text object while the line still fits
        while (longestLine != TextUtils.ellipsize(longestLine, textView.getPaint(), availableWidth, TextUtils.TruncateAt.END)) {
            if (--fTextSize < minimumTextSize)
                break;
            textView.setTextSize(fTextSize);
        }
        // A final step one unit smaller is applied, down to the minimum. If the line fits at 42,
        // the result is 41. If it never fits with a minimum of 5, the loop stops at 4 and sets 5.
        textView.setTextSize(Math.max(fTextSize - 1, minimumTextSize));
    }

    // Handles the highlight with background-color functionality for a given word(s) within a given text
    private int highlightTextInPoem(String text) {

        int loopCounter = 0, itemsFound = 0;
        Spannable poemTextViewSpanable = (Spannable) textView_poemContent.getText();
        String flattenedPoemContent = ut.replaceTextDiacritics(poemTextViewSpanable.toString());
        String flattenedWords = ut.replaceTextDiacritics(text);
        int offsetStart = 0;
        int offsetEnd = flattenedPoemContent.indexOf(flattenedWords, 0);
        // The start moves one character past each match, so overlapping matches count too.
        // Searching "mare" in "mare mare" finds 0 and 5 and returns 2; searching "aa" in "aaa"
        // finds 0 and 1.
        while (offsetStart < flattenedPoemContent.length()) {
            // Searches for the next occurrence of the given word
            offsetEnd = flattenedPoemContent.indexOf(flattenedWords, offsetStart);
            if (offsetEnd == -1)
                break;
            itemsFound++;
            // Handles the highlight with background-color functionality for found word
            poemTextViewSpanable.setSpan(new BackgroundColorSpan(Color.YELLOW), offsetEnd, offsetEnd + flattenedWords.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Moves the start next to the current end and continues with the search
            offsetStart = offsetEnd + 1;
            loopCounter++;
            // Stops after 100 matching items
            if (loopCounter >= 100)
                break;
        }

        // Setting the same spannable back makes the view redraw with the new spans.
        textView_poemContent.setText(poemTextViewSpanable, TextView.BufferType.SPANNABLE);

        return itemsFound;
    }

    // Removes all highlight text from the loaded poem
    private void removeHighlightText() {
        // Turning the text into a plain String drops every span, so all highlights go while the
        // words stay.
        textView_poemContent.setText(textView_poemContent.getText().toString());
    }
}
