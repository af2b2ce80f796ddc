/*
 * Installs a prebuilt SQLite file from the app's assets into the app's databases directory, then
 * queries and edits its table stored_view_details. Each row of that table holds three seek values,
 * an image byte array and a folder path. Callers first run createDataBase, which copies the asset
 * only when no openable file is there, and then openDataBase. Every query, insert, update and
 * delete goes through the connection that openDataBase keeps in myDataBase. close releases that
 * connection and the helper's own one, and openDataBase can be called again afterwards to reopen.
 */
package com.peldevia.photocollagelite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper{
	
	private static final String log_tag = "log_tag";
	
	
	/**
	 * The literal here is only a starting value. The constructor replaces it with the parent
	 * folder of getDatabasePath plus a trailing slash, and because the field is static, the most
	 * recently built helper sets it for every instance.
	 */
	private static String DB_PATH = "/data/data/com.peldevia.photocollagelite/databases/";
 
    private static String DB_NAME = "photo_collage_DB.sqlite";
 
    /**
     * Stays null until openDataBase succeeds. close does not reset it, so a later openDataBase
     * just replaces it.
     */
    private SQLiteDatabase myDataBase; 
    
 
    private final Context myContext;
 
    
    private static final String DATABASE_TABLE = "stored_view_details";
    public static final String KEY_ROWID = "_id";
    public static final String KEY_SEEKR = "seekR";
	public static final String KEY_SEEKG = "seekG";
	public static final String KEY_SEEKB = "seekB";
	public static final String KEY_M_IMAGES_BYTES = "mImagesBytes";
	public static final String KEY_M_IMAGES_DRAWABLE_PATH = "mImagesDrawablePath";
	
	
	
    public DatabaseHelper(Context context) {
    	// Version 1 together with the empty onCreate and onUpgrade means this helper never builds
    	// or migrates a schema itself, so the tables exist only because the asset was copied.
    	super(context, DB_NAME, null, 1);
        this.myContext = context;
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }	
	
    /**
     * When a file already opens, nothing is copied, so a changed asset never overwrites a database
     * that is already installed.
     */
    public void createDataBase() throws IOException {
    	 
    	boolean dbExist = checkDataBase();
    	if(dbExist){
    		//do nothing
    		
    		}else{
    		//By calling this method and empty database will be created into the default system path
               //of your application so we are going to be able to overwrite that database with our database.
        	this.getReadableDatabase();
    		try {
    			copyDataBase();
    			Log.d(log_tag, "Data base created.......");
    		} catch (IOException e) {
        		// A copy failure comes out as an Error rather than an IOException, so a caller
        		// that catches only IOException does not stop it.
        		throw new Error("Error copying database");
        	}
    	}
    }
    
    
 
    /**
     * Returns true only when the file at DB_PATH + DB_NAME opens read-only. A missing or
     * unreadable file raises SQLiteException, which is swallowed here and gives false. The check
     * does not look at the tables inside.
     */
    private boolean checkDataBase() {
    	SQLiteDatabase checkDB = null;
    	try{
    		String myPath = DB_PATH + DB_NAME;
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    		}catch(SQLiteException e){}
    	if(checkDB != null){
    		checkDB.close();
    	}
    	return checkDB != null ? true : false;
    }


    private void copyDataBase() throws IOException{

    	// The asset must have the same file name as DB_NAME, and it is written over whatever file
    	// getReadableDatabase left at that path.
    	InputStream myInput = myContext.getAssets().open(DB_NAME);
    	
    	String outFileName = DB_PATH + DB_NAME;
    	OutputStream myOutput = null;
    	try {
    	myOutput = new FileOutputStream(outFileName);
     	if ((myInput != null) & (myOutput != null)) {
        	byte[] buffer = new byte[1024];
        	int length;
        	// read returns -1 at the end of the stream, which ends the loop. For example, a
        	// 2500-byte asset is written as 1024, 1024 and 452 bytes.
        	while ((length = myInput.read(buffer))>0){
        		myOutput.write(buffer, 0, length);
        		}
    		} else {
    			Log.d("error", "Not Found");}
    	myOutput.flush();
    	} finally {
    	//Close the streams, also when the copy fails
    	if (myOutput != null)
    		myOutput.close();
    	myInput.close();
    	}
    }
 
    /**
     * An open failure closes the helper and is rethrown to the caller.
     */
    public void openDataBase() throws SQLException{
    	try{
    		String myPath = DB_PATH + DB_NAME;
    		// This read-write connection is separate from the one the helper opened in
    		// createDataBase, and all query methods below use it.
    		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    	}catch(SQLiteException e){
    		close();
    		throw e;
    	}
    	Log.d(log_tag, "Database is opened....");
    }
    
    @Override
    public synchronized void close() {
    	    // Closes the stored connection and then lets SQLiteOpenHelper close any connection it
    	    // opened itself.
    	    if(myDataBase != null)
    		    myDataBase.close();

    	    super.close();
    	    Log.d(log_tag, "Database is closed....");
    	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
    public Cursor selectAllRows(){
    	// Passing null for the columns returns every column. Rows come back in no requested order.
    	return myDataBase.query(DATABASE_TABLE, null, null, null, null, null, null);
    }
    
    public Cursor selectRow(long rowID){
    	String columns[] = {KEY_SEEKR, KEY_SEEKG, KEY_SEEKB, KEY_M_IMAGES_BYTES, KEY_M_IMAGES_DRAWABLE_PATH};
    	
    	// A distinct query filtered by appending the id, so rowID 7 gives "_id=7". The _id column
    	// is not among the returned columns.
    	return myDataBase.query(true, DATABASE_TABLE, columns, KEY_ROWID +"=" + rowID, null, null, null, null, null);
    }
    
    public Cursor selectAllViewBitmap(){
    	String columns[] = {KEY_ROWID, KEY_M_IMAGES_DRAWABLE_PATH};
    	
    	return myDataBase.query(DATABASE_TABLE, columns, null, null, null, null, null);
    }
    
    /**
     * Returns 0 when the table has no rows. With no ordering clause, "last" means the last row in
     * whatever order the query returns.
     */
    public int getLastRowId(){
    	int rowId = 0;
    	
    	String columns[] = {KEY_ROWID};
    	Cursor cursor = myDataBase.query(DATABASE_TABLE, columns, null, null, null, null, null);
    	
    	if (cursor != null && cursor.moveToLast()){
    		rowId = cursor.getInt(cursor.getColumnIndex(KEY_ROWID));
        }
    	
    	cursor.close();
    	
    	return rowId;
    }
    
    public long insertNewRow(int seekR, int seekG, int seekB, byte[] mImagesBytes, String mImagesDrawablePath){
    	
    	long rowId = 0;
    	ContentValues initialValues = createContentValues(seekR, seekG, seekB, mImagesBytes, mImagesDrawablePath);
    	
    	
    	try {
			// Returns the new row id, or -1 if SQLite rejects the row. A SQLException is not
			// caught here and reaches the caller, while a NullPointerException leaves the result
			// at 0.
			rowId = myDataBase.insertOrThrow(DATABASE_TABLE, null, initialValues);
		} catch (NullPointerException e) {
			e.printStackTrace();
			Log.e("INSERT" , "" + e.getStackTrace().toString());
		}
    	
		return rowId;
    	
    }

    /**
     * _id is not put into the values, so an insert leaves its value to the table.
     */
    private ContentValues createContentValues(int seekR, int seekG, int seekB, byte[] mImagesBytes, String mImagesDrawablePath) {
    	ContentValues values = new ContentValues();
    	values.put(KEY_SEEKR, seekR);
    	values.put(KEY_SEEKG, seekG);
    	values.put(KEY_SEEKB, seekB);
    	values.put(KEY_M_IMAGES_BYTES, mImagesBytes);
    	values.put(KEY_M_IMAGES_DRAWABLE_PATH, mImagesDrawablePath);
    	
    	return values;
    	
	}
    
    public long updateRow(long rowId, int seekR, int seekG, int seekB, byte[] mImagesBytes, String mImagesDrawablePath){
    	long rowAffected = 0;
    	
    	ContentValues updateValues = createContentValues(seekR, seekG, seekB, mImagesBytes, mImagesDrawablePath);
    	
    	try {
			// Returns the number of rows whose _id equals rowId. The result is 0 when none match
			// or when any exception is caught.
			rowAffected = myDataBase.update(DATABASE_TABLE, updateValues, KEY_ROWID +"=" + rowId, null);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("UpDATE OpERATION" ,"" + e.getStackTrace().toString());
		}
    	
    	return rowAffected;
    }
    
    public int deleteRow(long rowId){
    	int rowAffected = 0;
    	try {
			// Returns the number of rows deleted for that _id, or 0 if none matched or an
			// exception was caught.
			rowAffected = myDataBase.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("UpDATE OpERATION" ,"" + e.getStackTrace().toString());
		}
    	
    	return rowAffected;
    }
	
}
