/*
 * Loads the shared poem store from SQLite on a background thread while a progress dialog that
 * cannot be cancelled covers the screen, then tells the caller. onPreExecute runs first on the UI
 * thread and sets the application and dialog fields that doInBackground and onPostExecute use. The
 * store given to the constructor is filled in place, so the callback reads the results from that
 * same object.
 */
package ro.quasarex.PoeziiRomanesti;

import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Fills the in-memory store from SQLite off the UI thread, then calls back on the UI thread.
 */
public class DBSqlReadAsync extends AsyncTask<Void, Void, Boolean> {
    private Interface_OnDBSqlReadAsyncFinished _callBack;
    private MyApplicationClass _myApp;
    private ProgressDialog progressDialog;
    private FragmentActivity_Main mainActivityObj;
    private DBPoemsMemoryClass _dbPoems;

    public DBSqlReadAsync(FragmentActivity_Main mainActivityObj, Interface_OnDBSqlReadAsyncFinished _callBack, DBPoemsMemoryClass dbPoems) {
        this._callBack = _callBack;
        this.mainActivityObj = mainActivityObj;
        this._dbPoems = dbPoems;
    }

    @Override
    protected void onPreExecute() {
        // Read here, on the UI thread before doInBackground starts, because doInBackground needs
        // the application's dbHandler.
        this._myApp = (MyApplicationClass) mainActivityObj.getApplication();
        this.progressDialog = new ProgressDialog(mainActivityObj);
        this.progressDialog.setMessage("Citire lista locala de poezii...");
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        _dbPoems.readAllFromSql(_myApp.dbHandler, _myApp.getApplicationContext());
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The dialog is dismissed before the callback runs.
        this.progressDialog.dismiss();
        _callBack.OnDBSqlReadAsyncFinished();
    }
}
