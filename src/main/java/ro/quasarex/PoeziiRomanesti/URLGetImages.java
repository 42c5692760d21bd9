/*
 * Downloads the author photos named in the given list into the app-private "PozeAutori" directory,
 * fetching the density variant or variants that match the screen. Each request URL is the prefix
 * plus density plus "_" plus name, and the file is saved under that same name. Progress reports
 * the attempt index, the bytes read so far and the content length to a dialog the user can cancel.
 * Cancelling stops later requests through the isShowing check but does not stop the current one. A
 * failed file is logged and the loop goes on, and the callback always receives 0.
 */
package ro.quasarex.PoeziiRomanesti;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class URLGetImages extends AsyncTask<String, Integer, Integer> {

	private static final String TAG = "PoeziiRomanesti";

	private FragmentActivity_Main mainActivityObj = null;
	private MyApplicationClass myApp = null;

	ProgressDialog connectionProgressDialog;
	private Interface_OnGetImagesFinished _callBack;
	/**
	 * Its size is the divisor in onProgressUpdate; an empty list publishes nothing, so no division
	 * by zero occurs.
	 */
	private List<String> _imagesName;

	public URLGetImages(FragmentActivity_Main activity, Interface_OnGetImagesFinished callBack, List<String> imagesName)
	{
		this.mainActivityObj = activity;
		this._callBack = callBack;
		this._imagesName = imagesName;
        this.myApp = (MyApplicationClass) mainActivityObj.getApplication();
	}

	@Override
	protected void onPreExecute() {
		connectionProgressDialog = new ProgressDialog(this.mainActivityObj);
		connectionProgressDialog.setMessage("Descarcare poze autori ...");
		connectionProgressDialog.setIndeterminate(false);
		connectionProgressDialog.setCancelable(true);
		connectionProgressDialog.setMax(100);
		connectionProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		connectionProgressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		int photoIndex = progress[0];
		int nrOfPhotos = this._imagesName.size();
		int fileSize = progress[1];
		int totalFileSize = progress[2];

	    // The index counts image-density attempts; with one density and 3 images, the second file
	    // gives 2*100/3 = 66.
	    connectionProgressDialog.setProgress((photoIndex * 100) / nrOfPhotos);
		
	    // Byte counts are divided by 1024.0, so 1536 bytes shows as 1.5KB.
	    String message = String.format(Locale.getDefault(), "Descarcare poze pt. %d autori:\nPoza %d : %.1fKB / %.1fKB", 
	    								nrOfPhotos, photoIndex, fileSize/1024.0, totalFileSize/1024.0);
	    connectionProgressDialog.setMessage(message);
	}

	@Override
	protected Integer doInBackground(String... params) {
		
		String urlImgagesPath = params[0];
		Context context = mainActivityObj.getApplicationContext();		
		File imagesDir = context.getDir("PozeAutori", Context.MODE_PRIVATE);
		InputStream inputStream;
		
		List<String> densityList = new ArrayList<String>();
		// Each density fetches its own variant, the one UtilsClass.getBitmapByPhotoFileName reads:
		// 3.0 and above xxhdpi, 2.0 xhdpi, 1.5 hdpi, 1.0 mdpi, 0.75 ldpi; anything lower tries all
		// five variants.
		float density = myApp.getApplicationContext().getResources().getDisplayMetrics().density;

		if (density >= 3.0) {
			densityList.add("xxhdpi");
		} else if (density >= 2.0) {
			densityList.add("xhdpi");
		} else if (density >= 1.5) {
			densityList.add("hdpi");
		} else if (density >= 1.0) {
			densityList.add("mdpi");
		} else if (density >= 0.75) {
			densityList.add("ldpi");
		} else {
			densityList.add("ldpi");
			densityList.add("mdpi");
			densityList.add("hdpi");
			densityList.add("xhdpi");
			densityList.add("xxhdpi");
		}
		
		int index = 0;
		for (String imgName: this._imagesName)
		{
			for (String densityName: densityList) 
			{
				String fullImageName = densityName + "_" + imgName;
				
				// stop downloading once the user has cancelled the dialog
				if (connectionProgressDialog.isShowing()) 
				{
					// Incremented before the request, so a failed download still advances the
					// count.
					index++;
					try {
						HttpURLConnection conn = (HttpURLConnection)new URL(urlImgagesPath + fullImageName).openConnection();
						conn.setRequestMethod("GET");
						conn.setDoInput(true);
						conn.connect();
						inputStream = conn.getInputStream();
						
						byte[] buffer = new byte[1024];
						File file = new File(imagesDir, fullImageName);
						// FileOutputStream replaces any earlier file with this name.
						FileOutputStream fos = new FileOutputStream(file);

						int len = 0;
					    int totalRead = 0;
					    int totalFileSize = conn.getContentLength();
					    
						// read returns -1 at end of stream, which ends the loop.
						while ((len = inputStream.read(buffer, 0, buffer.length)) > 0) 
						{
				            fos.write(buffer, 0, len);
				            totalRead += len;
				            publishProgress(index, totalRead, totalFileSize);
				        }
	        
			        	fos.close();
			        	inputStream.close();
			        	conn.disconnect();
					}
					catch (FileNotFoundException e) {
						Log.w(TAG, "*** FileNotFoundException when reading png file:" + e.toString());
						e.printStackTrace();
					}
					catch (IOException e) {
						Log.w(TAG, "*** IOException when reading png file:" + e.toString());
						e.printStackTrace();
					}
	        	}
			}
		}
		
		return 0;
	}

	@Override
	protected void onPostExecute(Integer nrOfImagesDownloaded) {
		try {
			connectionProgressDialog.dismiss();
		} catch (Exception e) {
			Log.w(TAG, "***> Excepption when closing progressbar !");
		}
	    
		_callBack.OnGetImagesFinished(nrOfImagesDownloaded);
	}

}
