/*
 * Builds the poem search form (content, author, title), sends the query to a server and passes the
 * parsed results to the activity's titles page. onCreateView wires the fields, three ways to start
 * a search (button, keyboard search action, menu) and title autocomplete fed from the local poem
 * list. requestSearchResult encodes the fields into a query on the activity's main URL and starts
 * URLGetSearchInfo with this fragment as the reply receiver. OnSearchContentReceived parses the
 * reply into _poemList, swaps the search button for a show-results button and opens the titles.
 * showResults reopens the same list later, so it needs _poemList set by an earlier reply.
 */
package ro.quasarex.PoeziiRomanesti;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FragmentClass_Content_Search extends Fragment implements Interface_OnSearchContentReceived {
	
	private static final String TAG = "PoeziiRomanesti";
	
	private FragmentActivity_Main mainActivityObj = null;
	private View fragmentView = null;
	private UtilsClass ut;
	
	private EditText tv_Content;
	private EditText tv_Author;
	private AutoCompleteTextView tv_Title;
	private TextView tv_radioInfo;
	private RadioButton radioExactSearch;
	/**
	 * Stays null until a non-empty reply is parsed in OnSearchContentReceived; each later reply
	 * replaces it, and showResults and the show-results menu entry both read it.
	 */
	private List<PoemObjClass> _poemList;	
	private Button btnSearch = null;
	private Button btnShowResults = null;
	private LinearLayout mainLinearLayout;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		  
		// attachToRoot is false because the fragment manager attaches the view returned from this
		// method to the container.
		fragmentView = inflater.inflate(R.layout.layout_fragment_content_search, container, false);  
		if(savedInstanceState != null) restoreInstanceStateFromBundle(savedInstanceState);
		setHasOptionsMenu(true);
		
		// The host must be FragmentActivity_Main or this cast throws; every later use of
		// mainActivityObj, including the title list below, depends on this line running first.
		mainActivityObj = (FragmentActivity_Main) getActivity();
		
		ut = new UtilsClass();
		// Both buttons are built in code rather than in the layout so they can be swapped in and
		// out of mainLinearLayout as searches succeed.
		btnSearch = new Button(mainActivityObj);
		btnShowResults = new Button(mainActivityObj);
		
		// Reads the whole local poem list once, so the suggestions reflect the titles present when
		// the view is created.
		String[] allTitleWords = getTitleWordList();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(fragmentView.getContext(), android.R.layout.simple_dropdown_item_1line, allTitleWords);

		tv_Content = (EditText) fragmentView.findViewById(R.id.editText_search_Content);
		tv_Author = (EditText) fragmentView.findViewById(R.id.editText_search_Author);
		tv_Title = (AutoCompleteTextView) fragmentView.findViewById(R.id.editText_search_Title);
		radioExactSearch = (RadioButton) fragmentView.findViewById(R.id.radio_search_radio1);
		mainLinearLayout = (LinearLayout) fragmentView.findViewById(R.id.linearLayout_search_forButtons);
		
		RadioGroup radioGr = (RadioGroup) fragmentView.findViewById(R.id.radioGroup_search_contentOptions);
		tv_radioInfo = (TextView) fragmentView.findViewById(R.id.textView_search_infoRadioGroup);

		btnSearch.setOnClickListener( onButtonSearchClick );
		btnShowResults.setOnClickListener( onButtonShowResultsClick );
		radioGr.setOnCheckedChangeListener( onRadioGroupChange );

		
		// The keyboard is forced up when the field gains focus and hidden through the field's own
		// window token when it loses focus; the author and title fields repeat the same pattern.
		tv_Content.setOnFocusChangeListener( new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(v == tv_Content){
					if(hasFocus == true){InputMethodManager imm = (InputMethodManager) mainActivityObj.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE); imm.showSoftInput(tv_Content, InputMethodManager.SHOW_FORCED);}
					else {InputMethodManager imm = (InputMethodManager) mainActivityObj.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE); imm.hideSoftInputFromWindow(tv_Content.getWindowToken(),0); }
				}
			}} );
		
		
		tv_Content.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// Returning false lets the editor's default handling of the action continue after
				// the search has been started.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) { requestSearchResult(); }
				return false;}});
		
		tv_Author.setOnFocusChangeListener( new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(v == tv_Author){
					if(hasFocus == true){InputMethodManager imm = (InputMethodManager) mainActivityObj.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE); imm.showSoftInput(tv_Author, InputMethodManager.SHOW_FORCED);}
					else {InputMethodManager imm = (InputMethodManager) mainActivityObj.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE); imm.hideSoftInputFromWindow(tv_Author.getWindowToken(),0); }
				}
			}} );
		
		tv_Author.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) { requestSearchResult(); }
				return false;}});
		
		tv_Title.setOnFocusChangeListener( new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(v == tv_Title){
					if(hasFocus == true){InputMethodManager imm = (InputMethodManager) mainActivityObj.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE); imm.showSoftInput(tv_Title, InputMethodManager.SHOW_FORCED);}
					else {InputMethodManager imm = (InputMethodManager) mainActivityObj.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE); imm.hideSoftInputFromWindow(tv_Title.getWindowToken(),0); }
				}
			}} );
		
		tv_Title.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) { requestSearchResult(); }
				return false;}});
		
		// With a threshold of 1, suggestions appear after the first typed character.
		tv_Title.setThreshold(1);
		tv_Title.setAdapter(adapter);
		
		btnSearch.setText("Porneste Căutarea !"); btnSearch.setBackgroundResource(R.drawable.button_search); btnSearch.setTextSize(20);
		btnShowResults.setText("Arata Rezultatele !"); btnShowResults.setBackgroundResource(R.drawable.button_show_results); btnShowResults.setTextSize(20);
		mainLinearLayout.addView(btnSearch);
		// Only the search button starts in the layout; the show-results button is added once a
		// search returns at least one poem.
		if(btnShowResults!= null) mainLinearLayout.removeView(btnShowResults);
		
		return fragmentView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		saveInstanceSateToBundle(outState);
	}

	private void saveInstanceSateToBundle(Bundle bundleRef)
	{}

	public void restoreInstanceStateFromBundle(Bundle bundleState)
	{}

	/**
	 * Collects each full title plus each word of it, split on runs of whitespace; the HashSet
	 * drops duplicates and gives no fixed order. Example: "Floare albastra" adds "Floare
	 * albastra", "Floare" and "albastra".
	 */
	private String[] getTitleWordList()
	{
		Set<String> titlesList = new HashSet<String>();
		for (PoemObjClass poemObj : mainActivityObj.getDB().getAllPoemsList()) {
			titlesList.add( poemObj.getTitle() );
			String[] words = poemObj.getTitle().split("[\\s]+");
			for (String word : words) {
				titlesList.add(word);
			}
		}

		return titlesList.toArray(new String[titlesList.size()]);
	}

	
	private OnClickListener onButtonSearchClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			requestSearchResult();
		} };
		
   private OnClickListener onButtonShowResultsClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				showResults();
			} };
			
    private void requestSearchResult() 
    {
		// With no network nothing is sent and an info box is shown instead.
		if (ut.isNetworkAvailable(mainActivityObj)) {
			
			String strContent = tv_Content.getText().toString();
			String strAuthor = tv_Author.getText().toString();
			String strTitle = tv_Title.getText().toString();
			String contentOptions;
			// Only the second radio button maps to the "exact" option; otherwise the option is
			// empty and is left out of the query.
			if(radioExactSearch.isChecked() == true) contentOptions = "exact"; else contentOptions = "";
			
			try {
				// URLEncoder turns spaces into '+' and escapes diacritics as UTF-8 percent codes,
				// e.g. "dor de tine" becomes "dor+de+tine".
				strContent = URLEncoder.encode(strContent, "UTF-8");
				strAuthor = URLEncoder.encode(strAuthor, "UTF-8");
				strTitle = URLEncoder.encode(strTitle, "UTF-8");
				contentOptions = URLEncoder.encode(contentOptions, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.w(TAG, "*** Search Page: Unspported Encoding Exception !");
				e.printStackTrace();
			}

			// Empty fields are skipped. Example: content "dor", no author, title "Luceafarul",
			// exact search gives
			// "searchPoem.php?content=dor&title=Luceafarul&content_options=exact&warn=false".
			String searchString = "searchPoem.php?";

			if (strContent.length() > 0) searchString += "content=" + strContent + "&";
			if (strAuthor.length()  > 0)   searchString += "author=" + strAuthor + "&";
			if (strTitle.length() > 0)   searchString += "title=" + strTitle + "&";
			if (contentOptions.length() > 0)   searchString += "content_options=" + contentOptions + "&";
			// Always appended last, so the '&' left by each earlier part is followed by a
			// parameter and the query never ends in '&'.
			searchString += "warn=false";

			// This fragment is passed in as the Interface_OnSearchContentReceived receiver, so the
			// reply comes back through OnSearchContentReceived.
			URLGetSearchInfo urlSearchInfo = new URLGetSearchInfo(this, this);
			urlSearchInfo.execute(mainActivityObj.getMainUrl() + searchString);
		}
		else
			ut.messageBox_info(mainActivityObj, "Lipsa Internet ! (#401)", "Va rugam activati internetul pentru a putea efectua update-ul !");
	}
	    
	public void showResults() 
	{ 
		btnSearch.setEnabled(true);

		List<String> poemKeyList = new ArrayList<String>();
		// Throws if _poemList is still null; the show-results button only exists after a reply
		// with poems, and the menu path checks for null first.
		for (PoemObjClass poemObj : _poemList){
			poemKeyList.add(poemObj.getPoemKey());
		}
		
		// An exact search highlights the whole content text as one phrase; otherwise each
		// space-separated word is a term, so "codri de arama" gives three terms and a double space
		// gives an empty term.
		List<String> wordsToHighlight = new ArrayList<String>();
		if (radioExactSearch.isChecked())
			wordsToHighlight.add(tv_Content.getText().toString());
		else
		{
			String[] searchTerms = tv_Content.getText().toString().split(" ");
			for(String str : searchTerms) wordsToHighlight.add(str);
		}
		
		mainActivityObj.gotoPage_Titles( poemKeyList , false ,wordsToHighlight );		        
	}

	
	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){ inflater.inflate(R.menu.menu_fragment_search, menu); super.onCreateOptionsMenu(menu, inflater);}
	   
	@Override public boolean onOptionsItemSelected(MenuItem item) 
	{  
	        switch (item.getItemId()) 
	        {
	        	// Settings and About only navigate; search and show-results reuse the same paths
	        	// as the buttons.
	        	case R.id.menu_search_settings:
	        		mainActivityObj.gotoPage_Settings();
	        		break;
	        	case R.id.menu_search_search:
	        		requestSearchResult();
					break;
	            case R.id.menu_search_showResults:
		        	// _poemList is only set after a reply has been parsed, so before any search
		        	// this shows the info box instead of opening results.
		        	if(btnShowResults != null && btnShowResults.getVisibility() == View.VISIBLE && _poemList != null )
		        		showResults();
					else
		        		ut.messageBox_info(mainActivityObj, "Lipsa date...", "Nu s-a executat o cautare; Nu exista rezultate de afisat !\nVa rog apasati intai Porneste Cautarea !");
					break;
	            case R.id.menu_search_about: mainActivityObj.gotoPage_About(); break;
			}
	        return super.onOptionsItemSelected(item);
	}

	@Override
	public void OnSearchContentReceived(String searchContent) {
		// A null or empty reply is treated as a failed request, not as zero results.
		if (searchContent == null || searchContent.length() == 0)
		{
	    	String errMessage = "Dintr-o eroare necunoscuta cautarea nu a intors nici un rezultat. Te rog verifica legatura la internet si reincearca. Daca dupa incercari repetate nu functioneaza, te rog anunta-ma.";
		   	ut.messageBox_info(mainActivityObj, "Eroare ... (#402)",  errMessage);
		}
		else
		{
			// parseFileContent must run before getPoems, since the list is read from the parsed
			// reply.
			ProcessSearchResult procSearch = new ProcessSearchResult( mainActivityObj , searchContent); 
			procSearch.parseFileContent();
			_poemList = procSearch.getPoems();
			int nrOfPoems = _poemList.size();
			if (nrOfPoems > 0)
			{
				// After the first non-empty result the search button leaves the layout and the
				// show-results button takes its place, so the results can be reopened without a
				// new request.
				mainLinearLayout.removeView(btnSearch);
				mainLinearLayout.addView(btnShowResults);

				List<String> poemKeyList = new ArrayList<String>();
				for (PoemObjClass poemObj : _poemList){
					poemKeyList.add(poemObj.getPoemKey());
				}
				
				List<String> wordsToHighlight = new ArrayList<String>();
				if (radioExactSearch.isChecked())
					wordsToHighlight.add(tv_Content.getText().toString());
				else
				{
					String[] searchTerms = tv_Content.getText().toString().split(" ");
					for(String str : searchTerms) wordsToHighlight.add(str);
				}
				
				mainActivityObj.gotoPage_Titles( poemKeyList , false, wordsToHighlight );
			}
			else
				ut.messageBox_info(mainActivityObj, "0 rezultate ...", "Nu s-a gasit nici o poezie dupa criteriile alese :(");
		}
	}

	private OnCheckedChangeListener onRadioGroupChange = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any checked id other than radio0 shows the second info text, which matches the
			// exact-search radio read in requestSearchResult.
			if (checkedId == R.id.radio_search_radio0)
				tv_radioInfo.setText(R.string.fragment_search_infoRadio0);
			else
				tv_radioInfo.setText(R.string.fragment_search_infoRadio1);
		}
    };
   
}
