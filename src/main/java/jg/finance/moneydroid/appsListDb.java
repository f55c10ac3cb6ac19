package jg.finance.moneydroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Separate SQLite file holding one table of recommended apps. open() must come before any other
 * call.
 */
public class appsListDb {

	// Table names
	
	public final String APP_TABLE = "al_apps";
	
	// String values for CV operations
	
	public static final String ID = "_id";
	public final String CATEGORY = "al_category";
	public final String APP = "al_app";
	public final String TERMS = "al_terms";
	public static final String APPS_STRING = "al_complete";
	
	// Table structure:
	// Columns: (_id), (CATEGORY), (APP), (TERMS), (APPS_STRING)
	// CATEGORY: The String category of the app, typically within Market
	// APP: The name of the app, without accompanying CATEGORY
	// TERMS: The search "market://search?q=[Essentially the name of the app, minus the category and abbreviations]"
	// APPS_STRING: "CATEGORY: APP"
	
	// CREATE statements for market tables
    
	private static final String CREATE_APPS = "create table al_apps(" + ID + " integer primary key autoincrement," + 
	"al_category char(100) not null,al_app char(100) not null,al_terms char(100) not null unique," + APPS_STRING + " char(150) not null unique);";
	
	// Default values
	
	private static final String DRACULA = "insert into al_apps("
	+ "al_category,al_app,al_terms," + APPS_STRING +")values('aBook (Horror)','Dracula','market://search?q=abook dracula','Horror: aBook Dracula');";
	private static final String PBD = "insert into al_apps("
	+ "al_category,al_app,al_terms," + APPS_STRING +")values('Finance','Personal Budget Droid','market://search?q=budget droid','Finance: Budget Droid');";
	private static final String PTJ = "insert into al_apps("
	+ "al_category,al_app,al_terms," + APPS_STRING +")values('Finance','Personal Tip Jar','market://search?q=tip jar','Finance: Tip Jar');";
	
	// Database name and version, must be unique
	
	private static final String DB_NAME = "appsList";
	private static final int DB_VERSION = 2;
	
	// Variables to open and create (private) database, object uses the local context
	
	private final Context cont;
	private DatabaseHelper dbh;
	private SQLiteDatabase db;
	
	public appsListDb(Context lctx) {
		cont = lctx;
	}
	
    // Open (create if non-existing) database
	
	public appsListDb open() throws SQLException {
		this.dbh = new DatabaseHelper(cont);
		this.db = dbh.getWritableDatabase();
		return this;
	}
	
	// Drop and recreate the (empty) recommended apps table
	
	public void checkApps() {
		// The three default rows inserted in onCreate are lost here and never come back, because
		// onCreate runs only when the file is first made. The table stays empty until buildApps is
		// called.
		db.execSQL("drop table if exists " + APP_TABLE);
		db.execSQL(CREATE_APPS);
	}
	
	// Determine whether table is empty or not, used mainly for determining whether recommended apps are shown or not
	
	public Cursor appsExist() {
		// Callers read emptiness from the row count. Rows are ordered by their "category: app"
		// display string.
		return db.rawQuery("select * from " + APP_TABLE + " order by " + APPS_STRING + " asc", null); 
	}
	
	// Open helper class with overridden onCreate and onUpgrade statements
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
		
		public DatabaseHelper(Context cont) {
			super(cont,DB_NAME,null,DB_VERSION);
		}
		
		// Create database if such doesn't exist
        
		@Override
        public void onCreate(SQLiteDatabase db) {
                db.execSQL(CREATE_APPS);
                db.execSQL(DRACULA);
                db.execSQL(PBD);
                db.execSQL(PTJ);
                }
		
		/**
		 * Empty, so a version change keeps the existing table and rows.
		 */
		@Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
        }
        
	}


    
    // Insert a recommended app entry
    
    public long buildApps(String category, String app, String terms) {
    // al_terms and al_complete are unique, so repeating an app or its search terms makes insert
    // return -1 instead of adding a row.
    String apps_string = category + ": " + app;
	ContentValues args = new ContentValues();
	args.put(CATEGORY, category);
	args.put(APP, app);
	args.put(TERMS, terms);
	args.put(APPS_STRING, apps_string);
	return db.insert(APP_TABLE, null, args);
    };
    
    // Market search terms for the app with the given id
    
    public Cursor toMarket(Long id) {
		return db.rawQuery("select " + TERMS + " from " + APP_TABLE +
			" where " + ID + " = '" + id + "'", null); 
	}

}
