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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lists authors as checkable rows that can be searched and sorted, and opens the titles page for
 * the checked authors. _authorKeyList holds the full sorted list, and filteredAuthorKeyList holds
 * whatever rows are currently shown.
 */
public class FragmentClass_Content_Authors extends Fragment {
	
	private static final String TAG = "PoeziiRomanesti";
	
	private FragmentActivity_Main mainActivityObj = null;
	private MyApplicationClass myApp = null;
	private View fragmentView = null;
    private ListView listView;
    LinearLayout linearLayoutHeader = null;
    EditText searchAuthorsEditText = null;
    ToggleButton buttonShowSearch = null;
    
    private CustomArrayAdapter_Authors adapter = null;
    
    boolean isSearchFieldVisible = false;
    boolean showSearchFieldOnStart = false;
    
    UtilsClass ut = null;
    
    // variables for saving the state
    private List<String> _authorKeyList = null;
    private List<Boolean> _checkBoxList = null;
    private String _authorSortType = "firstName";

    // variables to keep the current filtered AuthorKeyList
    private List<String> filteredAuthorKeyList = null;
    
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainActivityObj = (FragmentActivity_Main)getActivity();
		myApp = (MyApplicationClass)mainActivityObj.getApplication();
		
	    _checkBoxList = new ArrayList<Boolean>();
        ut = new UtilsClass();
        
        // Set the adapter
	    adapter = new CustomArrayAdapter_Authors(mainActivityObj, new ArrayList<String>(), new ArrayList<String>(), new ArrayList<Boolean>());
        
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    fragmentView = inflater.inflate(R.layout.layout_fragment_content_authors, container, false);

        // if the bundle var is not null check it for saved state
        if (savedInstanceState != null){
        	// Restoring must come before the sort branch below, because it sets _authorSortType
        	// and the saved checkbox states.
        	restoreInstanceStateFromBundle(savedInstanceState);
        }	
	    
	    // Without this call onCreateOptionsMenu is never invoked for this fragment.
	    setHasOptionsMenu(true);
	    listView = (ListView)fragmentView.findViewById(R.id.listView_authors);
	    linearLayoutHeader = (LinearLayout)fragmentView.findViewById(R.id.linearLayout_authors_header);
	    buttonShowSearch = (ToggleButton)fragmentView.findViewById(R.id.toggleButton_authors_showSearch);
	    Button btnSelectAll = (Button)fragmentView.findViewById(R.id.button_authors_SelectDeselectAll);
	    Button btnGetTitles = (Button)fragmentView.findViewById(R.id.button_authors_getTitles);
	    searchAuthorsEditText = (EditText)fragmentView.findViewById(R.id.editText_authors_search);
	    
	    // set the list adapter
	    listView.setAdapter(adapter);

	    // set items listeners
	    listView.setOnItemClickListener(onListViewRowItemClick);
	    btnSelectAll.setOnClickListener(onButtonSelectAllClick);
	    btnGetTitles.setOnClickListener(onButtonGetTitlesClick);
	    buttonShowSearch.setOnClickListener(onButtonShowSearchClick);
        
        // set a touch event on the List Listview View, we will use this to hide the softKeyBoard when the user taps
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	if (searchAuthorsEditText !=null)
            		searchAuthorsEditText.clearFocus(); // this will cause for the editText to lose focus and the keyboard to be hidden
            	listView.requestFocus(); // move the focus from the edit text to the listView
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // delivers item clicks.
                return false;
            }
        });

        // set events for the editText
        searchAuthorsEditText.addTextChangedListener(onSearchFieldTextChanged);
        // The keyboard follows focus. showSearchField's requestFocus opens it, and the list's
        // touch handler closes it by taking focus away.
        searchAuthorsEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (v == searchAuthorsEditText) {
                    if (hasFocus) {
                        // show keyboard
                        showKeyboard(searchAuthorsEditText);
                    } else {
                        // hide keyboard
                        hideKeyboard(searchAuthorsEditText);
                    }
                }
            }
        });

        // fill the listView with all the authors from DB sorted
        if (_authorSortType.equals("lastName"))
        	_authorKeyList = sortAuthorKeyListByLastName(mainActivityObj.getDB().getAllAuthorKeys());
        else if (_authorSortType.equals("poemNr"))
            _authorKeyList = sortAuthorKeyListByNrOfPoems(mainActivityObj.getDB().getAllAuthorKeys());
        else  // case for _authorSortType.equalts"firstName"  -> DEFAULT
        	_authorKeyList = sortAuthorKeyListByFirstName(mainActivityObj.getDB().getAllAuthorKeys());
        
        // init the checkBox List if needed
    	if (_checkBoxList.size() != _authorKeyList.size()){
        	for (int i=0; i< _authorKeyList.size(); i++)
        		_checkBoxList.add(false);
        }		
	    
	    // show/hide search field
	    if (isSearchFieldVisible || showSearchFieldOnStart) {
            showSearchField();
            refreshListView(filterAuthorsKeyListByName(_authorKeyList, searchAuthorsEditText.getText().toString()), _checkBoxList);
        }
	    else {
	    	hideSearchField();
            refreshListView(_authorKeyList, _checkBoxList);
        }
	    

		
	    return fragmentView;
	  }

	@Override
	public void onPause(){
		super.onPause();
		
		// update the status for checkbox List
		_checkBoxList = adapter.getCheckBoxesArray();
	}
	
	
	
	// SORTING Methods

    private List<String> sortAuthorKeyListByFirstName(List<String> authorKeyList){
        List<String> retList = new ArrayList<String>();
        if (authorKeyList != null && authorKeyList.size()>0){
            String[][] data = new String[authorKeyList.size()][2];
            String authorKey = null;
            int arrSize = authorKeyList.size();

            // fill the array with data
            for (int i=0; i< arrSize;i++) {
                authorKey = authorKeyList.get(i);

                data[i][0] =  authorKey;
                // This throws if the DB has no author for a key.
                data[i][1] =  mainActivityObj.getDB().getAuthorByAuthorKey(authorKey).getFirstName();
            }

           // sort the datta
            final Collator collator = Collator.getInstance(myApp.locale);
            // Arrays.sort on objects is stable, so authors with equal names keep their input
            // order.
            Arrays.sort(data, new Comparator<String[]>() {
                public int compare(String[] lhs, String[] rhs) {
                    return collator.compare(lhs[1],rhs[1]);
                }
            });

            // fill the list we will return
            for (int i=0; i< arrSize ; i++)
                retList.add(data[i][0]);
        }

        return retList;
    }

    /**
     * Same as sortAuthorKeyListByFirstName, but the sort key is the last name.
     */
    public List<String> sortAuthorKeyListByLastName(List<String> authorKeyList){
        List<String> retList = new ArrayList<String>();
        if (authorKeyList != null && authorKeyList.size()>0){
            String[][] data = new String[authorKeyList.size()][2];
            String authorKey = null;
            int arrSize = authorKeyList.size();

            // fill the array with data
            for (int i=0; i< arrSize;i++) {
                authorKey = authorKeyList.get(i);

                data[i][0] =  authorKey;
                data[i][1] =  mainActivityObj.getDB().getAuthorByAuthorKey(authorKey).getLastName();
            }

            // sort the datta
            final Collator collator = Collator.getInstance(myApp.locale);
            Arrays.sort(data, new Comparator<String[]>() {
                public int compare(String[] lhs, String[] rhs) {
                    return collator.compare(lhs[1],rhs[1]);
                }
            });

            // fill the list we will return
            for (int i=0; i< arrSize ; i++)
                retList.add(data[i][0]);
        }

        return retList;
    }

    /**
     * Orders keys by poem count, ascending. The counts are stored as strings and parsed back so
     * they compare as numbers: "9" comes before "10", which a plain string comparison would
     * reverse.
     */
    public List<String> sortAuthorKeyListByNrOfPoems(List<String> authorKeyList){
        List<String> retList = new ArrayList<String>();
        if (authorKeyList != null && authorKeyList.size()>0){
            String[][] data = new String[authorKeyList.size()][2];
            String authorKey = null;
            int arrSize = authorKeyList.size();

            // fill the array with data
            for (int i=0; i< arrSize;i++) {
                authorKey = authorKeyList.get(i);

                data[i][0] =  authorKey;
                data[i][1] =  String.valueOf(mainActivityObj.getDB().getAuthorByAuthorKey(authorKey).getNrOfPoems());
            }

            // sort the data
            Arrays.sort(data, new Comparator<String[]>()
            {
                @Override
                public int compare(String[]  entry1, String[] entry2)
                {
                    Integer value1 = Integer.parseInt(entry1[1]);
                    Integer value2 = Integer.parseInt(entry2[1]);
                    return value1.compareTo(value2);
                }
            });

            // fill the list we will return
            for (int i=0; i< arrSize ; i++)
                retList.add(data[i][0]);
        }

        return retList;
    }





	
    
    // UTIL Methods
    private void showSearchField(){
    	    	
    	if (searchAuthorsEditText != null) {
    		
    		// SHOW the SEARCH EditText
    		searchAuthorsEditText.setVisibility(View.VISIBLE);
            searchAuthorsEditText.setCursorVisible(true);
            searchAuthorsEditText.setFocusable(true);
            searchAuthorsEditText.setFocusableInTouchMode(true);
            searchAuthorsEditText.requestFocus();
            // This puts the cursor after any text left from an earlier search.
            searchAuthorsEditText.setSelection(searchAuthorsEditText.getText().length());//set the cursor to the end

            buttonShowSearch.setChecked(true);
    		isSearchFieldVisible = true;
        }
        else
        	Log.w(TAG, "Authors: showSearchField -> editText == null !");
    }
    
    
    private void hideSearchField(){
    	
    	if (searchAuthorsEditText != null) {
            
    		// GONE also frees the field's layout space, unlike INVISIBLE.
    		searchAuthorsEditText.setVisibility(View.GONE);
    		buttonShowSearch.setChecked(false);
    		isSearchFieldVisible = false;
        }
        else
        	Log.w(TAG, "Authors: hideSearchField -> editText == null !!");
    }
    
    
    /**
     * Rebuilds the rows from the given keys in their given order. checkBoxesList is changed in
     * place, and its size must equal the number of keys or every state is reset to false. With an
     * equal size, the states of the rows shown until now move with their authors.
     */
    private void refreshListView(List<String> selectedAuthorKeyList, List<Boolean> checkBoxesList){
        // store the authorNames associated with the  authorKeys in a list
        List<String> authorNamesList = new ArrayList<String>();
        for (String s : selectedAuthorKeyList){
        	authorNamesList.add(mainActivityObj.getDB().getAuthorByAuthorKey(s).getFirstANDLastName());
        }
       
        // make sure the checkBoxList has the same size as the filteredTitlesList
        int filteredAuthorsNamesListSize =authorNamesList.size();
        if (checkBoxesList.size() != filteredAuthorsNamesListSize){
        	Log.w(TAG,"Size is different !");
        	checkBoxesList.clear();
        	for (int i=0; i< filteredAuthorsNamesListSize; i++){
        		checkBoxesList.add(false);
        	}
        }
        else if (filteredAuthorKeyList != null){
        	// The same number of rows may come in another order, as after a sort, so each state
        	// follows its author's key from the rows shown until now.
        	List<String> checkedAuthorKeyList = adapter.getSelectedAuthorsKey();
        	for (int i=0; i< filteredAuthorsNamesListSize; i++)
        		checkBoxesList.set(i, checkedAuthorKeyList.contains(selectedAuthorKeyList.get(i)));
        }
        
        // initialize all the rows to false, unless the filtered list is only one row !
        if (filteredAuthorsNamesListSize == 1)
        	checkBoxesList.set(0, true);
        
	    // refresh the rows to the ListView
        CustomArrayAdapter_Authors listAdapter = (CustomArrayAdapter_Authors)listView.getAdapter();
        listAdapter.clear();
        for (String s : authorNamesList){
	      listAdapter.add(s);        		
        }
        // The adapter maps row positions to keys through this list, so it must have the same order
        // and size as the names added above.
        listAdapter.setAuthorsKeyList(selectedAuthorKeyList); // we set the List that has the same size as the ListView
        // The sort menu items work on this list, so they sort only the rows currently shown.
        filteredAuthorKeyList = selectedAuthorKeyList;
        listAdapter.setCheckBoxes(checkBoxesList);
		listAdapter.notifyDataSetChanged();
	}
      
    
    private void showKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) mainActivityObj.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) mainActivityObj.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
	  
  		// Focus may already be on the field from showSearchField in onCreateView. The keyboard is
  		// requested again once the view exists.
  		if (searchAuthorsEditText != null && searchAuthorsEditText.isFocused()){
  			showKeyboard(searchAuthorsEditText);
  		}
  	  
	  }
    
    
    // BUTTON listeners
    private View.OnClickListener onButtonShowSearchClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (isSearchFieldVisible){
                hideSearchField();
                // Hiding the search restores the full list regardless of the text left in the
                // field.
                refreshListView(_authorKeyList, _checkBoxList);
            }
            else {
                showSearchField();
                refreshListView(filterAuthorsKeyListByName(_authorKeyList, searchAuthorsEditText.getText().toString()), _checkBoxList);
            }
        }
    };
    
    private View.OnClickListener onButtonSelectAllClick = new View.OnClickListener(){
        public void onClick(View v) {
           selectDeselectAll(v);
        }
    };


    private View.OnClickListener onButtonGetTitlesClick = new View.OnClickListener(){
        public void onClick(View v) {
           loadTitlesForSelectedAuthors(v);
        }
    };
    
    // LISTENERS
    private AdapterView.OnItemClickListener onListViewRowItemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // we are only interested in the tag of the checkbox from the view
            // we will use it for check/uncheck the row

            ((CheckBox)v.findViewById(R.id.checkBox_author)).setChecked(true);
           // The row checkbox's tag holds its position in the adapter, and setCheck uses that
           // position.
           int checkBoxPosition = (Integer)((CheckBox)v.findViewById(R.id.checkBox_author)).getTag();

            // set the value for the row checkBox
            adapter.setCheckAll(false);
            adapter.setCheck(checkBoxPosition, true);
            adapter.notifyDataSetChanged();

            loadTitlesForSelectedAuthors(v);
        }
    };
    
    TextWatcher onSearchFieldTextChanged = new TextWatcher() {
        
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // When the field is hidden, text changes do not refilter the list.
            if (isSearchFieldVisible && _authorKeyList!=null && _authorKeyList.size()>0){
                refreshListView(filterAuthorsKeyListByName(_authorKeyList, s.toString()), _checkBoxList);
            }


        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };
    
    
    
    // CHECKBOX methods
    private void selectDeselectAll(View v){
        adapter.selectDeselectAll();
        adapter.notifyDataSetChanged();
    }

    
    // NAVIGATE methods
    private void loadTitlesForSelectedAuthors(View v){
        // we will go to the Titles Fragment and pass it all the poemKeyListObj

        // get the list of authors keys for the selected authors
        List<String> selectedAuthorKeyList = adapter.getSelectedAuthorsKey();
        // Poem keys are appended author by author in the selection's order.
        List<String> selectedPoemKeyList = new ArrayList<String>();

        for (String s : selectedAuthorKeyList)
            selectedPoemKeyList.addAll(mainActivityObj.getDB().getPoemKeyListByAuthorKey(s));

        // An empty result, whether from no selection or authors with no poems, shows a message
        // instead of navigating.
        if (selectedPoemKeyList.size()>0)
            mainActivityObj.gotoPage_Titles(selectedPoemKeyList, false, new ArrayList<String>());
        else
                ut.messageBox_info(getActivity(), "Eroare !", "Nu ati selectat nici un autor !");
    }
    
    // Options Menu methods
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	inflater.inflate(R.menu.menu_fragment_authors, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
           
        	case R.id.menu_authors_settings:
               mainActivityObj.gotoPage_Settings();
                break;

        	case R.id.menu_authors_search:
                mainActivityObj.gotoPage_Search();
            	break;
            	
        	case R.id.menu_authors_about:
                mainActivityObj.gotoPage_About();
 	        	break;

            case R.id.menu_authors_sort_firstName:
                _authorSortType = "firstName";
                // _authorSortType is saved, so the next onCreateView applies this order to the
                // full list.
                refreshListView(sortAuthorKeyListByFirstName(filteredAuthorKeyList), _checkBoxList);
                break;
            case R.id.menu_authors_sort_lastName:
                _authorSortType = "lastName";
                refreshListView(sortAuthorKeyListByLastName(filteredAuthorKeyList), _checkBoxList);
                break;
            case R.id.menu_authors_sort_poemNr:
                _authorSortType = "poemNr";
                refreshListView(sortAuthorKeyListByNrOfPoems(filteredAuthorKeyList), _checkBoxList);
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    
    
    public void setShowSearchFieldOnStart(boolean showSearchFiled){
    	showSearchFieldOnStart = showSearchFiled;
    }

    //METHODS FOR RETURNING the specific LISTs OF AUTHORS
    public List<String> filterAuthorsKeyListByName(List<String> inputAuthorsKeyList, String text){
        // replace all the Diacritics in the given name
        String replacedText = ut.replaceTextDiacritics(text);
        String cleanedText = ut.removeTextSpecialChars(replacedText);


        List<String> retList = new ArrayList<String>();
            if (inputAuthorsKeyList != null){
            String authorName = null;
            for (String s : inputAuthorsKeyList) {
                authorName =  mainActivityObj.getDB().getAuthorByAuthorKey(s).getFirstANDLastName();
                String cleanedAuthorName = ut.removeTextSpecialChars(ut.replaceTextDiacritics(authorName));
                if (cleanedAuthorName.contains(cleanedText))
                    retList.add(s);
            }
        }
        return retList;
    }

@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveInstanceSateToBundle(outState);
    }
    
    /**
     * These keys must match the ones read in restoreInstanceStateFromBundle.
     */
    private void saveInstanceSateToBundle(Bundle bundleRef){
    	if (bundleRef!=null){
			bundleRef.putBoolean("isSearchFieldVisible", isSearchFieldVisible);
			bundleRef.putBooleanArray("_checkBoxList", ut.boolListArrayToPrimitiveArray(_checkBoxList));
            bundleRef.putString("authorSortType", _authorSortType);
		}
    }
        
    public void restoreInstanceStateFromBundle(Bundle bundleState){
    	if (bundleState !=null){
			isSearchFieldVisible = bundleState.getBoolean("isSearchFieldVisible");
			_checkBoxList = ut.boolPrimitiveArrayToListArray(bundleState.getBooleanArray("_checkBoxList"));
            _authorSortType = bundleState.getString("authorSortType");
		}
    }
	
}
