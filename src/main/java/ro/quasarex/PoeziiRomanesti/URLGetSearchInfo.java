/*
 * Sends a GET through Apache HttpClient to the full URL given as the first parameter while an
 * indeterminate dialog that cannot be cancelled is shown. The whole body, with each line ending in
 * "\n", goes to the callback, or "" on failure. The search fragment is used only to reach its
 * activity for the dialog. No timeouts are set and no progress is published.
 */
package ro.quasarex.PoeziiRomanesti;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class URLGetSearchInfo extends AsyncTask<String, Void, String> 
{

	private static final String TAG = "PoeziiRomanesti";

	private FragmentActivity_Main mainActivityObj  = null;
	/**
	 * Read only in the constructor.
	 */
	private FragmentClass_Content_Search searchFragmentObj;

	ProgressDialog connectionProgressDialog;

	private Interface_OnSearchContentReceived _callBack;


	public URLGetSearchInfo(FragmentClass_Content_Search searchFragment, Interface_OnSearchContentReceived callBack)
	{
		this.searchFragmentObj = searchFragment;
		this._callBack = callBack;
		this.mainActivityObj = (FragmentActivity_Main)searchFragmentObj.getActivity();
	}

	@Override
	protected void onPreExecute() {
		connectionProgressDialog = new ProgressDialog(this.mainActivityObj);
		connectionProgressDialog.setMessage("Se asteapta rezultatul cautarii de pe internet ...");
		connectionProgressDialog.setIndeterminate(true);
		connectionProgressDialog.setCancelable(false);
		connectionProgressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Void... values) {}

	@Override
	protected String doInBackground(String... params) {
		
		String urlSource = params[0];
		String strResultContent = "";
		
		try {
			HttpClient httpClient = new DefaultHttpClient();
			// The body is read whatever the HTTP status, so a server error page reaches the
			// callback as text.
			HttpResponse response = httpClient.execute(new HttpGet(urlSource));
			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	        StringBuilder strTotal = new StringBuilder();	        
	        String strBufferLine;	        
	        while ((strBufferLine = bufferReader.readLine()) != null) {
	        	strTotal.append(strBufferLine + "\n");
	        }
	        bufferReader.close();
	        // Releases the client's connections; reached only if reading completed without an
	        // exception.
	        httpClient.getConnectionManager().shutdown();
			strResultContent = strTotal.toString();
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.w(TAG, "*** MalformedURLException when reading searchPoem.php result" + e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.w(TAG, "*** IOException when reading searchPoem.php result" + e.toString());
		}
		
		return strResultContent;
	}

	@Override
	protected void onPostExecute(String result) 
	{
		// Errors from dismissing are ignored so the callback still runs.
		try {connectionProgressDialog.dismiss();} catch (Exception e) {}
	    
		_callBack.OnSearchContentReceived(result);
	}
	
	
}
