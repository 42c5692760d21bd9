/*
 * Reads poems CSV text into PoemObjClass objects. The constructor keeps the text, and
 * parseFileContent detects the separator from the header line, skips that header and appends one
 * poem per row of at least five fields. getAllPoems returns the gathered list, which is empty
 * before parsing.
 */
package ro.quasarex.PoeziiRomanesti;

import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class ProcessDBPoemsCsvFile {

	private final static String TAG = "PoeziiRomanesti";
	/**
	 * Nothing clears it, so calling parseFileContent twice holds every poem twice.
	 */
	private List<PoemObjClass> _poemList = new ArrayList<PoemObjClass>();
	private String _dbFileContent;

	public ProcessDBPoemsCsvFile(String dbFileContent) {
		_dbFileContent = dbFileContent;
	}

	public void parseFileContent() {

		char separator = ',';
		char quotechar = '"';
		Boolean skipHeaderLine = true;

		// Detect the separator from the first line

		String headerLine = _dbFileContent.split("[\r\n]+")[0];
		// The checks run in this order, so a header with both characters gives a comma, and a
		// header with neither keeps the comma default after the warning.
		if (headerLine.indexOf(',') >= 0)
			separator = ',';
		else if (headerLine.indexOf(';') >= 0)
			separator = ';';
		else
			Log.w(TAG, "*** Could not detect the separator of CSV file !");

		StringReader strReader = new StringReader(_dbFileContent);
		CSVReader reader = new CSVReader(strReader, separator, quotechar,
				skipHeaderLine ? 1 : 0);

		try {
			List<String[]> myEntries = reader.readAll();

			// Each row needs at least five fields, and a shorter row, such as a blank line, is
			// skipped. The header row is already skipped by the reader.
			for (String[] row : myEntries) {
				if (row.length < 5)
					continue;
				// Fields are taken by position, and a sixth or later field is ignored.
				String poemKey = row[0];
				String poemTitle = row[1];
				String poemAuthorKey = row[2];
				String poemTranslatorKey = row[3];
				String poemUrlFilePath = row[4];

				PoemObjClass poemObj = new PoemObjClass();
				poemObj.setPoemKey(poemKey);
				poemObj.setTitle(poemTitle);
				poemObj.setAuthorKey(poemAuthorKey);
				poemObj.setTranslatorKey(poemTranslatorKey);
				poemObj.setUrlFilePath(poemUrlFilePath);

				_poemList.add(poemObj);
			}

			reader.close();

		} catch (IOException e) {
			e.printStackTrace();
			Log.w(TAG, "*** IO Exception when parsing poems CSV content");
		}
	}

	public List<PoemObjClass> getAllPoems() {
		// The caller gets the same list object, not a copy.
		return _poemList;
	}

}
