/*
 * Wraps the SQLite database "pfd" for budget categories, spending records and a personal overall
 * amount, with three tables created together on first open. Callers construct it with a Context
 * and must call open() before any query, since every method works through the db handle that
 * open() sets. The current month, day and year are read once when the object is built and are
 * reused by the month filters and by addTransaction. Schema changes are not done in onUpgrade;
 * callers run updateDb() and updatePersonal() themselves, then houseKeeping() to drop surplus
 * personal rows.
 */
package jg.finance.moneydroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MoneyDroidDb {
	
	// Version & Database Name
	
	private static final String DB_NAME = "pfd";
	/**
	 * onUpgrade is empty, so raising this number changes no tables by itself.
	 */
	private static final int DB_VERSION = 2;
	
	// Table Names
	
	public static final String RECORD_TABLE = "md_record";
	public static final String CATEGORIES_TABLE = "md_categories";
	public static final String PERSONAL_TABLE = "md_personal";
	
	// Columns
	
	public static final String ID = "_id";
	public static final String NOTES = "md_notes";
	public static final String TMONTH = "md_month";
	public static final String TYEAR = "md_year";
	/**
	 * The day, month and year columns have int affinity, so text such as "05" is stored as 5, and
	 * quoted values like '05' in the month filters compare equal to it.
	 */
	public static final String TDAY = "md_day";
	public static final String TRANSACTION = "md_transaction";
	public static final String TRANSCAT = "md_transcat";
	public static final String TRANSSTRING = "md_transstring";
	public static final String AMOUNT = "md_amount";
	public static final String CATEGORY = "md_category";
	/**
	 * 1 marks a category counted in the value spinner and the overall budget, 0 or 1 shows it in
	 * the config spinner, and 2 marks only the placeholder row.
	 */
	public static final String ENABLED = "md_enabled";
	public static final String BUDGET = "md_budget";
	public static final String ACCOUNT = "md_account";
	public static final String TYPE = "md_type";
	/**
	 * Stored as "yyyy-MM-dd" text built in addTransaction.
	 */
	public static final String TDATE = "md_current";
	public static final String RANGE = "md_range";
	public static final String LATITUDE = "md_latitude";
	public static final String LONGITUDE = "md_longitude";
	
	// Various Create Statements
	
	private static final String CREATE_CATEGORIES = "create table " + CATEGORIES_TABLE + " (" + 
	CATEGORY + " char(40) not null primary key," + ENABLED + " int," + BUDGET + " char(7)," + RANGE + " int);";
	/**
	 * The TRANSACTION column holds the amount as text, and TRANSSTRING holds the ready-made
	 * display line.
	 */
	private static final String CREATE_RECORD = "create table " + RECORD_TABLE + "(" + ID + " integer primary key autoincrement," +
	NOTES + " char(50)," + TMONTH + " int," + TYEAR + " int," + TDAY + " int," + TRANSACTION + " char(8) not null," + TRANSCAT + " char(40) not null," + TRANSSTRING + " char(100) not null," +
	TDATE + " date," + TYPE + " char(8));";
	/**
	 * Row _id 1 holds the overall amount that updateOverall and getOverallBudgetB read and write.
	 */
	private static final String CREATE_PERSONAL = "create table " + PERSONAL_TABLE +"(" + ID + " integer primary key autoincrement," +
	ACCOUNT + " char(50)," + TYPE + " char(50)," + TMONTH + " int," + TYEAR + " int," + TDAY + " int,md_note char(50)," + AMOUNT + " char(20) not null);";
	/**
	 * The placeholder row uses ENABLED 2, which fillValueSpin falls back to.
	 */
	private static final String DEFAULT_NONE = "insert into " + CATEGORIES_TABLE + " (" + CATEGORY + "," + ENABLED + "," + BUDGET + ")values('No Categories Enabled','2','null');";
	/**
	 * In an empty table this first insert gets _id 1, the row that updateOverall targets. onCreate
	 * never runs it, so a caller must use initializeData or updatePersonal.
	 */
	private static final String PERSONAL_DEFAULT = "insert into " + PERSONAL_TABLE + " (" + ACCOUNT + "," + TYPE + "," + AMOUNT + ")values('Default','Default','0.00');";
	
	// Update statements
	
	private static final String ALTER_CATEGORIES = "if not exists (select * from information_schema.columns where table_name = '" + CATEGORIES_TABLE + "' and column_name = '" + RANGE + "') alter table " + CATEGORIES_TABLE + " add column " + RANGE + " int;";
	private static final String ALTER_RECORD_TYPE = "alter table " + RECORD_TABLE + " add column " + TYPE + " char(8);";
	private static final String ALTER_RECORD = "alter table " + RECORD_TABLE + " add column " + TDATE + " date;";
	
	
	private final Context cont;
	private DatabaseHelper dbh;
	private SQLiteDatabase db;
	String ranges;
	
	public MoneyDroidDb(Context lctx) {
		cont = lctx;
	}
	
	// Database open/close
	
	public MoneyDroidDb open() throws SQLException {
		// getWritableDatabase calls the helper's onCreate when the database file does not exist
		// yet.
		this.dbh = new DatabaseHelper(cont);
		this.db = dbh.getWritableDatabase();
		return this;
	}
	
	public void close() {
		dbh.close();
	}
	
	// Adds the personal table, its default row and the record type column; returns 1 on success, 0 on failure
	
	public int updateDb() {
		// Returns 0 if any statement throws, and statements that already ran stay applied. For
		// example, if the personal table exists, the create fails and neither later statement
		// runs.
		int enstatus=0;
		try {
		db.execSQL("create table " + PERSONAL_TABLE +"(" + ID + " integer primary key autoincrement," +
				ACCOUNT + " char(50)," + TYPE + " char(50)," + TMONTH + " int," + TYEAR + " int," + TDAY + " int,md_note char(50)," + AMOUNT + " char(20) not null);");
		db.execSQL(PERSONAL_DEFAULT);
		db.execSQL(ALTER_RECORD_TYPE);
		enstatus = 1;
		}
		catch (SQLException e)
		{
			
		}
		return enstatus;
	}
	
	public int updatePersonal() {
		int persuccess = 0;
		try {
		db.execSQL(PERSONAL_DEFAULT);
		persuccess=1;
		}
		catch (SQLException e)
		{
			
		}
		return persuccess;
	}
	
	/**
	 * Deletes every personal row except _id 1, so repeated default inserts do not leave stray
	 * amount rows.
	 */
	public void houseKeeping() {
		db.execSQL("delete from " + PERSONAL_TABLE + " where " + ID + " != '1'");
	}
	
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
		
		DatabaseHelper(Context cont) {
			super(cont,DB_NAME,null,DB_VERSION);
		}
		
		// Database create.
		
		@Override
        public void onCreate(SQLiteDatabase db) {
                // The categories table starts empty; no default category rows are inserted here.
                db.execSQL(CREATE_CATEGORIES);
                db.execSQL(CREATE_RECORD);
                db.execSQL(CREATE_PERSONAL);
        	    }
		
		// Upgrades are handled through updateDb() and updatePersonal().
		
		@Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
              
        }
		
	}
	
	// Simple read statements
	
	public Cursor fillConfigSpin() {
		// Lists both active (1) and inactive (0) categories and leaves out the placeholder row
		// (2).
		return db.query(CATEGORIES_TABLE, new String[] {CATEGORY,BUDGET},
				ENABLED + " = '0' OR " + ENABLED + " = '1'", null, null, null, null);
	}
	
	public Cursor fillValueSpin() {
		Cursor value;
		try
		{
		// rawQuery compiles the statement here, so a schema error throws in this block, and the
		// fallback returns the placeholder row instead.
		value = db.rawQuery("select " +CATEGORY + ", " + BUDGET + " from " + CATEGORIES_TABLE + " where " + ENABLED + " = '1' ORDER BY " + CATEGORY + " ASC", null);
		} catch(SQLException e) {
		value = db.query(CATEGORIES_TABLE, new String[] {CATEGORY,BUDGET},
		ENABLED + " = '2'", null, null, null, null);	
		}
		return value;
		}
	
	public Cursor grabCurrentValue(String cat) {
		return db.query(CATEGORIES_TABLE, new String[] {BUDGET}, 
				CATEGORY + " = ?", new String[] {String.valueOf(cat)}, null, null, null);
	}
	
	public Cursor grabCurrentRange(String cat) {
		return db.query(CATEGORIES_TABLE, new String[] {RANGE}, 
				CATEGORY + " = ?", new String[] {String.valueOf(cat)}, null, null, null);
	}
	
	public int updateOverall(String moneyval) {
		ContentValues args=new ContentValues();
		args.put(AMOUNT, moneyval);
		// Changes only row _id 1 and returns the number of updated rows, which is 0 if that row is
		// missing.
		return db.update(PERSONAL_TABLE, args, ID + " = '1'", null);
	}
	
	public int changeCategory(String cat, String dollarcents, String active, String type) {
		ContentValues args=new ContentValues();
		args.put(BUDGET, dollarcents);
		args.put(ENABLED, active);
		args.put(RANGE, type);
		return this.db.update(CATEGORIES_TABLE, args, CATEGORY + "=?", new String[] {String.valueOf(cat)});
	}
	
	public int disableCategory(String cat, String active, String type) {
		ContentValues args=new ContentValues();
		args.put(ENABLED, active);
		args.put(RANGE, type);
		return this.db.update(CATEGORIES_TABLE, args, CATEGORY + "=?", new String[] {String.valueOf(cat)});
	}
	
	public long addCategory(String cat, String dollarcents, String active, String type) {
		// Strips single and double quotes from the name, so Bob's "Food" is stored as Bobs Food.
		// CATEGORY is the primary key, so inserting a duplicate name makes insert return -1.
		String tmp=cat.replaceAll("'","");
		ContentValues args=new ContentValues();
		args.put(CATEGORY, tmp.replaceAll("\"",""));
		args.put(BUDGET, dollarcents);
		args.put(ENABLED, active);
		args.put(RANGE,type);
		return db.insert(CATEGORIES_TABLE, null, args);
	}
	
	// range is a "where ..." clause supplied by the caller
	
	public Cursor grabTransactions(String cat, String range) {
		// range must begin with a where clause, because the category test is appended after AND.
		return db.rawQuery("select " + TRANSACTION + " from " + RECORD_TABLE + " " + range + " AND " + TRANSCAT + "= ?", new String[] {String.valueOf(cat)});
	}
	
	public Cursor grabLastTransactions(String cat) {
		// Works out the previous month, with January wrapping to 12 in the year before. For
		// example, month "03" gives 2 with the same year, and month "01" gives 12 and year minus
		// one.
		int lastMonth=Integer.parseInt(month);
		int lastYear=Integer.parseInt(year);
		if (lastMonth==1)
		{
			lastMonth=12;
			lastYear-=1;
		}
		else
		{
			lastMonth-=1;
		}
		return db.rawQuery("select " + TRANSACTION + " from " + RECORD_TABLE + " where " + TMONTH + " = '" + lastMonth + "' AND " + TYEAR + " = '" + lastYear + "' AND " + TRANSCAT + "= ?", new String[] {String.valueOf(cat)});
	}
	
	public Cursor getOverallBudget() {
		return db.rawQuery("select " + BUDGET + " from " + CATEGORIES_TABLE + " where " + ENABLED + " = '1'",null);
	}
	
	public Cursor getOverallBudgetB() {
		return db.rawQuery("select " + AMOUNT + " from " + PERSONAL_TABLE + " where " + ID + " = '1'",null);
	}
	
	public Cursor getOverallSpent() {
		// Uses the month and year captured when this object was built, not the time of the call.
		return db.rawQuery("select " + TRANSACTION + " from " + RECORD_TABLE + " where " + TMONTH + " = '" + month + "' AND " + TYEAR + " = '" + year + "'",null);
	}
	
	public Cursor getLastSpent() {
		int lastMonth=Integer.parseInt(month);
		int lastYear=Integer.parseInt(year);
		if (lastMonth==1)
		{
			lastMonth=12;
			lastYear-=1;
		}
		else
		{
			lastMonth-=1;
		}
		return db.rawQuery("select " + TRANSACTION + " from " + RECORD_TABLE + " where " + TMONTH + " = '" + lastMonth + "' AND " + TYEAR + " = '" + lastYear + "'",null);
	}
	
	public Cursor getTransactionList() {
		// Returns the 90 newest rows by _id, newest first.
		return db.rawQuery("select * from " + RECORD_TABLE + " ORDER BY " + ID + " DESC LIMIT 90" , null);
	}
	
	// Simple write statements 
	
	public long addTransaction(String currency, String cat, String dollarcents, String note, String editMonth, String editDay, String type) {
		// Builds a display line such as "03-07-<year>  Food  $12.50 (Cash)  lunch". The year
		// always comes from the construction time, whatever month is passed in.
		String tmp = editMonth + "-" + editDay + "-" + year + "  " + cat + "  " + currency + dollarcents + " (" + type + ")  " + note;
		ContentValues vargs = new ContentValues();
		vargs.put(TRANSACTION, dollarcents);
		vargs.put(TRANSCAT, cat);
		vargs.put(TMONTH, editMonth);
		vargs.put(TDAY, editDay);
		vargs.put(TYEAR, year);
		vargs.put(NOTES, note);
		vargs.put(TYPE, type);
		vargs.put(TRANSSTRING, tmp);
		// The month and day are joined unpadded as given, so callers need to pass them zero-padded
		// for a "yyyy-MM-dd" value.
		vargs.put(TDATE, year+"-"+editMonth+"-"+editDay);
		return db.insert(RECORD_TABLE, null, vargs);
	};
	
	public void initializeData() {
		// Each call adds one more default row with a higher _id; houseKeeping removes all of them
		// except _id 1.
		db.execSQL(PERSONAL_DEFAULT);
	}
	
	public int clearTransactionsDb() {
		// Passing "1" as the where clause deletes every row and makes delete return the count
		// removed.
		return db.delete(RECORD_TABLE, "1", null);
		}
	
	public void clearSingleTransaction(String id) {
		db.execSQL("delete from " + RECORD_TABLE + " where " + ID + " = ?", new Object[] {id});
	}
	
	public void clearSingleCategory(String cat) {
		// Removes only the category row; its records stay until clearCategoryTransactions removes
		// them for the same name.
		db.execSQL("delete from " + CATEGORIES_TABLE + " where " + CATEGORY + " = ?", new Object[] {cat});
	}
	
	public void clearCategoryTransactions(String cat) {
		db.execSQL("delete from " + RECORD_TABLE + " where " + TRANSCAT + " = ?", new Object[] {cat});
	}
	
	
	// Basics for Dates and Date calculation
	
	Calendar cal = Calendar.getInstance();
	
	SimpleDateFormat mf=new SimpleDateFormat("MM"); //the format to use for zero-padding month
	SimpleDateFormat df=new SimpleDateFormat("dd"); //the format to use for zero-padding day
	SimpleDateFormat yf=new SimpleDateFormat("yyyy"); //the format to use for year
	
	final String MONTH_FORMAT = "MM";
	final String DAY_FORMAT = "dd";
	final String YEAR_FORMAT = "yyyy";
	
	/**
	 * Field initializers run before the constructor body, so these values are ready for every
	 * method. An instance kept across a month change keeps the old values.
	 */
	String month=mf.format(cal.getTime());
	String year=yf.format(cal.getTime());
	String day=df.format(cal.getTime());
	
	// Export queries; each returns null if the query fails
	
	public Cursor getExportAll() {
		// Returns null if the query throws.
		Cursor value=null;
		try
		{
		value = db.rawQuery("select * from " + RECORD_TABLE + " ORDER BY " + ID, null);
		}
		catch (SQLException e)
		{
			
		}
		return value;
		}
	
	public Cursor getExportLast() {
		// January wraps to 12 in the year before.
		int lastMonth=Integer.parseInt(month);
		int lastYear=Integer.parseInt(year);
		lastMonth-=1;
		if (lastMonth==0)
		{
			lastMonth=12;
			lastYear-=1;
		}
		Cursor value=null;
		try
		{
		// The month goes into the SQL text and the year is bound as a parameter. The int affinity
		// of the column matches either form.
		value = db.rawQuery("select * from " + RECORD_TABLE + " where " + TMONTH + " = '" + lastMonth + "' AND " + TYEAR + " = ? ORDER BY " + ID, new String[] {String.valueOf(lastYear)});
		}
		catch (SQLException e)
		{
			
		}
		return value;
		}
	
	public Cursor getExportThis() {
		Cursor value=null;
		try
		{
		value = db.rawQuery("select * from " + RECORD_TABLE + " where " + TMONTH + " = '" + month + "' AND " + TYEAR + " = ? ORDER BY " + ID, new String[] {year});
		}
		catch (SQLException e)
		{
			
		}
		return value;
		}

}
