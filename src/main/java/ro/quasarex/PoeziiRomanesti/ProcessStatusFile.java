/*
 * Parses a status text of key=value lines into a map and offers typed getters over it for a
 * date/time, a message, a force flag, a total and a version code threshold. parseFileContent must
 * run first. Before that, every getter sees an empty map and returns null, false or 0.
 */
package ro.quasarex.PoeziiRomanesti;

import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ProcessStatusFile {

	private   final static String            TAG                              = "PoeziiRomanesti";
	private   String 			             _fileContent;
	/**
	 * Keys and values are stored untrimmed, and a later line with the same key replaces the
	 * earlier value.
	 */
	private   HashMap<String,String>         _fileContentHashMap = new HashMap<String,String>();
	private   final static String            KEY_DATE_TIME                    = "data_ora";
	private   final static String            KEY_MESSAGE                      = "mesaj";
	private   final static String            KEY_FORCE                        = "force";
	private   final static String            KEY_TOTAL                        = "total";
    private   final static String            KEY_FORCE_APP_UPDATE             = "force_app_update_before_version_code";

	
	
	public ProcessStatusFile (String fileContent) {
		_fileContent = fileContent;
		
	}
	
	public void parseFileContent () {
		String[] linesArr = _fileContent.split("[\r\n]+");
		
		for (int i = 0; i < linesArr.length ; i++) {
			
			// Only the text between the first and second '=' becomes the value, so "mesaj=a=b"
			// stores "a". A line without '=', or with an empty value such as "total=", splits into
			// one element and is skipped.
			String[] keyValArr = linesArr[i].split("=");
			if (keyValArr.length >= 2) {
				String strKey = keyValArr[0];
				String strVal = keyValArr[1];
				_fileContentHashMap.put(strKey, strVal);
			}	
		}
		

	}
	
	
	public Date getDate () {
		String date_time = _fileContentHashMap.get(KEY_DATE_TIME);
		if (date_time != null && !date_time.equals("")) {
			UtilsClass ut = new UtilsClass();
			return ut.convertStringToDate(date_time);
		} else {
			Log.w(TAG, "*** No KEY_DATE_TIME in StatusFile");
			return null;
		}
	}
	
	public String getMessage () {
		return _fileContentHashMap.get(KEY_MESSAGE);
	}
	
	public boolean getForce () {
		//force este true daca conditiile sunt: 1. Status.inf are atributul "force = true"	
												
		String strForce = _fileContentHashMap.get(KEY_FORCE);
		if (strForce != null) {
			// Case is ignored, so "true" and "True" both give true, and any other value gives
			// false.
			if (strForce.toUpperCase(Locale.getDefault()).equals("TRUE")) {
				return true;
			}
			else return false;
		} else {
			Log.w(TAG, "*** Status.inf -> force attribute is NULL !!");
			return false;
		}
	}

	public int getTotal () {
		int result = 0;
		String strTotal = _fileContentHashMap.get(KEY_TOTAL);
		if (strTotal != null && strTotal.length() > 0) {
			// parseInt throws an uncaught NumberFormatException for non-numeric text, and zero or
			// a negative number returns 0.
			result = Integer.parseInt(strTotal);
			if (result > 0) return result;
		} else {
			Log.w(TAG, "*** Status.inf -> total attribute is NULL !!");
			return 0;
		}
		return 0;
	}

    public int getForceAppUpdateBeforeVersionCode () {
        int result = 0;

        String strForceAppUpdate = _fileContentHashMap.get(KEY_FORCE_APP_UPDATE);
        if (strForceAppUpdate != null && strForceAppUpdate.length() > 0) {
            // Same rules as getTotal: "12" returns 12, while "-1" or a missing key returns 0.
            result = Integer.parseInt(strForceAppUpdate);
            if (result > 0) return result;
        } else {
            Log.w(TAG, "*** Status.inf -> KEY_FORCE_APP_UPDATE attribute is NULL !!");
            return 0;
        }
        return 0;
    }

}
