/*
 * Fetches one poem's text from the server's readPoem.php using the key set through setPoemKey, and
 * shows a dialog that cannot be cancelled with the size read so far. setPoemKey must be called
 * before execute, because doInBackground builds the URL from _poemKey and ignores the execute
 * parameters; the base URL comes from the activity. The text, or "" on error, goes to the
 * fragment's onPoemFileContentReceived.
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

public class URLGetPoemFile extends AsyncTask<String, Integer, String> 
{

	private static final String TAG = "PoeziiRomanesti";

	private FragmentActivity_Main mainActivityObj = null;
	private FragmentClass_Content_Read readFragmentObj = null;

	private String _poemKey;

	ProgressDialog connectionProgressDialog;


	public URLGetPoemFile(FragmentClass_Content_Read readFragment)
	{
		this.readFragmentObj = readFragment;
		// Taken once from the fragment, so the fragment must already be attached to a
		// FragmentActivity_Main.
		this.mainActivityObj = (FragmentActivity_Main)readFragment.getActivity();
	}

	@Override
	protected void onPreExecute() {
		connectionProgressDialog = new ProgressDialog(this.mainActivityObj);
		connectionProgressDialog.setMessage("Descarcare continut poezie de pe internet ...\n");
		connectionProgressDialog.setIndeterminate(false);
		connectionProgressDialog.setCancelable(false);
		connectionProgressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		int charsRead = progress[0];
		String strProgress;
		
		// Example: 3000 characters shows "2KB" through integer division.
		if (charsRead > 1024)
			strProgress = String.valueOf(charsRead / 1024) + "KB";
		else 
			strProgress = String.valueOf(charsRead) + "B";
			
		connectionProgressDialog.setMessage("Descarcare continut poezie de pe internet ...\n" + strProgress);			
	}

	@Override
	protected String doInBackground(String... params) {
		
		// The key is appended as-is; a key "abc" gives mainUrl +
		// "readPoem.php?warn=false&poem_key=abc", and a null key becomes the text "null".
		String urlSource = mainActivityObj.getMainUrl() + "readPoem.php?warn=false&poem_key=" + _poemKey;
		
		String stringText = "";
		try {
			URL textUrl = new URL(urlSource);
			URLConnection connection = textUrl.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.connect();

			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			// Shows "0B" as soon as the stream is open, before any line arrives.
			publishProgress(0);
	        StringBuilder strTotal = new StringBuilder();	        
	        String strBufferLine;	        
	        while ((strBufferLine = bufferReader.readLine()) != null) {
	        	strTotal.append(strBufferLine + "\n");
				// Unlike the DB download, this count includes the appended newlines.
				publishProgress(strTotal.length());
	        }
	        bufferReader.close();
			stringText = strTotal.toString();			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.w(TAG, "*** MalformedURLException when reading Poem file" + e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.w(TAG, "*** IOException when reading Poem file" + e.toString());
		}
		return stringText;
	}

	@Override
	protected void onPostExecute(String result) 
	{
		try 
		{
			connectionProgressDialog.dismiss();
		} 
		catch (Exception e) 
		{
			Log.w(TAG, "Exception when trying to close the progress dialog on poem read !");
		}
		
		readFragmentObj.onPoemFileContentReceived(result);
	}

	public void setPoemKey(String poemKey)
	{
		this._poemKey = poemKey;
	}
	
}
