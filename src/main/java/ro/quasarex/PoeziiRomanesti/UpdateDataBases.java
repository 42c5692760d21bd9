package ro.quasarex.PoeziiRomanesti;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Runs the update as a chain of asynchronous steps. Each step starts only from the callback of the
 * step before it, and any failure ends the chain with a message box. Nothing past the status file
 * is requested without network access.
 */
public class UpdateDataBases implements Interface_OnStatusFileReceived, Interface_OnDBFilesReceived,
        Interface_OnDBSqlWriteAsyncFinished, Interface_OnDBSqlReadAsyncFinished, Interface_OnGetImagesFinished {
    private String TAG = "PoeziiRomanesti";
    private FragmentActivity_Main mainActivityObj = null;
    private Context appContext = null;
    private UtilsClass ut = null;

    private int statusFileInfo_nrOfPoems = 0;
    private Date statusFileInfo_date = null;

    public UpdateDataBases(FragmentActivity_Main mainActivityObj) {
        this.mainActivityObj = mainActivityObj;
        this.appContext = this.mainActivityObj.getApplicationContext();
        this.ut = new UtilsClass();
    }

    public void UpdateAll() {
        // Check if there is Internet access
        if (ut.isNetworkAvailable(appContext)) {
            UpdateStep1_RequestStatusFile();
        } else {
            ut.messageBox_info(mainActivityObj, "Lipsa Internet !", "Va rugam activati internetul pentru a putea efectua update-ul !");
        }
    }

    //===============================================================================================================================================
    // STEP 1 -> Getting the small Status file from internet. This file contains the total number of poems and the date of the DB files.
    private void UpdateStep1_RequestStatusFile() {
        // Write all local info before updating
        mainActivityObj.getDB().writeAllLocalInfo(appContext);

        // The main URL is joined straight to "Status.inf", so getMainUrl() must already end with a
        // path separator.
        URLGetStatusFile urlStatusFile = new URLGetStatusFile(mainActivityObj, this); // this class will call the callback function OnStatusFileReceived
        urlStatusFile.execute(mainActivityObj.getMainUrl() + "Status.inf");
    }

    @Override
    public void OnStatusFileReceived(String fileContent) {
        UpdateStep1_StatusFileReceived(fileContent);
    }

    /**
     * A null or empty reply stops the chain with error #103. The status fields are set only here,
     * and steps 2 and 3 rely on them.
     */
    private void UpdateStep1_StatusFileReceived(String statusFileContent) {
        if ((statusFileContent != null) && (statusFileContent.length() > 0)) {
            ProcessStatusFile st = new ProcessStatusFile(statusFileContent);
            st.parseFileContent();
            statusFileInfo_nrOfPoems = st.getTotal();
            statusFileInfo_date = st.getDate();

            // Get the content of the poems & authors DB files
            UpdateStep2_RequestDBFiles();
        } else {
            Log.w(TAG, "*** Status.inf file content seems empty !");
            ut.messageBox_info(mainActivityObj, "Eroare (#103)", "Actualizarea de pe internet nu a putut fi efectuata; Verificati conexiunea internet si reincercati !");
        }
    }

    //===============================================================================================================================================
    // STEP 2 -> Getting the 2 big files Poems and Authors from the internet.
    private void UpdateStep2_RequestDBFiles() {
        URLGetDBFiles urlDBFile = new URLGetDBFiles(mainActivityObj, this);  // this class will call the callback function OnDBFilesReceived
        urlDBFile.execute(mainActivityObj.getMainUrl());
    }

    @Override
    public void OnDBFilesReceived(String dbPoemsFileContent, String dbAuthorsFileContent) {
        UpdateStep2_DBFilesReceived(dbPoemsFileContent, dbAuthorsFileContent);
    }

    /**
     * Both files must arrive non-empty and be parsed. If either is missing, error #102 is shown
     * and nothing is written to SQLite.
     */
    private void UpdateStep2_DBFilesReceived(String strDBPoemsFileContent, String strDBAuthorsFileContent) {
        ProcessDBPoemsCsvFile db_poems = null;
        ProcessDBAuthorsCsvFile db_authors = null;

        //-------------------------------------------------------------------------------------------------------------------------
        // Parse the poems (CSV) file
        if ((strDBPoemsFileContent != null) && (strDBPoemsFileContent.length() > 0)) {
            db_poems = new ProcessDBPoemsCsvFile(strDBPoemsFileContent);
            db_poems.parseFileContent();
        }

        //-------------------------------------------------------------------------------------------------------------------------
        // Parse the authors (CSV) file
        if ((strDBAuthorsFileContent != null) && (strDBAuthorsFileContent.length() > 0)) {
            db_authors = new ProcessDBAuthorsCsvFile(strDBAuthorsFileContent);
            db_authors.parseFileContent();
        }

        //-------------------------------------------------------------------------------------------------------------------------
        // If both the Poems and the Authors files were parsed
        if ((db_poems != null) && (db_authors != null)) {
            // The poem count must exactly match the status file total. For example, 1200 announced
            // but 1198 parsed stops the update before step 3, so the existing local DB stays as it
            // was.
            List<PoemObjClass> allPoemsIncomplete = db_poems.getAllPoems();
            List<AuthorObjClass> allAuthorsIncomplete = db_authors.getAllAuthors();

            // Check if the number of poems read from DB.csv is what we expected from the Status.inf file
            if (allPoemsIncomplete.size() == statusFileInfo_nrOfPoems) {
                // STEP 3
                UpdateStep3_WriteSqlDB(allPoemsIncomplete, allAuthorsIncomplete);
            } else {
                Log.w(TAG, "*** We were expecting: " + String.valueOf(statusFileInfo_nrOfPoems) + " poems and we extracted from DB.csv: " + String.valueOf(allPoemsIncomplete.size()));
                ut.messageBox_info(mainActivityObj, "Eroare la descarcare (#101)", "Fisierele descarcate par a fi eronate. Va rugam reincercati !");
            }

        } else {
            Log.w(TAG, "*** DB.csv file content seems empty !");
            ut.messageBox_info(mainActivityObj, "Eroare ! (#102)", "Actualizarea de pe internet nu a putut fi efectuata; Verificati conexiunea internet si reincercati !");
        }

    }

    //===============================================================================================================================================
    // STEP 3 -> Performing an ASYNC write operation to the SQLite internal DB
    private void UpdateStep3_WriteSqlDB(List<PoemObjClass> allPoemsIncomplete, List<AuthorObjClass> allAuthorsIncomplete) {
        DBSqlWriteAsync dbSqlWriteAsync = new DBSqlWriteAsync(mainActivityObj, this, allPoemsIncomplete, allAuthorsIncomplete);
        dbSqlWriteAsync.execute();
    }

    @Override
    public void OnDBSqlWriteFinished(Boolean result, int poemListSize, int authorsListSize) {
        UpdateStep3_WriteSqlDBFinished(result, poemListSize, authorsListSize);
    }

    /**
     * Preferences are written only after a successful SQLite write. local_db_date_time holds the
     * date taken from the status file, while last_update_time holds the device clock. commit()
     * writes synchronously, so both are stored before the read step starts.
     */
    private void UpdateStep3_WriteSqlDBFinished(Boolean result, int poemListSize, int authorsListSize) {
        if (result){
            // Write metadata about the db date & time
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainActivityObj);
            SharedPreferences.Editor myPrefEditor = prefs.edit();
            myPrefEditor.putString("local_db_date_time", ut.convertDateToString(statusFileInfo_date));
            myPrefEditor.putInt("nrOfPoems", poemListSize);

            Date today = new Date(System.currentTimeMillis());
            myPrefEditor.putString("last_update_time", ut.convertDateToString(today));
            myPrefEditor.commit();

            // Go to the next step
            UpdateStep4_readSqlDB();
        } else {
            // On failure the chain stops here: no read, no image download, no return to home.
            ut.messageBox_info(mainActivityObj, "Eroare (#104)!", "Nu s-a putut scrie baza locala de date. Va rugam reincercati dupa repornirea aplicatiei.");
        }
    }

    //===============================================================================================================================================
    // STEP 4 -> Performing an ASYNC read operation from the SQLite internal DB
    private void UpdateStep4_readSqlDB() {
        DBSqlReadAsync dbReadAsync = new DBSqlReadAsync(mainActivityObj, this, mainActivityObj.getDB());
        dbReadAsync.execute();
    }

    @Override
    public void OnDBSqlReadAsyncFinished() {
        UpdateStep4_readSqlDBFinished();
    }

    /**
     * The SQLite DB has been reloaded, so the image names read in step 5 come from the new data.
     */
    private void UpdateStep4_readSqlDBFinished() {
        UpdateStep5_requestImages();
    }

    //===============================================================================================================================================
    // STEP 5 -> Request download of new images (poets photos) from the web
    private void UpdateStep5_requestImages() {
        // An image is requested again unless all four of its ldpi_, mdpi_, hdpi_ and xhdpi_ files
        // exist. For example, "x.jpg" with only ldpi_ and mdpi_ present is downloaded again. The
        // xxhdpi_ variant is not checked.
        List<String> allImagesNames = mainActivityObj.getDB().getAllImagesNames();

        // Read & list all images from the Authors directory
        File imagesDir = appContext.getDir("PozeAutori", Context.MODE_PRIVATE);
        List<String> allExistingImagesNames = Arrays.asList(imagesDir.list());
        List<String> neededImagesForDld = new ArrayList<>();

        for (String imageName : allImagesNames) {
            // Check if there is this new image in the images directory
            if (!(allExistingImagesNames.contains("ldpi_" + imageName) && allExistingImagesNames.contains("mdpi_" + imageName) &&
                    allExistingImagesNames.contains("hdpi_" + imageName) && allExistingImagesNames.contains("xhdpi_" + imageName))) {
                neededImagesForDld.add(imageName);      // Add it in the list
            }
        }

        // Request the download of the needed images
        URLGetImages getImages = new URLGetImages(mainActivityObj, this, neededImagesForDld);
        getImages.execute(mainActivityObj.getMainUrl() + "PozeAutori/");
    }

    @Override
    public void OnGetImagesFinished(int nrOfImagesreceived) {
        UpdateStep5_getImagesFinished(nrOfImagesreceived);
    }

    /**
     * The received count is ignored, so the home page is shown even when zero images arrive.
     */
    private void UpdateStep5_getImagesFinished(int nrOfImagesreceived) {
        UpdateStep6_FinishedProcess();
    }

    //===============================================================================================================================================
    // STEP 6 -> Go to home screen
    private void UpdateStep6_FinishedProcess() {
        mainActivityObj.gotoPage_Home();
    }
}
