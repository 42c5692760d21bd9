/*
 * Turns authors CSV text held in memory into AuthorObjClass objects. The constructor keeps the
 * text, and parseFileContent picks the separator from the first line, reads every row after the
 * header with opencsv and appends one author per usable row. getAllAuthors returns that list,
 * which stays empty until parseFileContent has run.
 */
package ro.quasarex.PoeziiRomanesti;

import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class ProcessDBAuthorsCsvFile {
	
	/**
	 * Only parseFileContent adds to it and nothing clears it, so a second call adds every author
	 * again.
	 */
	private   List<AuthorObjClass> _authorList = new ArrayList<AuthorObjClass>();
	private   String               _dbFileContent;
	private   final static String TAG = "PoeziiRomanesti";
	
	public ProcessDBAuthorsCsvFile (String dbFileContent) {
		_dbFileContent = dbFileContent;
	}
	
	 public void parseFileContent () {

		char separator = ',';							// separator for CSV
		char quotechar = '"';
		Boolean skipHeaderLine = true;

									// Detect the separator from the first line

		String headerLine = _dbFileContent.split("[\r\n]+")[0];
		// A comma wins when the header holds both characters, and with neither the comma default
		// is kept. Text starting with a line break gives an empty first element, which takes the
		// warning branch.
		if (headerLine.indexOf(',') >= 0)
			separator = ',';
		else if (headerLine.indexOf(';') >= 0)
			separator = ';';
		else
			Log.w(TAG, "*** Could not detect the separator of CSV file !");
		
		StringReader strReader = new StringReader(_dbFileContent);
		// The last argument is the count of leading lines to skip, so the header row never reaches
		// the loop.
		CSVReader reader = new CSVReader (strReader, separator, quotechar, skipHeaderLine ? 1 : 0);
		
		 try {		 
				List<String[]> myEntries = reader.readAll();
				
				// Each row needs at least six fields. A shorter row, such as a blank line, is
				// skipped.
				for (String[] row : myEntries) {
					if (row.length < 6)
						continue;
					// Columns are read by position, and fields after the sixth are ignored.
					String authorKey	           = row[0];
					String authorFirstName		   = row[1];
					String authorLastName		   = row[2];
					String authorBirthDate		   = row[3];
					String authorDeathDate		   = row[4];
					String authorPhotoFilePath     = row[5];
					
					AuthorObjClass authorObj = new AuthorObjClass();
					authorObj.setKey(authorKey);
					authorObj.setFirstName(authorFirstName);
					authorObj.setLastName(authorLastName);
					authorObj.setBirthDate(authorBirthDate);
					authorObj.setDeathDate(authorDeathDate);
					authorObj.setImageFileName(authorPhotoFilePath);
					_authorList.add(authorObj);
				}
				
				 reader.close ();
				 
	 } catch (IOException e) {
		 e.printStackTrace();
		 Log.w (TAG, "*** IO Exception when parsing authors CSV content");
	 }		   
	}

	 public List<AuthorObjClass> getAllAuthors () {
		 // Returns the list itself, so changes made by the caller show here too.
		 return _authorList;
	 }
	
}
