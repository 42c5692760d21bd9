/*
 * Replaces the local poem and author tables with the given lists on a background thread, reports
 * the counts to a callback, and shows a non-cancelable progress dialog that tracks poems. The
 * lists come from the constructor; the execute arguments are never read. onPreExecute has to run
 * first, because it sets _myApp, whose database handler doInBackground uses.
 */
package ro.quasarex.PoeziiRomanesti;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.List;

public class DBSqlWriteAsync extends AsyncTask<List<PoemObjClass>, Integer, Boolean> {
    private Interface_OnDBSqlWriteAsyncFinished _callBack;
    private MyApplicationClass _myApp;
    private ProgressDialog progressDialog;
    private FragmentActivity_Main mainActivityObj;
    private List<AuthorObjClass> _authorList;
    private List<PoemObjClass> _poemList;
    
    public DBSqlWriteAsync(FragmentActivity_Main mainActivityObj, Interface_OnDBSqlWriteAsyncFinished _callBack, List<PoemObjClass> poemList, List<AuthorObjClass> authorList) {
        this._callBack = _callBack;
        this.mainActivityObj = mainActivityObj;
        this._authorList = authorList;
        this._poemList = poemList;
    }

    @Override
    protected void onPreExecute() {
        this._myApp = (MyApplicationClass) mainActivityObj.getApplication();
        this.progressDialog = new ProgressDialog(mainActivityObj);
        this.progressDialog.setMessage("Actualizare lista locala de poezii...");
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setProgress(0);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
    	
    	int poemListSize = _poemList.size();
        super.onProgressUpdate(values);
        // position is the zero-based index just inserted. With 200 poems and position 49, the
        // percent is (49/200)*100 = 24.5, which is cut to 24. This is only reached from the poem
        // loop, so poemListSize is at least 1 here.
        Integer position = values[0];
        
        this.progressDialog.setMessage("Actualizare lista locala de poezii:\n" + position + "/" + String.valueOf(poemListSize) + " poezii");
        int percent = (int) (((float)position / (float)poemListSize) * 100);
        this.progressDialog.setProgress(percent);
    }
    
    @Override
    protected Boolean doInBackground(List<PoemObjClass>... params) 
    {
    	int poemListSize = _poemList.size();
    	int authorsListSize = _authorList.size();
    	
    	//Start writing poemsList and authorList to DB_SQL__________________________________
    	_myApp.dbHandler.deleteAllRecords();
		// Every row is deleted before the transaction opens. The inserts that follow all commit
		// together in writeOpenedDB_close.
		_myApp.dbHandler.writeOpenDB();
		
		for (int i = 0; i < poemListSize; i++)
    	{
			_myApp.dbHandler.writeOpenedDB_addPoem(_poemList.get(i));
			this.publishProgress(i);
    	}
		
		// The author inserts publish no progress, so the dialog stays at the last poem count
		// meanwhile.
		for (int i = 0; i < authorsListSize; i++)
    	{
			_myApp.dbHandler.writeOpenedDB_addAuthor(_authorList.get(i));
    	} 
        _myApp.dbHandler.writeOpenedDB_close();

        return true;
    }
    
    @Override
    protected void onPostExecute(Boolean result) 
    {
        // Runs on the UI thread after doInBackground; the dialog is dismissed before the callback
        // gets the poem and author counts.
        this.progressDialog.dismiss();
        _callBack.OnDBSqlWriteFinished(result, _poemList.size(), _authorList.size());
    }
}
