/*
 * Keeps a local SQLite copy of poem and author records in two tables and reads them back as object
 * lists. Writes follow a fixed sequence. writeOpenDB opens the database into the shared dbForWrite
 * handle and starts a transaction, the add methods insert through that handle, and
 * writeOpenedDB_close commits and closes it. The add methods therefore need writeOpenDB to have
 * run first. Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade, which wipes both
 * tables and sets a flag that callers read with wasDbUpdated and clear with
 * wasDbUpdated_Processed.
 */
package ro.quasarex.PoeziiRomanesti;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBHandlerClass extends SQLiteOpenHelper {
 
    // All Static variables
    private static final int DATABASE_VERSION = 2;
    /**
     * SQLiteOpenHelper uses this name for the database file it opens or creates.
     */
    private static final String DATABASE_NAME = "poemsManager";
 
    // Poems table name
    private static final String TABLE_POEMS = "poems";
    // Authors table name
    private static final String TABLE_AUTHORS = "authors";
    
    // Poems Table columns names
    private static final String KEY_POEM_ID = "poem_id";
    private static final String KEY_POEM_KEY = "poem_key";
    private static final String KEY_POEM_TITLE = "poem_title";
    private static final String KEY_POEM_AUTHOR_KEY = "poem_author_key";
    private static final String KEY_POEM_TRANSLATOR_KEY = "poem_translator_key";
    private static final String KEY_POEM_FILE_PATH = "poem_file_path";
 
    // Authors Table Columns names
    private static final String KEY_AUTHOR_ID = "author_id";
    private static final String KEY_AUTHOR_KEY = "author_key";
    private static final String KEY_AUTHOR_FIRST_NAME = "author_first_name";
    private static final String KEY_AUTHOR_LAST_NAME = "author_last_name";
    private static final String KEY_AUTHOR_BIRTH_DATE = "author_birth_date";
    private static final String KEY_AUTHOR_DEATH_DATE = "author_death_date";
    private static final String KEY_AUTHOR_PHOTO_PATH = "author_photo_path";
    
    /**
     * Stored from the constructor; nothing in this class reads it afterwards.
     */
    Context appContext = null;
	SQLiteDatabase dbForWrite;
	private boolean _dbWasUpdated;
 
    public DBHandlerClass(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        appContext = context;
        this._dbWasUpdated = false;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here fixes the cursor indexes used by getAllPoems and getAllAuthors.
        // Index 0 is the autoincrement id, followed by the text columns in the order listed.
        String CREATE_POEMS_TABLE = "CREATE TABLE " + TABLE_POEMS + "("
                + KEY_POEM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_POEM_KEY + " TEXT, "
                + KEY_POEM_TITLE + " TEXT, " + KEY_POEM_AUTHOR_KEY + " TEXT, "
                + KEY_POEM_TRANSLATOR_KEY + " TEXT, " + KEY_POEM_FILE_PATH + " TEXT" + ")";
        db.execSQL(CREATE_POEMS_TABLE);
        
        String CREATE_AUTHORS_TABLE = "CREATE TABLE " + TABLE_AUTHORS + "("
                + KEY_AUTHOR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_AUTHOR_KEY + " TEXT, "
                + KEY_AUTHOR_FIRST_NAME + " TEXT, "+ KEY_AUTHOR_LAST_NAME + " TEXT, "
                + KEY_AUTHOR_BIRTH_DATE + " TEXT, " + KEY_AUTHOR_DEATH_DATE + " TEXT, "
                + KEY_AUTHOR_PHOTO_PATH + " TEXT" + ")";
        db.execSQL(CREATE_AUTHORS_TABLE);
    }

    /**
     * SQLiteOpenHelper runs this inside the first getWritableDatabase or getReadableDatabase call
     * when the stored version is lower. It discards every stored row whatever the old and new
     * versions are, and rebuilds empty tables. The flag lets the app notice that the local copy is
     * now empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {        
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_POEMS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_AUTHORS);
 
        // Create tables again
        onCreate(db);
        
        this._dbWasUpdated = true;
    }
    
//-----Write Open DB-----------------------------------------
    public boolean writeOpenDB()
    {
    	// The handle is kept in a field so the add and close methods work on the same connection
    	// and transaction.
    	dbForWrite = this.getWritableDatabase();
    	dbForWrite.beginTransaction();
    	return dbForWrite.isOpen();
    }
    
    public void writeOpenedDB_addPoem(PoemObjClass poemObj)
    {
    	// Only the five text fields are stored; the id comes from AUTOINCREMENT.
    	ContentValues values = new ContentValues();
        values.put(KEY_POEM_KEY, poemObj.getPoemKey());
        values.put(KEY_POEM_TITLE, poemObj.getTitle());
        values.put(KEY_POEM_AUTHOR_KEY, poemObj.getAuthorKey());
        values.put(KEY_POEM_TRANSLATOR_KEY, poemObj.getTranslatorKey());
        values.put(KEY_POEM_FILE_PATH, poemObj.getUrlFilePath());
        dbForWrite.insert(TABLE_POEMS, null, values);
    }
    
    public void writeOpenedDB_addAuthor(AuthorObjClass authorObj)
    {
    	// The poem count is not stored, so authors read back by getAllAuthors keep the default
    	// count of 0.
    	ContentValues values = new ContentValues();
        values.put(KEY_AUTHOR_KEY, authorObj.getKey());
        values.put(KEY_AUTHOR_FIRST_NAME, authorObj.getFirstName());
        values.put(KEY_AUTHOR_LAST_NAME, authorObj.getLastName());
        values.put(KEY_AUTHOR_BIRTH_DATE, authorObj.getBirthDate());
        values.put(KEY_AUTHOR_DEATH_DATE, authorObj.getDeathDate());
        values.put(KEY_AUTHOR_PHOTO_PATH, authorObj.getImageFileName());
        dbForWrite.insert(TABLE_AUTHORS, null, values);
    }
    
    public void writeOpenedDB_close()
    {
    	// Marking success before endTransaction makes every insert since writeOpenDB commit
    	// together; close then releases the shared handle.
    	dbForWrite.setTransactionSuccessful();
    	dbForWrite.endTransaction();
    	dbForWrite.close();
    }
 
    
    

//-----Read DB-----------------------------------------------
    // Getting All poems
    public List<PoemObjClass> getAllPoems() 
    {
        List<PoemObjClass> poemList = new ArrayList<PoemObjClass>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_POEMS;
 
        SQLiteDatabase db = this.getReadableDatabase();
        // An empty table makes moveToFirst return false, and the method returns an empty list.
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
            	PoemObjClass poemObj = new PoemObjClass();
            	// Indexes follow the column order from onCreate, starting at 1 to skip the id
            	// column.
            	poemObj.setPoemKey(cursor.getString(1));
            	poemObj.setTitle(cursor.getString(2));
            	poemObj.setAuthorKey(cursor.getString(3));
            	poemObj.setTranslatorKey(cursor.getString(4));
            	poemObj.setUrlFilePath(cursor.getString(5));
            	
                poemList.add(poemObj);
            } while (cursor.moveToNext());
        }
        cursor.close();
 
        // return poem list
        return poemList;
    }
    
 // Getting All authors
    public List<AuthorObjClass> getAllAuthors() 
    {
        List<AuthorObjClass> authorList = new ArrayList<AuthorObjClass>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_AUTHORS;
 
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
            	AuthorObjClass authorObj = new AuthorObjClass();
            	// Column 6 is the photo path; nrOfPoems is never set here.
            	authorObj.setKey(cursor.getString(1));
            	authorObj.setFirstName(cursor.getString(2));
            	authorObj.setLastName(cursor.getString(3));
            	authorObj.setBirthDate(cursor.getString(4));
            	authorObj.setDeathDate(cursor.getString(5));
            	authorObj.setImageFileName(cursor.getString(6));
            	
                authorList.add(authorObj);
            } while (cursor.moveToNext());
        }
        cursor.close();
 
        // return author list
        return authorList;
    }

//-----Delete all Data---------------------------------------
    public void deleteAllRecords() {
        // This runs outside any transaction, so each delete commits on its own.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_POEMS, null, null);
        db.delete(TABLE_AUTHORS, null, null);
    }

//-----Utils-------------------------------------------------
    public boolean wasDbUpdated()
    {
    	// True after onUpgrade has run on this instance, until wasDbUpdated_Processed clears it.
    	return this._dbWasUpdated;
    }
    
    public void wasDbUpdated_Processed()
    {
    	this._dbWasUpdated = false;
    }
    
}
