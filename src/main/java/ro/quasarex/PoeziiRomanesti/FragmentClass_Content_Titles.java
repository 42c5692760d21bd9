/*
 * Shows a list of poem titles built from poem keys that the host activity passes in through
 * setPoemKeyList before the view is created. onCreateView restores saved state, sorts the keys by
 * the stored sort type, then either filters them by the search text or shows them all. Every
 * display path ends in refreshListView, which looks each key up in the database, refills the one
 * shared adapter and records the shown keys in filteredPoemKeyList. Row clicks, the search toggle,
 * typing and the sort menu items all feed new key lists into that method. The full key list,
 * highlight words, sort type and search visibility are saved to and restored from the instance
 * Bundle.
 */
package ro.quasarex.PoeziiRomanesti;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FragmentClass_Content_Titles extends Fragment {
    private static final String TAG = "PoeziiRomanesti";
    /**
     * Set in onCreate by casting the host, so this fragment works only inside
     * FragmentActivity_Main, which supplies the database and the page navigation methods.
     */
    private FragmentActivity_Main mainActivityObj = null;

    private MyApplicationClass myApp = null;

    private View fragmentView = null;

    /**
     * Full key list from the host; onCreateView replaces it with a freshly sorted copy, and it is
     * the base for every search filter and for the total shown in the header.
     */
    private List<String> _poemKeyList = null;
    private List<String> _wordsForHighlightInPoem = null;
    /**
     * Any value other than firstName or lastName sorts by title, so the default titles and the
     * menu's title value behave the same.
     */
    private String _poemSortType = "titles";

    /**
     * Created once in onCreate and attached again on each onCreateView, so it outlives the view;
     * only refreshListView fills it.
     */
    private CustomArrayAdapter_Titles adapter = null;

    ToggleButton buttonShowSearch = null;

    LinearLayout linearLayoutHeader = null;
    EditText searchTitleEditText = null;
    TextView tv_headertext = null;

    UtilsClass ut = null;

    /**
     * Keys currently shown, in display order; row indexes point into this list, and the sort menu
     * reorders it rather than the full list.
     */
    private List<String> filteredPoemKeyList = null;

    ListView listView;

    /**
     * Set by the host to open with the search field shown; cleared when the user hides the field,
     * so a later view recreation starts with it hidden.
     */
    boolean showSearchFieldOnStart = false;
    boolean isSearchFieldVisible = false;

    /**
     * Reads the row's index from the tag on its title view, then opens the reader with the
     * displayed key list, so that index lines up with the order the user saw.
     */
    private AdapterView.OnItemClickListener onListViewRowItemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {
            int itemPosition = (Integer)((TextView) view.findViewById(R.id.textView_titles_poemTitle)).getTag();
            mainActivityObj.gotoPage_Read(filteredPoemKeyList, itemPosition, _wordsForHighlightInPoem);
        }
    };

    private View.OnClickListener onButtonShowSearchClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Hiding shows the full list again; showing reapplies whatever text the field still
            // holds, so the previous query comes back.
            if (isSearchFieldVisible) {
                hideSearchField();
                refreshListView(_poemKeyList);
                showSearchFieldOnStart = false;
            }
            else {
                showSearchField();
                refreshListView(filterPoemsByTitle(_poemKeyList, searchTitleEditText.getText().toString()));
            }
        }
    };

    TextWatcher onSearchFieldTextChanged = new TextWatcher() {
        public void afterTextChanged(Editable s) {}

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        // Ignores text changes while the field is hidden and leaves the list untouched when there
        // are no keys at all.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isSearchFieldVisible == false)
                return;

            if (_poemKeyList == null) return;
            if (_poemKeyList.size() > 0) {
                refreshListView(filterPoemsByTitle(_poemKeyList, s.toString()));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A host of another type throws ClassCastException here; later methods rely on both this
        // cast and the application cast below.
        mainActivityObj = (FragmentActivity_Main) getActivity();

        myApp = (MyApplicationClass) mainActivityObj.getApplication();

        ut = new UtilsClass();

        // Starts with empty lists; content arrives only through refreshListView.
        adapter = new CustomArrayAdapter_Titles(mainActivityObj, new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(), new ArrayList<Boolean>());
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.layout_fragment_content_titles, container, false);

        // Restored before the sort below, so the saved sort type and search visibility decide the
        // first display.
        if (savedInstanceState != null) {
            restoreInstanceStateFromBundle(savedInstanceState);
        }

        // Without this call onCreateOptionsMenu and onOptionsItemSelected are not invoked.
        setHasOptionsMenu(true);

        listView = (ListView) fragmentView.findViewById(R.id.listView_titles);

        linearLayoutHeader = (LinearLayout) fragmentView.findViewById(R.id.linearLayout_titles_header);
        buttonShowSearch = (ToggleButton) fragmentView.findViewById(R.id.toggleButton_titles_showSearch);
        tv_headertext = (TextView) fragmentView.findViewById(R.id.textView_titles_headerText);

        searchTitleEditText = (EditText) fragmentView.findViewById(R.id.editText_titles_search);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(onListViewRowItemClick);

        buttonShowSearch.setOnClickListener(onButtonShowSearchClick);

        // Touching the list takes focus from the search field, which makes the focus listener hide
        // the keyboard; returning false leaves scrolling and row clicks to the list.
        listView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (searchTitleEditText != null) searchTitleEditText.clearFocus();
                listView.requestFocus();
                return false;
            }
        });

        searchTitleEditText.addTextChangedListener(onSearchFieldTextChanged);

        searchTitleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (v == searchTitleEditText) {
                    if (hasFocus == true) {
                        showKeyboard(searchTitleEditText);
                    }
                    else {
                        hideKeyboard(searchTitleEditText);
                    }
                }
            }
        });

        // The sort helpers return a new list and turn a null key list into an empty one, so
        // _poemKeyList is non-null from here on and no longer the host's own list.
        if (_poemSortType.equals("firstName"))
            _poemKeyList = sortPoemsKeysByAuthorFirstName(_poemKeyList);
        else if (_poemSortType.equals("lastName"))
            _poemKeyList = sortPoemsKeysByAuthorLastName(_poemKeyList);
        else
            _poemKeyList = sortPoemsKeysByTitle(_poemKeyList);

        // Either the restored visibility or the host's start request opens the search; otherwise
        // the whole sorted list is shown.
        if (isSearchFieldVisible || showSearchFieldOnStart) {
            showSearchField();
            refreshListView(filterPoemsByTitle(_poemKeyList, searchTitleEditText.getText().toString()));
        }
        else {
            hideSearchField();
            refreshListView(_poemKeyList);
        }

        return fragmentView;
    }

    private void showKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager) mainActivityObj.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard(View view)
    {
        InputMethodManager imm= (InputMethodManager) mainActivityObj.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // showSearchField in onCreateView requests focus while the inflated view is not yet
        // attached, so the keyboard is asked for again here if the field holds focus.
        if (searchTitleEditText != null) {
            if (searchTitleEditText.isFocused() == true) {
                showKeyboard(searchTitleEditText);
            }
        }
    }

    private void showSearchField()
    {
        if (searchTitleEditText != null) {
            searchTitleEditText.setVisibility(View.VISIBLE);
            searchTitleEditText.setCursorVisible(true);
            searchTitleEditText.setFocusable(true);
            searchTitleEditText.setFocusableInTouchMode(true);
            // requestFocus fires the focus listener, which asks for the keyboard; setSelection
            // then puts the cursor after any kept query text.
            searchTitleEditText.requestFocus();
            searchTitleEditText.setSelection(searchTitleEditText.getText().length());

            buttonShowSearch.setChecked(true);
            // The flag changes only when the field exists, so a missing field leaves the recorded
            // visibility unchanged.
            isSearchFieldVisible = true;
        }
        else {
            Log.w(TAG, "Titles: showSearchField -> editText == null !");
        }
    }

    private void hideSearchField()
    {
        if (searchTitleEditText != null) {
            // GONE keeps the field's text, which is why showing it again restores the last query.
            searchTitleEditText.setVisibility(View.GONE);

            buttonShowSearch.setChecked(false);
            isSearchFieldVisible = false;
        }
        else {
            Log.w(TAG, "Titles: hideSearchField -> editText == null !");
        }
    }

    /**
     * Only stores the reference; a call made after the view exists does not refresh the list.
     */
    public void setPoemKeyList(List<String> poemKeyList) {
        _poemKeyList = poemKeyList;
    }

    /**
     * Loads every key's poem from the database into four index-aligned lists, so each call costs
     * one lookup per key; then refills the adapter, records the selection as filteredPoemKeyList
     * and updates the header count.
     */
    public void refreshListView(List<String> selectedPoemKeyList) {
        List<String> poemTitles = new ArrayList<String>();
        List<String> authorNames = new ArrayList<String>();
        List<Boolean> favorites = new ArrayList<Boolean>();
        List<String> poemKeys = new ArrayList<String>();

        PoemObjClass tempPoemObj;

        for (String poemKey : selectedPoemKeyList) {
            tempPoemObj = mainActivityObj.getDB().getPoemByPoemKey(poemKey);
            poemKeys.add(tempPoemObj.getPoemKey());
            poemTitles.add(tempPoemObj.getTitle());
            authorNames.add(tempPoemObj.getAuthor().getFirstANDLastName());
            favorites.add(tempPoemObj.isFavorite());
        }

        // The list view's adapter is the same object as the adapter field, so clearing one and
        // filling the other act on a single adapter.
        CustomArrayAdapter_Titles listAdapter = (CustomArrayAdapter_Titles) listView.getAdapter();
        listAdapter.clear();

        for (String poemTitle : poemTitles) {
            adapter.add(poemTitle);
        }

        adapter.setPoemKeys(poemKeys);
        adapter.setPoemTitles(poemTitles);
        adapter.setAuthorNames(authorNames);
        adapter.setFavorites(favorites);

        // Kept by reference, so row clicks and the sort menu work on exactly the list now shown.
        filteredPoemKeyList = selectedPoemKeyList;

        adapter.notifyDataSetChanged();

        // With search visible the header shows matches over total, e.g. 3 matching titles out of
        // 120 keys gives 3/120 poezii; otherwise only the shown count.
        if (isSearchFieldVisible)
            tv_headertext.setText(String.format(myApp.locale, "%d/%d poezii", selectedPoemKeyList.size(), _poemKeyList.size()));
        else
            tv_headertext.setText(String.format(myApp.locale, "%d poezii", selectedPoemKeyList.size()));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_titles, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.menu_authors_search:
                mainActivityObj.gotoPage_Search();
                break;
            case R.id.menu_titles_about:
                mainActivityObj.gotoPage_About();
                break;

            case R.id.menu_titles_settings:
                mainActivityObj.gotoPage_Settings();
                break;

            // Sort items reorder only the keys currently shown, keeping any active filter, and
            // store the choice so the next onCreateView sorts the full list the same way.
            case R.id.menu_titles_sort_authorFirstName:
                _poemSortType = "firstName";
                refreshListView(sortPoemsKeysByAuthorFirstName(filteredPoemKeyList));
                break;

            case R.id.menu_titles_sort_authorLastName:
                _poemSortType = "lastName";
                refreshListView(sortPoemsKeysByAuthorLastName(filteredPoemKeyList));
                break;

            case R.id.menu_titles_sort_title:
                _poemSortType = "title";
                refreshListView(sortPoemsKeysByTitle(filteredPoemKeyList));
                break;

            default:
                break;
        }
        // Returns the superclass result even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    public void setShowSearchFieldOnStart(boolean showSearchFiled) {
        showSearchFieldOnStart = showSearchFiled;
    }

    /**
     * Pairs each key with its title, sorts the rows with a Collator for the app locale, then reads
     * the keys back out; e.g. keys k1, k2 with titles B, A give [k2, k1]. Returns a new list,
     * empty for null or empty input; the object sort is stable, so equal titles keep their input
     * order.
     */
    private List<String> sortPoemsKeysByTitle(List<String> poemKeyList) {
        List<String> retList = new ArrayList<String>();
        if (poemKeyList == null) return retList;
        if (poemKeyList.size() <= 0) return retList;

        int list_size = poemKeyList.size();
        String[][] data = new String[list_size][2];

        for (int i = 0; i < list_size; ++i) {
            String poemKey = poemKeyList.get(i);
            data[i][0] = poemKey;
            data[i][1] = mainActivityObj.getDB().getTitleByPoemKey(poemKey);
        }

        final Collator collator = Collator.getInstance(myApp.locale);
        Arrays.sort(data, new Comparator<String[]>() {
            @Override
            public int compare(String[] entry1, String[] entry2) {
                String title1 = entry1[1];
                String title2 = entry2[1];

                return collator.compare(title1, title2);
            }
        });

        for (int i = 0; i < list_size; ++i) {
            retList.add(data[i][0]);
        }

        return retList;
    }

    /**
     * Counts are kept as strings to fit the shared array shape and parsed back for comparison, so
     * 9 sorts before 10, where a string compare would put 10 first; the order is ascending.
     */
    public List<String> sortPoemsKeysByAuthorNrOfPoems(List<String> poemKeyList) {
        List<String> retList = new ArrayList<String>();
        if (poemKeyList == null) return retList;
        if (poemKeyList.size() <= 0) return retList;

        int list_size = poemKeyList.size();
        String[][] data = new String[list_size][2];

        for (int i = 0; i < list_size; ++i) {
            String poemKey = poemKeyList.get(i);
            data[i][0] = poemKey;
            data[i][1] = String.valueOf(mainActivityObj.getDB().getPoemByPoemKey(poemKey).getAuthor().getNrOfPoems());
        }

        Arrays.sort(data, new Comparator<String[]>() {
            @Override
            public int compare(String[] entry1, String[] entry2) {
                String nrOfPoemsStr1 = entry1[1];
                String nrOfPoemsStr2 = entry2[1];

                Integer val1 = Integer.parseInt(nrOfPoemsStr1);
                Integer val2 = Integer.parseInt(nrOfPoemsStr2);

                return val1.compareTo(val2);
            }
        });

        for (int i = 0; i < list_size; ++i) {
            retList.add(data[i][0]);
        }

        return retList;
    }

    /**
     * Same pairing and stable Collator sort as the title sort, keyed on the author's first name;
     * each key costs a full poem lookup.
     */
    public List<String> sortPoemsKeysByAuthorFirstName(List<String> poemKeyList) {
        List<String> retList = new ArrayList<String>();
        if (poemKeyList == null) return retList;
        if (poemKeyList.size() <= 0) return retList;

        int list_size = poemKeyList.size();
        String[][] data = new String[list_size][2];

        for (int i = 0; i < list_size; ++i) {
            String poemKey = poemKeyList.get(i);
            data[i][0] = poemKey;
            data[i][1] = mainActivityObj.getDB().getPoemByPoemKey(poemKey).getAuthor().getFirstName();
        }

        final Collator collator = Collator.getInstance(myApp.locale);
        Arrays.sort(data, new Comparator<String[]>() {
            @Override
            public int compare(String[] entry1, String[] entry2) {
                String firstName1 = entry1[1];
                String firstName2 = entry2[1];

                return collator.compare(firstName1, firstName2);
            }
        });

        for (int i = 0; i < list_size; ++i) {
            retList.add(data[i][0]);
        }

        return retList;
    }

    /**
     * Same as the first-name sort, but keyed on the author's last name.
     */
    public List<String> sortPoemsKeysByAuthorLastName(List<String> poemKeyList) {
        List<String> retList = new ArrayList<String>();
        if (poemKeyList == null) return retList;
        if (poemKeyList.size() <= 0) return retList;

        int list_size = poemKeyList.size();
        String[][] data = new String[list_size][2];

        for (int i = 0; i < list_size; ++i) {
            String poemKey = poemKeyList.get(i);
            data[i][0] = poemKey;
            data[i][1] = mainActivityObj.getDB().getPoemByPoemKey(poemKey).getAuthor().getLastName();
        }

        final Collator collator = Collator.getInstance(myApp.locale);
        Arrays.sort(data, new Comparator<String[]>() {
            @Override
            public int compare(String[] entry1, String[] entry2) {
                String lastName1 = entry1[1];
                String lastName2 = entry2[1];

                return collator.compare(lastName1, lastName2);
            }
        });

        for (int i = 0; i < list_size; ++i) {
            retList.add(data[i][0]);
        }

        return retList;
    }

    /**
     * The query and each title go through the same two UtilsClass steps, so both sides are
     * compared in the same form; keys whose normalized title contains the query are kept in input
     * order, so a sorted list stays sorted.
     */
    public List<String> filterPoemsByTitle(List<String> inputPoemKeyList, String text) {
        text = ut.replaceTextDiacritics(text);
        text = ut.removeTextSpecialChars(text);

        List<String> retList = new ArrayList<String>();
        String poemTitle = "";

        for (String poemKey : inputPoemKeyList) {
            poemTitle = mainActivityObj.getDB().getTitleByPoemKey(poemKey);
            poemTitle = ut.replaceTextDiacritics(poemTitle);
            poemTitle = ut.removeTextSpecialChars(poemTitle);

            if (poemTitle.contains(text)) retList.add(poemKey);
        }

        return retList;
    }

    public void setWordsForHighlightInPoem(List<String> wordsForHighlightInPoem) {
        _wordsForHighlightInPoem = wordsForHighlightInPoem;
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {

        super.onSaveInstanceState (outState);

        saveInstanceSateToBundle(outState);
    };

    private void saveInstanceSateToBundle(Bundle bundleRef) {
        if (bundleRef != null) {
            // Copied into ArrayList because the Bundle stores ArrayList<String>; these keys must
            // match the ones read in restoreInstanceStateFromBundle. The filtered list is not
            // saved, since onCreateView rebuilds it from the full list and the search text.
            bundleRef.putStringArrayList("poemKeyList", new ArrayList<String>(_poemKeyList));
            bundleRef.putStringArrayList("wordsForHighlightInPoem", new ArrayList<String>(_wordsForHighlightInPoem));
            bundleRef.putBoolean("isSearchFieldVisible", isSearchFieldVisible);
            bundleRef.putString("poemSortType", _poemSortType);
        }
    }

    public void restoreInstanceStateFromBundle(Bundle bundleState) {
        if (bundleState != null) {
            // Overwrites whatever the host set through the setters before the fragment was
            // recreated.
            _poemKeyList = bundleState.getStringArrayList("poemKeyList");
            _wordsForHighlightInPoem = bundleState.getStringArrayList("wordsForHighlightInPoem");
            isSearchFieldVisible = bundleState.getBoolean("isSearchFieldVisible");
            _poemSortType = bundleState.getString("poemSortType");
        }
    }

}
