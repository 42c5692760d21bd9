/*
 * Home screen fragment: it inflates its layout, wires seven buttons to navigation on the main
 * activity, and shows the last-update date, poem count and app version read from shared
 * preferences. On the first run it drives a three-step asynchronous start-up chain. Step1 reads
 * the SQL data in the background. The reader's callback runs Step2, which checks the network,
 * resets stored update info after a structure upgrade and downloads the status file. That
 * download's callback runs Step3, which compares dates and versions to decide whether the content
 * buttons may be enabled. All other methods rely on the activity, application, utility and view
 * references set in onCreateView.
 */
package ro.quasarex.PoeziiRomanesti;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * It serves as the callback target for both the SQL reader and the status-file download, which is
 * how the start-up steps chain without blocking the UI thread.
 */
public class FragmentClass_Content_Home extends Fragment implements Interface_OnStatusFileReceived,
                                                                    Interface_OnDBSqlReadAsyncFinished {

    /**
     * Cast from getActivity() in onCreateView; every click handler and start-up step routes
     * navigation and database access through it.
     */
    private FragmentActivity_Main mainActivityObj = null;
    /**
     * Supplies the first-run flag and the database handler whose upgrade flag Step2 checks.
     */
    private MyApplicationClass myApp = null;
    private View fragmentView = null;
    
    private Button
            btnAuthors = null, btnSearch = null, btnUpdateDB = null, btnShuffle = null,
            btnAbout = null, btnSettings = null, btnFavorites = null;
    
    /**
     * Set only in Step3 from the parsed status file; it is the newer date compared against the
     * locally stored update time.
     */
    private Date statusFileInfo_date = null;    // date from "ProcessStatusFile" class on last Status.inf file
    /**
     * Created in onCreateView and used later by Step2 and Step3 for the network check, date
     * parsing and message boxes, so those steps must not run before the view is created.
     */
    UtilsClass ut = null;

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	fragmentView = inflater.inflate(R.layout.layout_fragment_content_home, container, false);
    	// Without this flag onCreateOptionsMenu is never called for this fragment.
    	setHasOptionsMenu(true);

    	// The cast assumes this fragment is only hosted by FragmentActivity_Main; the application
    	// object is reached through it on the next line.
    	mainActivityObj = (FragmentActivity_Main) getActivity(); 
        myApp = (MyApplicationClass) mainActivityObj.getApplication();
        ut = new UtilsClass();
        
        btnAuthors = (Button)fragmentView.findViewById(R.id.button_home_authors);        
        btnSearch = (Button)fragmentView.findViewById(R.id.button_home_search);
        btnUpdateDB = (Button)fragmentView.findViewById(R.id.button_home_updateDB);
        btnShuffle = (Button)fragmentView.findViewById(R.id.button_home_shuffle);
        btnFavorites = (Button)fragmentView.findViewById(R.id.button_home_favorites);
        btnAbout = (Button)fragmentView.findViewById(R.id.button_home_about);
        btnSettings = (Button)fragmentView.findViewById(R.id.button_home_settings);

        btnAuthors.setOnClickListener(onButtonAuthorsClick);
        btnSearch.setOnClickListener(onButtonSearchClick);
        btnUpdateDB.setOnClickListener(onButtonUpdateDBClick);
        btnShuffle.setOnClickListener(onButtonShuffleClick);
        btnFavorites.setOnClickListener(onButtonFavoritesClick);
        btnAbout.setOnClickListener(onButtonAboutClick);
        btnSettings.setOnClickListener(onButtonSettingsClick);
        
        // Runs before the start-up chain so the info texts show the stored values at once; Step2
        // refreshes them again after any preference reset.
        updateInfoTexts();
        // Only the first run starts the chain; later creations just reflect whether the loaded
        // database already holds poems.
        if (myApp.isFirstTimeRuning()){             // is FIRST TIME starting the application
            InitializeApplication_Step1();          // 1 - Read sql into memory (update View structure if needed)
            // on "InitializeApplication_Step1" completion, next is "InitializeApplication_Step2"
        } else {                                         // not first time
            // Until an update has brought poems, the content buttons stay disabled.
            enableAccessButtons(!mainActivityObj.getDB().isEmpty());
        }

    	return (fragmentView);
    }

    /*** HERE BEGIN THE ASYNC CHAIN: InitializeApplication_Step1 -> Step2 -> Step3 ***/
    // ( go to "InitializeApplication_Step2" on completion )
    private void InitializeApplication_Step1()    // Call DBSqlReadAsync
    {
        // The fragment passes itself as listener, so completion arrives in
        // OnDBSqlReadAsyncFinished, which continues with Step2.
        DBSqlReadAsync dbReadAsync = new DBSqlReadAsync(mainActivityObj, this,
                mainActivityObj.getDBWithOutEmptyVerification() );
        dbReadAsync.execute();
    }

    // ( called from "OnDBSqlReadAsyncFinished" on completion )
    private void InitializeApplication_Step2()   // Call "URLGetStatusFile"; ( next "InitializeApplication_Step3" on completion)
    {
        // Without a network the chain ends here with a message, Step3 never runs, and the buttons
        // keep their current state.
        if (ut.isNetworkAvailable(mainActivityObj)) {
            // check if db structure update was required in "DBSqlReadAsync"
            if (myApp.dbHandler.wasDbUpdated()){		// Some Upgrades where applied - Need to reset local db_date_time
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainActivityObj);
                        SharedPreferences.Editor myPrefEditor = prefs.edit();
                        // Removing the stored date makes Step3 read an empty string and take the
                        // forced-update branch, so after a structure upgrade the user must refresh
                        // the content before browsing.
                        myPrefEditor.remove("local_db_date_time");
                        // With this key gone, updateInfoTexts falls back to 0 and shows "Total: 0
                        // poezii" until a new update stores a count.
                        myPrefEditor.remove("nrOfPoems");

                        // commit writes synchronously, so the updateInfoTexts call a few lines
                        // below already sees the removed keys.
                        myPrefEditor.commit();
                        Toast.makeText(mainActivityObj, 
                            "Structura bazei de date a fost actualizata;\nVa rog actualizati si continutul acesteia prin butonul: Actualizare Baza Date", 
                            Toast.LENGTH_LONG).show();
                        updateInfoTexts();
                        // Reported only after the preferences are reset and the texts refreshed.
                        myApp.dbHandler.wasDbUpdated_Processed();
            } else {
                        updateInfoTexts();
            }

            URLGetStatusFile urlStatusFile = new URLGetStatusFile(mainActivityObj, this);
            // The status file URL is the activity's base URL plus "Status.inf"; the result comes
            // back through OnStatusFileReceived into Step3.
            urlStatusFile.execute( mainActivityObj.getMainUrl() + "Status.inf" );                     // ( next "InitializeApplication_Step3" on completion)
        } else
            ut.messageBox_info(mainActivityObj,"Lipsa Internet !", "Va rugam activati internetul pentru a avea acces la poezii !");
    }


    // ( called from "OnStatusFileReceived" on completion )
    private void InitializeApplication_Step3(String statusFileContent){  	// process received status.inf file from internet
        // A null or empty result counts as a failed download and leads to the error message at the
        // end.
        if (statusFileContent != null && statusFileContent.length() > 0){	// received info file from internet with success

            ProcessStatusFile st = new ProcessStatusFile(statusFileContent);
            st.parseFileContent();															// parsing status file content into it's inside data
            // needToForce starts true, but it matters only when needToUpdate is set: the
            // empty-date case sets it true again, and the newer-date case replaces it with the
            // file's force flag.
            Boolean 		needToUpdate = false, needToForce = true;
            // An empty default means no update has been recorded yet, for example on a fresh
            // install or after Step2 removed the key.
            String 			db_date_time = PreferenceManager.getDefaultSharedPreferences(mainActivityObj).getString("local_db_date_time", "");
            Date 			new_db_date, existing_db_date = null;

            statusFileInfo_date = st.getDate();												// from status.inf file

            // Stays -1 if the package lookup fails; the greater-than-zero check below then skips
            // the app-update warning instead of comparing a bogus version.
            int currVersionCode = -1;
            try {currVersionCode = mainActivityObj.getPackageManager().getPackageInfo(mainActivityObj.getPackageName(), 0).versionCode;} 
            catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}
            
            // force application update
            if (currVersionCode > 0 && currVersionCode < st.getForceAppUpdateBeforeVersionCode() )
                		ut.messageBox_info(mainActivityObj,	"IMPORTANT !", 
                				   "Pentru functionalitatea corecta, trebuie sa actualizati aplicatia de pe portalul Google Play !\n" + 
                		   		   "Va rog nu omiteti acest pas, altfel pot aparea erori.");
            
            // force database update
            if (db_date_time.length() == 0){	// force update ( because not sqlite exists )
            	needToUpdate = true;
            	needToForce = true;
            }
            else {
                // The stored string is parsed back to a Date so it can be compared with the status
                // file date; the status date must be strictly later to trigger an update.
                existing_db_date = ut.convertStringToDate(db_date_time);
                new_db_date = statusFileInfo_date;
                            // Equal dates count as up to date. If the local date is D and the
                            // status file also says D, needToUpdate stays false and the buttons
                            // are enabled.
                            if (new_db_date.after(existing_db_date)) {				        // need to update db
                                needToUpdate = true;
                                needToForce = st.getForce();
                            }
            }
            
            // Three outcomes: forced update returns without enabling buttons; optional update
            // warns and enables them; no update enables them silently.
            if (needToUpdate)				// needs to update, but maybe not forced
            	 { if (needToForce)			// must update because force was set -> show info message and return ( exit )
            	 	{
            		ut.messageBox_info(mainActivityObj, "Actualizare obligatorie !", 
            				  st.getMessage() + "\n\nPentru a continua trebuie sa actualizati baza de date folosind butonul dedicat !" );
            		// Returning here skips enableAccessButtons, so browsing stays unavailable
            		// until the user runs the database update.
            		return;
            	 	} 
            	   else 					// update set but not FORCED -> show info-message and carry on
            	 	{
            				ut.messageBox_info(mainActivityObj, "Actualizare necesara !", st.getMessage() + 
            					"\n\nVa rugam actualizati baza de date folosind butonul dedicat pentru a avea cele mai noi poezii!" );
            				
                			enableAccessButtons(true);
                			    return;
            	 	}
            } else {                // no need to update database; init search buttons
                	enableAccessButtons(true);
                	    return;
            }
            
        } else { // problem received info file
                	ut.messageBox_info(mainActivityObj, 
                                "Eroare (#103)", 
                                "Actualizarea de pe internet nu a putut fi efectuata; Verificati conexiunea internet si reincercati !" );

        }
    } // InitializeApplication_Step3(String statusFileContent)
    
    
    /**
     * Public, so other code can refresh the counters after an update; it finds the views in
     * fragmentView on each call, so it needs onCreateView to have run first.
     */
    public void updateInfoTexts(){			// updates info texts from sharedPreferences
		
    	TextView tv_infoLastUpdate, tv_infoNrOfPoems, tv_infoVersion;
		
    	tv_infoLastUpdate = (TextView) fragmentView.findViewById(R.id.textView_home_infoLastUpdate);
		tv_infoNrOfPoems = (TextView) fragmentView.findViewById(R.id.textView_home_infoNrOfPoems);
		tv_infoVersion = (TextView) fragmentView.findViewById(R.id.textView_home_infoVersion);
		
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainActivityObj);
    	String last_update_time = prefs.getString("last_update_time", "~niciodata~");
    	int nrOfPoems = prefs.getInt("nrOfPoems", 0);
		
		// Keeps only the text before the first space, so a stored "D T" shows just "D"; the
		// default "~niciodata~" has no space and is shown whole.
		tv_infoLastUpdate.setText("Ultima actualizare: " + last_update_time.split(" ")[0]);		// show update date WITHOUT HH:MM:SS
		tv_infoNrOfPoems.setText("Total: " + String.valueOf(nrOfPoems) + " poezii");
		tv_infoVersion.setText("Versiunea " + getString(R.string.app_version));
		
    } // updateInfoTexts() 
    
    /**
     * Only the four content buttons are toggled; Update DB, About and Settings stay usable, so the
     * user can still fetch data when browsing is blocked.
     */
    public void enableAccessButtons(Boolean enable) // enables/disables main buttons: [SEARCH] [AUTHORS] [SHUFFLE] [FAVORITES]
    {
    		// The null checks let callers invoke this before the view and buttons exist without an
    		// exception.
    		if (fragmentView != null)
    		{
    			// enable certain buttons
    			if (btnSearch != null) btnSearch.setEnabled(enable);
                if (btnAuthors != null) btnAuthors.setEnabled(enable);
                if (btnShuffle != null) btnShuffle.setEnabled(enable);
                if (btnFavorites != null) btnFavorites.setEnabled(enable);
    		}
    } // enableAccessButtons(Boolean enable)	

    // Creates the options menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
    {
        inflater.inflate(R.menu.menu_fragment_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    // -------------------------------------------------
    private View.OnClickListener onButtonAuthorsClick = new View.OnClickListener() {
        public void onClick(View v) {
            // false opens the authors page in browse mode; the search context menu passes true for
            // the search variant.
            mainActivityObj.gotoPage_Authors(false);
        }
    };

    // -------------------------------------------------
    private View.OnClickListener onButtonSearchClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Registering, showing and unregistering around the click makes a normal tap open the
            // search menu, while unregistering straight away stops a long press from opening it as
            // well.
            registerForContextMenu(v);             // activate context menu
            v.showContextMenu();                   // show the search choices
            unregisterForContextMenu(v);           // disable context menu
        }
    };

    // -------------------------------------------------
    private View.OnClickListener onButtonUpdateDBClick = new View.OnClickListener() {
        public void onClick(View v) {
            mainActivityObj.updateLocalDBFromNet();
        }
    };

    // -------------------------------------------------
    private View.OnClickListener onButtonShuffleClick = new View.OnClickListener() {
        public void onClick(View v) {
            Random r = new Random();
            // All poems are shuffled and a random start index is picked, so the reader opens at a
            // random poem and then follows the shuffled order.
            List<PoemObjClass> poemList = mainActivityObj.getDB().getAllPoemsList();
                        Collections.shuffle(poemList);
            // nextInt returns a value from 0 to size - 1; with 40 poems the start index is one of
            // 0 to 39.
            int rand = r.nextInt(poemList.size());
            List <String> poemKeyList = new ArrayList<>();
            for (PoemObjClass poemObj : poemList)
                poemKeyList.add(poemObj.getPoemKey());
            // Only keys are passed, not poem objects; the empty list is the third argument
            // gotoPage_Read expects.
            mainActivityObj.gotoPage_Read(poemKeyList, rand, new ArrayList<String>());
        }
    };

    // -------------------------------------------------
    private View.OnClickListener onButtonFavoritesClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Favorites are mapped to their keys the same way as in shuffle, and the titles page
            // opens in non-search mode.
            List<PoemObjClass> favoritesPoemList = mainActivityObj.getDB().getFavoritesPoems();
            List <String> poemKeyList = new ArrayList<>();
            for (PoemObjClass poemObj : favoritesPoemList)
                poemKeyList.add(poemObj.getPoemKey());
            mainActivityObj.gotoPage_Titles(poemKeyList, false, new ArrayList<String>());
        }
    };

    // -------------------------------------------------
    private View.OnClickListener onButtonAboutClick = new View.OnClickListener() {
        public void onClick(View v) {
            mainActivityObj.gotoPage_About();
        }
    };

    // -------------------------------------------------
    private View.OnClickListener onButtonSettingsClick = new View.OnClickListener() {
        public void onClick(View v) {
            mainActivityObj.gotoPage_Settings();
        }
    };

    // Methods for Options Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu item repeats a home button's action through the activity; the super result is
        // returned for every item.
        switch (item.getItemId()) {
            case R.id.menu_home_about:
                mainActivityObj.gotoPage_About();
                break;

            case R.id.menu_home_settings:
                mainActivityObj.gotoPage_Settings();
                break;

            case R.id.menu_home_updateDB:
                mainActivityObj.updateLocalDBFromNet();
                break;
        }
        return super.onOptionsItemSelected(item);
    } // END: onOptionsItemSelected

    // Methods for Context Menu (for searching button - [SEARCH])
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Cautare in...");
        // Uses the activity's inflater to load the three search choices shown when the search
        // button is tapped.
        MenuInflater inflater = mainActivityObj.getMenuInflater();
        inflater.inflate(R.menu.popup_search, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.popup_search_advanced:            // Advanced Search view
                mainActivityObj.gotoPage_Search();
                break;

            case R.id.popup_search_author:          // Search in [Autori]
                mainActivityObj.gotoPage_Authors(true);
                break;

            case R.id.popup_search_title:           // Search in [Titluri]
                // The title search starts from every poem key in the database, with search mode
                // on.
                mainActivityObj.gotoPage_Titles(mainActivityObj.getDB().getAllPoemsKey(), true, new ArrayList<String>());
                break;
        }
        return super.onContextItemSelected(item);
    } // onContextItemSelected        

    // selection Interface - called from "URLGetStatusFile" when download finished!
    @Override
    public void OnStatusFileReceived(String statusFileContent) {
        // Runs on completion of the status download and hands the content, possibly null or empty,
        // to Step3 for parsing and the update decision.
        InitializeApplication_Step3(statusFileContent);
    }

    // selection Interface - called from "DBSqlReadAsync" when reading finished!
    @Override
    public void OnDBSqlReadAsyncFinished() {
        // Runs once the background SQL read finishes, so Step2's checks see the database already
        // loaded.
        InitializeApplication_Step2();
    }
} // END: FragmentClass
