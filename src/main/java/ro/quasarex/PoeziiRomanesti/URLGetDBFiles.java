/*
 * Downloads two CSV files, poems then authors, from the base URL given as the first execute
 * parameter, and shows a horizontal progress dialog that cannot be cancelled. onPreExecute builds
 * the dialog and clears both result strings. doInBackground opens both connections before reading
 * either one, so their lengths can be summed into totalFilesSize, and then reads each file line by
 * line while publishing a running character count. onPostExecute dismisses the dialog and passes
 * both strings to the callback; each string is either the whole file or empty, because it is
 * assigned only after its read loop finishes.
 */
package ro.quasarex.PoeziiRomanesti;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class URLGetDBFiles extends AsyncTask<String, Integer, Boolean> {

	private static final String TAG = "PoeziiRomanesti";

	private String strResultDBPoems, strResultDBAuthors;
	private FragmentActivity_Main mainActivityObj  = null;
	ProgressDialog connectionProgressDialog;
	private Interface_OnDBFilesReceived _callBack;
	/**
	 * Written in doInBackground and read in onProgressUpdate, so it stays 0 until both connections
	 * are open.
	 */
	private int totalFilesSize = 0;


	public URLGetDBFiles(FragmentActivity_Main activity, Interface_OnDBFilesReceived callBack)
	{
		this.mainActivityObj = activity;
		this._callBack = callBack;
	}

	@Override
	protected void onPreExecute() {
		connectionProgressDialog = new ProgressDialog(this.mainActivityObj);
		connectionProgressDialog.setMessage("Descarcare actualizare de pe internet ...");
		connectionProgressDialog.setIndeterminate(false);
		connectionProgressDialog.setCancelable(false);
		connectionProgressDialog.setMax(100);
		connectionProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		connectionProgressDialog.show();
        
        strResultDBPoems = "";
        strResultDBAuthors = "";
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		int charsRead = progress[0];
		
		// A total is known only when the server sent the lengths, so without one neither size nor
		// progress is shown.
		if (totalFilesSize > 0)
		{
			String strTotal, strCurrent;
			
			// The test is strictly greater, so exactly 1024 shows "1024B", while 2048 shows "2KB"
			// through integer division.
			if (totalFilesSize > 1024)
				strTotal = String.valueOf(totalFilesSize / 1024) + "KB";
			else 
				strTotal = String.valueOf(totalFilesSize) + "B";
			
			if (charsRead > 1024)
				strCurrent = String.valueOf(charsRead / 1024) + "KB";
			else 
				strCurrent = String.valueOf(charsRead) + "B";
			
			connectionProgressDialog.setMessage("Descarcare actualizare de pe internet ...\n" + strCurrent + "/" + strTotal);

			// Example: 5120 characters read of a 20480 total gives 5120*100/20480 = 25 percent.
			connectionProgressDialog.setProgress((charsRead * 100) / totalFilesSize);
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		
		String mainUrl = params[0];
		Boolean retVal = true;
		
		try {
			URL urlDBPoems   = new URL(mainUrl + "DB_poems.csv");
			URL urlDBAuthors = new URL(mainUrl + "DB_authors.csv");
			
			URLConnection connectionPoems = urlDBPoems.openConnection();
			URLConnection connectionAuthors = urlDBAuthors.openConnection();
			
			connectionPoems.setConnectTimeout(3000);
			connectionPoems.setReadTimeout(10000);
			connectionPoems.connect();
			
			connectionAuthors.setConnectTimeout(3000);
			connectionAuthors.setReadTimeout(10000);
			connectionAuthors.connect();
			
			// getContentLength gives -1 for a missing length, which lowers this sum.
			totalFilesSize = connectionPoems.getContentLength() + connectionAuthors.getContentLength();
			int totalCharsRead = 0;
			
			BufferedReader bufferReaderPoems = new BufferedReader(new InputStreamReader(connectionPoems.getInputStream()));
			StringBuilder poemsBuilder = new StringBuilder();	        
	        String line;	        
	        while ((line = bufferReaderPoems.readLine()) != null) {
	        	poemsBuilder.append(line + "\n");
	        	// readLine strips the line terminator, so the count leaves out line breaks even
	        	// though they are appended to the builder.
	        	totalCharsRead += line.length();
				publishProgress(totalCharsRead);
	        }
	        bufferReaderPoems.close();					
			strResultDBPoems = poemsBuilder.toString();
	
			BufferedReader bufferReaderAuthors = new BufferedReader(new InputStreamReader(connectionAuthors.getInputStream()));
			StringBuilder authorsBuilder = new StringBuilder();	        
	        while ((line = bufferReaderAuthors.readLine()) != null) {
	        	authorsBuilder.append(line + "\n");
	        	totalCharsRead += line.length();
				publishProgress(totalCharsRead);
	        }
	        bufferReaderAuthors.close();					
			strResultDBAuthors = authorsBuilder.toString();
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.w(TAG, "*** MalformedURLException when reading DB_*.csv: " + e.toString());
			retVal = false;
		} catch (IOException e) {
			e.printStackTrace();
			Log.w(TAG, "*** IOException when reading DB_*.csv: " + e.toString());
			retVal = false;
		}
		
		return retVal;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		
		try {
			connectionProgressDialog.dismiss();
		} catch (Exception e) {
			Log.w(TAG, "*** Excepption when closing progressbar !");
		}

		// Called whether or not the download succeeded.
		_callBack.OnDBFilesReceived(strResultDBPoems, strResultDBAuthors);
	}

}
