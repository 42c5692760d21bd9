/*
 * Downloads a small text file (Status.inf in the logs) from the given URL while an indeterminate
 * dialog that cannot be cancelled is shown. It uses a 5 s connect timeout and a 10 s read timeout.
 * It passes the content, with every line ending in "\n", to the callback, or "" on any error, so
 * the callback cannot tell an empty file from a failure.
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

public class URLGetStatusFile extends AsyncTask<String, Void, String> {

	private static final String TAG = "PoeziiRomanesti";

	private FragmentActivity_Main mainActivityObj  = null;
	private ProgressDialog connectionProgressDialog;
	private Interface_OnStatusFileReceived _callBack;


	public URLGetStatusFile(FragmentActivity_Main activity, Interface_OnStatusFileReceived callBack)
	{
		this.mainActivityObj = activity;
		this._callBack = callBack;
	}

	@Override
	protected void onPreExecute() {
		connectionProgressDialog = new ProgressDialog(this.mainActivityObj);
		connectionProgressDialog.setMessage("Verificare actualizare pe internet ...");
		connectionProgressDialog.setIndeterminate(true);
		connectionProgressDialog.setCancelable(false);
		connectionProgressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
	}

	@Override
	protected String doInBackground(String... params) {
		
		String urlSource = params[0];
		
		String stringText = "";
		try {
			URL textUrl = new URL(urlSource);
			URLConnection connection = textUrl.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.connect();
			
			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));	        
	        StringBuilder strTotal = new StringBuilder();	        
	        String strBufferLine;	        
	        while ((strBufferLine = bufferReader.readLine()) != null) {
	        	// Every line, the last one included, gets "\n"; for example, "a\r\nb" becomes
	        	// "a\nb\n".
	        	strTotal.append(strBufferLine + "\n");
	        }
	        bufferReader.close();					
			stringText = strTotal.toString();			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.w(TAG, "*** MalformedURLException when reading Status.inf" + e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.w(TAG, "*** IOException when reading Status.inf" + e.toString());
		}
		return stringText;
	}

	@Override
	protected void onPostExecute(String result) {

		try {
			connectionProgressDialog.dismiss();
		} catch (Exception e) {
		}
	    
		// Runs on the UI thread after the dialog is gone.
		_callBack.OnStatusFileReceived(result);
	}

}
