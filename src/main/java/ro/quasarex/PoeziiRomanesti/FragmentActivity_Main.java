package ro.quasarex.PoeziiRomanesti;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The launcher activity. Every page is a fragment put into fragment_tab_content; each page but a
 * fresh Home goes on the back stack, so Back returns to the page before.
 */
public class FragmentActivity_Main extends FragmentActivity {

    private DBPoemsMemoryClass dbPoems = new DBPoemsMemoryClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_main);

        // A recreated activity gets its pages back from the fragment manager.
        if (savedInstanceState == null)
            gotoPage_Home();
    }

    /**
     * The "main_url" setting, when present, replaces the poems server's base URL.
     */
    public String getMainUrl() {
        MyApplicationClass myApp = (MyApplicationClass) getApplication();
        return PreferenceManager.getDefaultSharedPreferences(this).getString("main_url", myApp.MAIN_URL);
    }

    /**
     * Fills the store from SQLite first when it holds no poems, as after the process restarted.
     */
    public DBPoemsMemoryClass getDB() {
        if (dbPoems.isEmpty())
            dbPoems.readAllFromSql(((MyApplicationClass) getApplication()).dbHandler, getApplicationContext());
        return dbPoems;
    }

    public DBPoemsMemoryClass getDBWithOutEmptyVerification() {
        return dbPoems;
    }

    public void updateLocalDBFromNet() {
        new UpdateDataBases(this).UpdateAll();
    }

    // Home starts the navigation anew, so the pages before it are dropped.
    public void gotoPage_Home() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_tab_content, new FragmentClass_Content_Home()).commit();
    }

    public void gotoPage_Authors(boolean showSearch) {
        FragmentClass_Content_Authors page = new FragmentClass_Content_Authors();
        page.setShowSearchFieldOnStart(showSearch);
        showPage(page);
    }

    public void gotoPage_Titles(List<String> poemKeys, boolean showSearch, List<String> wordsToHighlight) {
        FragmentClass_Content_Titles page = new FragmentClass_Content_Titles();
        page.setPoemKeyList(poemKeys);
        page.setShowSearchFieldOnStart(showSearch);
        page.setWordsForHighlightInPoem(wordsToHighlight);
        showPage(page);
    }

    public void gotoPage_Read(List<String> poemKeys, int index, List<String> wordsToHighlight) {
        FragmentClass_Content_Read page = new FragmentClass_Content_Read();
        page.setPoemInformation(poemKeys, index);
        page.setWordsForHighlight(wordsToHighlight);
        showPage(page);
    }

    public void gotoPage_Search() {
        showPage(new FragmentClass_Content_Search());
    }

    public void gotoPage_Settings() {
        showPage(new FragmentClass_Content_Settings());
    }

    public void gotoPage_About() {
        showPage(new FragmentClass_Content_About());
    }

    public void gotoPage_SelectAndCopy(PoemObjClass poemObj, String text, float textSize) {
        FragmentClass_Content_SelectAndCopy page = new FragmentClass_Content_SelectAndCopy();
        page.setPoemObj(poemObj);
        page.setPoemText(text);
        page.setTextSize(textSize);
        showPage(page);
    }

    private void showPage(Fragment page) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_tab_content, page).addToBackStack(null).commit();
    }
}
