/*
 * Turns a search result text into poems from the local library. parseFileContent drops blank lines
 * and lines whose first non-space character is '#', reads the first remaining line as a count and
 * checks it against the lines left. Each of those lines is looked up as a poem key in the main
 * activity's database. Problems are logged and shown as message boxes rather than thrown, and
 * getPoems returns the poems found.
 */
package ro.quasarex.PoeziiRomanesti;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ProcessSearchResult {

	private final static String TAG = "PoeziiRomanesti";
	private List<PoemObjClass> _poemObjList;
	private String _searchResult;
	private FragmentActivity_Main mainActivityObj = null;

	public ProcessSearchResult(FragmentActivity_Main mainActivityObj,
			String searchResult) {
		_searchResult = searchResult;
		_poemObjList = new ArrayList<PoemObjClass>();
		this.mainActivityObj = mainActivityObj;
	}

	public void parseFileContent() {

		String[] originalContentArr = _searchResult.split("[\r\n]+");

		// Filter out blank and comment lines
		List<String> contentWithoutComments = new ArrayList<String>();
		UtilsClass ut = new UtilsClass();
		for (int i = 0; i < originalContentArr.length; i++) {
			String line = originalContentArr[i];
			// Lines are trimmed only for this test, so the stored count and keys keep any
			// surrounding spaces.
			if (line.trim().length() > 0 && line.trim().charAt(0) != '#') {
				contentWithoutComments.add(line);
			}
		}

		if (contentWithoutComments.size() >= 1) {
			String strNrOfPoems = contentWithoutComments.get(0);
			contentWithoutComments.remove(0);
			// Integer.valueOf throws NumberFormatException for text that is not a plain integer,
			// and this method does not catch it.
			int nrOfPoems = Integer.valueOf(strNrOfPoems);

			// A count of 0 leaves the list empty and shows no message.
			if (nrOfPoems != 0) { // ->> Only if nr of poems is not 0 we continue
									// to parse
				if (contentWithoutComments.size() == nrOfPoems) {

					for (String strPoemKey : contentWithoutComments) {
						PoemObjClass foundPoemObj = mainActivityObj.getDB()
								.getPoemByPoemKey(strPoemKey);
						// A key with no match is skipped, and the loop goes on, so one box appears
						// for each missing key.
						if (foundPoemObj != null)
							_poemObjList.add(foundPoemObj);
						else {
							Log.w(TAG,
									"*** The search result contains a poemKey which is NOT found in local library !!! ->"
											+ strPoemKey);
							ut.messageBox_info(
									mainActivityObj,
									"Eroare... (#501)",
									"S-a gasit o poezie ce nu exista in lista locala de poezii. Va rog actualizati baza de date si reincercati !");
						}
					}

				} else {
					Log.w(TAG,
							"*** The search result is unconsistent !");
					Log.w(TAG,
							"*** It is written in result:"
									+ nrOfPoems
									+ "poems but in total (including the nrOfPoems line) we have:"
									+ contentWithoutComments.size()
									+ " items in array !!!");
					ut.messageBox_info(
							mainActivityObj,
							"Eroare... (#502)",
							"Rezultatul cautarii este problematic. Va rog contactacti autorul specificand termenii cautarii.");
				}
			}
		} else {
			Log.w(TAG,
					"*** Error, Search Result is empty after removing comments !");
			ut.messageBox_info(
					mainActivityObj,
					"Eroare... (#503)",
					"Rezultatul cautarii este problematic. Va rog contactacti autorul specificand termenii cautarii.");
		}
	}

	public List<PoemObjClass> getPoems() {
		return _poemObjList;
	}

}
