/*
 * Runs a single-screen budget tracker. Four tabs let the user enter purchases, manage category
 * budgets and overall deposits, read the transaction history and view two web pages, and all of it
 * is backed by a MoneyDroidDb handle that initializePage opens. Button and spinner listeners call
 * the work methods configWork, valueWork and updateOverall. These write through dbh, rebuild the
 * two category spinners and call initializeTabThree, which recomputes budget, deposit and spending
 * totals from cursors and writes them into text views. The selected category names, the shared
 * money format and today's month, day and year strings live in fields that most calculation
 * methods read, so money and the date strings must exist before any total is computed. The options
 * menu clears history, writes CSV exports to the SD card, or downloads an application list on a
 * worker thread and shows it from a second store, appsListDb.
 */
package jg.finance.moneydroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Keeps every view reference and all working state as fields, with no separate model object. Every
 * view must therefore be looked up in onCreate before initializePage runs its first cursor-based
 * refresh, or the refresh writes into null references.
 */
public class MoneyDroid extends Activity {
	
	// general
	public MoneyDroidDb dbh;
	ListView list;
	TabHost tabs;
	WebView webkit;
	DecimalFormat moneylo = new DecimalFormat("0.00");
	final String MONTH_FORMAT = "MM";
	final String DAY_FORMAT = "dd";
	final String YEAR_FORMAT = "yyyy";
	String month;
	String year;
	String day;
	String longDate;
	/**
	 * The month, day and year strings below are formatted from this instance once, when the
	 * activity object is built, and nothing here refreshes them afterwards.
	 */
	Calendar cal = Calendar.getInstance();
	/**
	 * These patterns are zero-padded: on the 5th of March, mf gives "03" and df gives "05".
	 * valueWork pads hand-typed months and days to the same two-digit form, so stored rows compare
	 * equal to the strings used in currentUsage's queries.
	 */
	SimpleDateFormat mf = new SimpleDateFormat(MONTH_FORMAT);
	SimpleDateFormat df = new SimpleDateFormat(DAY_FORMAT);
	SimpleDateFormat yf = new SimpleDateFormat(YEAR_FORMAT);
	TextView textYear;
	
	// tab config
	EditText configCategoriesEdit;
	Spinner configCategoriesSpin;
	/**
	 * Holds the category chosen on the Budgets tab, or the "new category" placeholder.
	 * configCategoriesSpinListener sets it, and configWork, currentBudgetValue("config") and
	 * currentBudgetTypeConfig read it.
	 */
	String configCategoriesSpinSelected;
	String completeTransactionsListSelected;
	TextView configCurrent;
	TextView configStatus;
	EditText configMaxDollars;
	EditText configMaxCents;
	/**
	 * Holds the budget string that configWork builds from dollars, a dot and cents. It is kept in
	 * a field so the status line shown after a successful update can repeat it.
	 */
	String newMaxValue;
	Spinner categoryStatus;
	/**
	 * True while the placeholder entry is selected and false for an existing category. Only
	 * configCategoriesSpinListener sets it, and configWork reads it to choose between adding a
	 * category and modifying one.
	 */
	Boolean newcat;
	TextView configCurrentStand;
	Spinner overallSpin;
	TextView configSpentLast;
	TextView configBudgetTotal;
	TextView configSurplus;
	WebView versionStatus;
	Spinner rangeSpin;
	TableLayout categoryStatusTable;
	TextView rangeText;
	
	// tab value
	EditText valueDollars;
	EditText valueCents;
	EditText valueNotes;
	/**
	 * Holds the category selected on the Purchase tab, or "No categories enabled" when
	 * buildValueSpin found no rows. Every purchase-side lookup passes this name to dbh.
	 */
	String valueCategoriesSpinSelected;
	/**
	 * Holds the amount string built by valueWork or valueCalculate, with a dot always between the
	 * dollar and cent parts.
	 */
	String newValue;
	Spinner valueCategoriesSpin;
	TextView valueCurrent;
	TextView valueResult;
	Spinner valueType;
	
	// tab budget
	TextView overallBudget;
	TextView overallSpent;
	TextView overallRemaining;
	TextView overallFund;
	TextView overallSurplus;
	TextView overallFundRemaining;
	TextView overallSurplusLast;
	EditText setOverallDollars;
	EditText setOverallCents;
	Button setOverallSubmit;
	TextView overallCurrentLast;
	TextView valueMax;
	
	/**
	 * Holds the range label of the category last looked up by either currentBudgetType method. It
	 * falls back to "Monthly" when the category has no range row.
	 */
	String currentValueRange;
	String currency;
	/**
	 * Holds the WHERE clause that currentUsage builds and hands to dbh.grabTransactions. The
	 * clause begins with " where" and is made only from fixed text and the date fields.
	 */
	String ranges;
	String inTst;
	/**
	 * Items of the Budgets-tab spinner. Both branches of buildConfigSpin put the "new category"
	 * placeholder at index 0, and category names follow in cursor order.
	 */
	String[] spinArray;
	/**
	 * Items of the Purchase-tab spinner: either the names of the categories that fillValueSpin
	 * returns, or the single "No categories enabled" entry.
	 */
	String[] spinArrayValue;
	/**
	 * Index of the visible tab, where 0 is Purchase, following the order in which initializePage
	 * adds the tabs.
	 */
	int tabNumber;
	
	// tab export
	EditText editMonth;
	EditText editDay;
	/**
	 * Holds the deposit base last read by overallBudgetFunctEnter. This boxed Double stays null
	 * until initializeTabThree has run, so onCreate and updateOverall only read it after
	 * initializePage.
	 */
	Double overallBudgetTotal;
	
	// version
	public static final int APPS = Menu.FIRST+5;
	public static final int EXPORTALL = Menu.FIRST+2;
	public static final int EXPORTLAST = Menu.FIRST+3;
	public static final int EXPORTTHIS = Menu.FIRST+4;
	public static final int REBUILD = Menu.FIRST+1;
	int urlSuccess; // open application list = success (1) or fail (2)
	XmlPullParser applist; // downloaded XML
	InputStream in; // input stream for xml download
	String appCategory; // xml download, category
	String appName; // xml download, app name
	String appTerms; // xml download, market URI
	appsListDb dba; // data manager for Applications add-on
	Runnable appsResultRunable; // app add-on: show complete listing
	int threadStatus; // app add-on: reset listing threat
	int checkAppsInt; // app add-on: app listing check integrity
	int appsListInt; // app add-on: app listing check first use
	ListView appsListView; // app add-on: listing structure
	ProgressDialog localProgress; // app add-on: progress dialog
	FrameLayout appsList; // app add-on: main structure
	int appsCount = 0; // app add-on: check for first time using program
	
	private static final String bTabHost = "tabHost"; // saving tab
	
	/**
	 * Runs before onCreate, so the date strings and the appsListDb object exist before any view
	 * code uses them. An activity kept open past midnight keeps the earlier day in its queries,
	 * new transactions and export file names. dba is only constructed here, and onCreate opens it.
	 */
	public MoneyDroid() {
		month = mf.format(cal.getTime());
		year = yf.format(cal.getTime());
		day = df.format(cal.getTime());
		longDate = month + "-" + day + "-" +year;
		urlSuccess = 0;
		appCategory = null;
		appName = null;
		appTerms = null;
		appsCount = 0;
		threadStatus = 0;
		checkAppsInt = 0;
		appsListInt = 0;
		localProgress = null;
		dba = new appsListDb(this);
	}
	
    /**
     * The order of steps matters. Views are looked up first, then money is built, then
     * initializePage opens the database and computes totals that format through money and write
     * into those views. Moving any step earlier leaves a null field in use.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Window features have to be requested before setContentView, or the platform refuses
        // them.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // title is removed
        setContentView(R.layout.main);
        
        // general
        configStatus = (TextView) findViewById(R.id.config_status);
        valueMax = (TextView) findViewById(R.id.value_budget);
        valueCurrent = (TextView) findViewById(R.id.value_current);
        valueResult = (TextView) findViewById(R.id.value_result);
        configCategoriesSpin = (Spinner) findViewById(R.id.config_categories);
        valueCategoriesSpin = (Spinner) findViewById(R.id.value_categories);
        configCategoriesEdit = (EditText) findViewById(R.id.config_newcategory);
        configMaxDollars = (EditText) findViewById(R.id.config_max_dollars);
        configMaxCents = (EditText) findViewById(R.id.config_max_cents);
        valueDollars = (EditText) findViewById(R.id.value_dollars);
        valueCents = (EditText) findViewById(R.id.value_cents);
        valueNotes = (EditText) findViewById(R.id.value_notes);
        configCurrent = (TextView) findViewById(R.id.config_current);
        overallBudget = (TextView) findViewById(R.id.overall_budget);
        overallSpent = (TextView) findViewById(R.id.overall_current);
        overallRemaining = (TextView) findViewById(R.id.overall_remaining);
        list = (ListView) findViewById(R.id.list);
        tabs = (TabHost) findViewById(R.id.tabhost);
        webkit= (WebView) findViewById(R.id.webkit);
        categoryStatus = (Spinner) findViewById(R.id.category_status);
		categoryStatusTable = (TableLayout) findViewById(R.id.category_status_table);
		editMonth = (EditText) findViewById(R.id.edit_month);
		editDay = (EditText) findViewById(R.id.edit_day);
		textYear = (TextView) findViewById(R.id.text_year);
		rangeSpin = (Spinner) findViewById(R.id.category_range);
		setOverallDollars = (EditText) findViewById(R.id.set_overall_dollars);
		setOverallCents = (EditText) findViewById(R.id.set_overall_cents);
		setOverallSubmit = (Button) findViewById(R.id.set_overall_submit);
		rangeText = (TextView) findViewById(R.id.range_text);
		valueType = (Spinner) findViewById(R.id.value_type);
		overallFund = (TextView) findViewById(R.id.overall_fund);
		overallSurplus = (TextView) findViewById(R.id.overall_surplus);
		overallFundRemaining = (TextView) findViewById(R.id.overall_fund_remaining);
		// This label is used twice: as the literal prefix of the money format below, and as the
		// currency argument that valueWork stores with each transaction.
		currency = getString(R.string.currency);
		overallSpin = (Spinner) findViewById(R.id.deposits_spin);
		versionStatus = (WebView) findViewById(R.id.version_status);
		configCurrentStand = (TextView) findViewById(R.id.config_current_stand);
		configBudgetTotal = (TextView) findViewById(R.id.config_budget_total);
		configSurplus = (TextView) findViewById(R.id.config_surplus);
		overallCurrentLast = (TextView) findViewById(R.id.overall_current_last);
		configSpentLast = (TextView) findViewById(R.id.config_spent_last);
		overallSurplusLast = (TextView) findViewById(R.id.overall_surplus_last);
		// Built before initializePage because every total shown there is formatted through it.
		// With a currency of "$", for example, this pattern turns 12.5 into "$12.50".
		money = new DecimalFormat(currency + "0.00");
		// Both WebViews start loading remote pages immediately. No other code in the class reads
		// or reloads them.
		webkit.loadUrl("http://www.devsite.example/android/pbd.php?ver=115&stage=1");
		versionStatus.loadUrl("http://www.devsite.example/android/updates.php?ver=115&stage=1");
		
		// open the databases, see if any transactions recurring, and fill each of the spinners
		initializePage();
		
		// Prefills the Purchase date fields with today's values. valueWork falls back to the same
		// fields when an input is left empty.
		editMonth.setText(month);
		textYear.setText(year);
		editDay.setText(day);
		
		// save the tab setting (purchase, transactions, etc)
		tabNumber = 0;
		
		// icicle is null on a fresh start. When the activity is recreated, it carries the tab
		// index that onSaveInstanceState stored under bTabHost.
		if (icicle != null) {
			if (icicle.containsKey(bTabHost)) {
				tabNumber = icicle.getInt(bTabHost);
			}
		}
	
		// Works only after initializePage has added the four tabs; selecting before that would
		// have no tab to show.
		tabs.setCurrentTab(tabNumber);
		
		// set the overall deposits listener among other listeners
		setOverallSubmit.setOnClickListener(new Button.OnClickListener() {
			 public void onClick(View v) {
				 updateOverall(); 
			 }
		});
		
		// calculate button on purchases tab
        Button valueCalculate = (Button) findViewById(R.id.value_calculate); 
		valueCalculate.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
					valueCalculate();
				}
		});
		
		// add new/modify category button on configurations tab
		Button configSubmit = (Button) findViewById(R.id.config_submit); 
		// initializeTabThree runs after configWork so the budget totals include a new or changed
		// category. For Delete, the confirmation dialog's own handler refreshes again once the
		// deletion is confirmed.
		configSubmit.setOnClickListener(new Button.OnClickListener() {
			 public void onClick(View v) {
					configWork();
					initializeTabThree();
				}
		});

		// add a purchase button on purchases tab
		Button valueSubmit = (Button) findViewById(R.id.value_submit); 
		// The refresh after valueWork updates Spent this Month, the surplus figures and the
		// History list with the new transaction.
		valueSubmit.setOnClickListener(new Button.OnClickListener() {
			 public void onClick(View v) {
					valueWork();
					initializeTabThree();
				}
		});

	  	// fill in spinners with categories
		String addArray[] = {"Active", "Disable", "Delete"};
		ArrayAdapter<String> cc = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, addArray);
		cc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categoryStatus.setAdapter(cc);
		
		/*
		 * monthly, bi-monthly (14 days), weekly (7 days), full year, daily
		 */
		String rangeArray[] = {"monthly", "bi-monthly", "weekly", "daily", "full year"};
		ArrayAdapter<String> rr = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, rangeArray);
		rr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rangeSpin.setAdapter(rr);
		
		// valueWork stores the chosen label as the transaction type, and each export writes it as
		// the last CSV column.
		String typeArray[] = {"debit", "credit", "cash", "check", "other"};
		ArrayAdapter<String> tt = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typeArray);
		tt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		valueType.setAdapter(tt);
		
		// The first entry becomes the spinner's initial selection. When the stored deposit base is
		// 0, the user starts on setting the overall amount; otherwise the user starts on adding a
		// deposit. overallBudgetTotal is already filled here because initializePage ran
		// initializeTabThree. updateOverall compares against these same literals with ==.
		String overallArray[] = new String[3];
		if(overallBudgetTotal == 0) {
			overallArray[0] = "Overall Deposits";
			overallArray[1] = "Add a Deposit";
			overallArray[2] = "Withdraw";
		} else {
			overallArray[2] = "Overall Deposits";
			overallArray[0] = "Add a Deposit";
			overallArray[1] = "Withdraw";
		}
		
		ArrayAdapter<String> oo = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, overallArray);
		oo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		overallSpin.setAdapter(oo);
		
		// addons
		appsListView = (ListView) findViewById(R.id.apps_list); // apps add-on: list structure
		appsList = (FrameLayout) findViewById(R.id.apps_frame); // apps add-on: main structure
		// Opened here rather than in the constructor. The download thread and grabApps both use
		// dba and expect it to be open already.
		dba.open(); // apps add-on: open DB
		
		Button appsClose = (Button) findViewById(R.id.apps_close);
		
		// apps add-on: close apps view
		appsClose.setOnClickListener(new Button.OnClickListener() {
			 public void onClick(View v) {
				 // Hiding the frame leaves the stored rows in appsListDb. Once checkAppsInt is 1,
				 // the next menu request shows them again without downloading.
				 appsList.setVisibility(View.GONE);
				 appsListInt = 0;
			 }
		});
		
		// apps add-on: refresh app listing
		appsResultRunable = new Runnable() {
            public void run() {
                grabApps();
            }
        };
		
        // update when an app name is pressed
		appsListView.setOnItemClickListener(toMarketListen);
    }
    
    /**
     * Passes the tapped row's id to toMarket. SimpleCursorAdapter takes that id from the cursor's
     * _id column.
     */
    private AdapterView.OnItemClickListener toMarketListen
		= new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				toMarket(id);
		}
    };
    
    // DB/spinner containers
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(bTabHost, tabs.getCurrentTab());
	}

    
    public void onStart(Bundle onSavedInstanceState) {
    	super.onCreate(onSavedInstanceState);
    }
    
    public void onResume(Bundle onSavedInstanceState) {
    	super.onCreate(onSavedInstanceState);
    }
    
	// transaction quick edit
	private AdapterView.OnItemClickListener completeTransactionsListListener = new AdapterView.OnItemClickListener() { 
		public void onItemClick(AdapterView parent, View v, int position, long id) { 
			listDetail(id);} 

			public void onNothingSelected(AdapterView<?> parent) { 
			} 
	}; 

	
	
	/**
	 * Keeps tabNumber in step with taps on the tab bar.
	 */
	private TabHost.OnTabChangeListener tabchangedlistener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			tabNumber = tabs.getCurrentTab();
			
		}
		
	};
	
	/**
	 * Row id of the transaction awaiting confirmation, stored as the String that
	 * dbh.clearSingleTransaction takes. It is a field so the dialog's click handler can read it
	 * later; a second tap before answering replaces it.
	 */
	String quick;
	
	/**
	 * The row is deleted only in the positive button's handler, and declining or cancelling leaves
	 * it in place. After a deletion both spinners and the summary are rebuilt, so the totals drop
	 * the cleared amount.
	 */
	public void listDetail(long ID) {
		quick = Long.toString(ID);

		new AlertDialog.Builder(MoneyDroid.this).setTitle("Clear This Transaction?")
			.setMessage("Are you sure you want to clear transaction?")
			.setCancelable(true).setPositiveButton("Go ahead",	new DialogInterface.OnClickListener() {

				// POSITIVE
				public void onClick(DialogInterface dialog, int which) { 
					dbh.clearSingleTransaction(quick);
					buildConfigSpin();
					buildValueSpin();
					initializeTabThree();
				}
			}).setNegativeButton("Decline",	null).create().show();

	}
	
	
	// add new categories or modify existing ones
	public void configWork() {
		// Reads all Budgets-tab inputs up front. newcat selects the path: true adds a category,
		// while false updates the selected category according to the status spinner. res stays -1
		// unless a database call returned something else, and the checks below use it to tell
		// whether anything was written.
		String getStatus = categoryStatus.getSelectedItem().toString();
		String configNewCategory = configCategoriesEdit.getText().toString();
		String configDollars = configMaxDollars.getText().toString();
		String configCents = configMaxCents.getText().toString();
		String rangeVal = rangeSpin.getSelectedItem().toString();
		long res = -1;
		
		// The status spinner's choice is ignored for a new category, which always starts Active.
		if (newcat && configNewCategory != null) {
			// is new category
			
			getStatus = "Active";

			// A name needs at least two characters and a dollar amount must be typed. Each missing
			// input gets its own message, and nothing is saved.
			if (configNewCategory.length()<2 && configDollars.length() == 0) {
				Toast.makeText(MoneyDroid.this, "Please do not forget your category name or maximum dollar value.",Toast.LENGTH_SHORT).show();
			} else if (configNewCategory.length()<2) {
				Toast.makeText(MoneyDroid.this, "Please do not forget your category name.",Toast.LENGTH_SHORT).show();
			} else if (configDollars.length() == 0) {
				Toast.makeText(MoneyDroid.this, "Please do not forget to enter a maximum dollar value.",Toast.LENGTH_SHORT).show();
			} else { 
				// correct length for dollar numbers
				if (configCents.length() == 0) {
					newMaxValue = configDollars + "." + "00";
				} else {
					newMaxValue = configDollars + "." + configCents;
				}
				
				String check;
				
				// check is the active flag passed to the database: "1" marks a category active and
				// "0" marks it disabled.
				if (getStatus == "Active") {
					check = "1";
					res = dbh.addCategory(configNewCategory,newMaxValue,check,rangeVal);
					buildConfigSpin();
					buildValueSpin();
				} else { // getStatus == "Disable"
					check = "0";
					res = dbh.addCategory(configNewCategory,newMaxValue,check,rangeVal);
					buildConfigSpin();
					buildValueSpin();
				}
				
				// -1 is the failure value from dbh.addCategory. On success the name and amount
				// fields are cleared and the status labels reset, so the next entry starts blank.
				if (res != -1) {
					configStatus.setText("\"" + configNewCategory + "\" added");
					configCurrent.setText("");
					configCurrentStand.setText("");
					configCategoriesEdit.setText(null);
					
					Toast.makeText(MoneyDroid.this, "Category \"" + configNewCategory + "\" added. (" + currency + newMaxValue + ")",3).show();
					configMaxDollars.setText(null);
					configMaxCents.setText(null);
				} else { 
					Toast.makeText(MoneyDroid.this, "Unable to add category.  (Maybe it already exists?)",3).show();
				}
			}
		} else if (newcat == false) {
			// NOT new category

			if (getStatus == "Active") {
				// With no dollar amount typed, the budget is left unchanged. disableCategory with
				// flag "1" reactivates the category and stores the chosen range.
				if (configDollars.length() == 0) { // no budget value change
					res = dbh.disableCategory(configCategoriesSpinSelected, "1", rangeVal);
					if (res != -1) {
						Toast.makeText(MoneyDroid.this, "Category Enabled",3).show();
					}
				} else { // budget value change
					// Unlike the new-category path, cents are padded here. "12" with "5" becomes
					// "12.50", and "12" with an empty cents field becomes "12.00".
					newMaxValue = configDollars + "." + configCents;

					// correct length for dollar and cents number
					if (configCents.length() == 1) {
						newMaxValue = newMaxValue + "0";
					} else if (configCents.length() == 0) {
						newMaxValue = newMaxValue + "00";
					}

					res = dbh.changeCategory(configCategoriesSpinSelected,newMaxValue,"1",rangeVal);
					if (res != -1) {
						Toast.makeText(MoneyDroid.this, "Category '" + configCategoriesSpinSelected + "' modified (" + currency + newMaxValue + ")",3).show();
					}
				}
				
				// Rebuilds only the Purchase spinner after a change to a category's state or
				// budget; the Budgets spinner keeps its entries.
				buildValueSpin();
			} else if (getStatus == "Disable") {
				// Flag "0" marks the category disabled. buildValueSpin then rebuilds the Purchase
				// list from fillValueSpin, and initializeTabThree refreshes the totals.
				res = dbh.disableCategory(configCategoriesSpinSelected, "0", rangeVal);
				if (res != -1) {
					// Category disabled
					Toast.makeText(MoneyDroid.this, "Category Disabled",3).show();
				}
				buildValueSpin();
				initializeTabThree();

			} else if (getStatus == "Delete") {
				// delete category
				new AlertDialog.Builder(MoneyDroid.this)
					.setTitle("Delete this category?")
					.setMessage("Are you sure about this?  You will also lose all transaction records for this category.")
				   .setCancelable(true)					
				   .setPositiveButton("Go ahead",	new DialogInterface.OnClickListener() {
						
						// POSITIVE
						public void onClick(DialogInterface dialog, int which) { 
							// Deletes the category row first and then its transactions. Both calls
							// run only after the user confirms, so the method returns before
							// either happens.
							dbh.clearSingleCategory(configCategoriesSpinSelected);
							dbh.clearCategoryTransactions(configCategoriesSpinSelected);
							buildConfigSpin();
							buildValueSpin();
							initializeTabThree();
						}
					})
				   .setNegativeButton("Decline",	null)
				   .create().show();
			} 
			
			// Runs after a successful Active or Disable update while a dollar amount was typed.
			// Delete never reaches this block because res stays -1 on that path.
			if (res != -1 && configDollars.length() != 0) {
				configStatus.setText("\"" + configCategoriesSpinSelected + "\" modified");
				configCurrent.setText("");
				configCurrentStand.setText(configCategoriesSpinSelected + " Budget: " + currency + newMaxValue);
				configMaxDollars.setText(null);
				configMaxCents.setText(null);
			}
		}
	}

	// add a transaction
	public void valueWork() {
		// Collects the Purchase inputs and normalises the date and amount strings. It then stores
		// one transaction for the selected category and recomputes that category's remaining
		// budget.
		String valueGrabDollar = valueDollars.getText().toString();
		String valueGrabCents = valueCents.getText().toString();
		String valueGrabNotes = valueNotes.getText().toString();
		String valueGrabType = valueType.getSelectedItem().toString();
		String monthVal = editMonth.getText().toString();
		// The month is padded to two digits to match the "MM" strings in currentUsage's queries,
		// so "3" becomes "03". An empty field means today's month from the constructor.
		if (monthVal.length() == 1) {
			monthVal = "0" + monthVal;
		} else if (monthVal.length() == 0) {
			monthVal = month;
		}
		
		String dayVal = editDay.getText().toString();
		
		// The day is handled the same way: "7" becomes "07", and an empty field means today's day.
		if (dayVal.length() == 1) {
			dayVal = "0" + dayVal;
		} else if (dayVal.length() == 0) {
			dayVal = day;
		}
		
		
		// Checks run after padding, so "7" is tested as "07". A day above 31 or a month above 12
		// is refused before anything is stored.
		if (valueGrabDollar.length()==0) {
			Toast.makeText(MoneyDroid.this, "Please do not forget to enter a maximum dollar value.",Toast.LENGTH_SHORT).show();
		} else if (Integer.parseInt(dayVal) > 31) {
			Toast.makeText(MoneyDroid.this, "Hmm... your day value doesn't seem quite right.", 3).show();
		} else if (Integer.parseInt(monthVal) > 12) {
			Toast.makeText(MoneyDroid.this, "Hmm... your month value doesn't seem quite right.", 3).show();
		} else {
			// correct length for dollar numbers
			if (valueGrabCents.length() == 0) {
				newValue = valueGrabDollar + ".00";
			} else if (valueGrabCents.length() == 1) {
				newValue = valueGrabDollar + "." + valueGrabCents + "0";
			} else {
				newValue = valueGrabDollar + "." + valueGrabCents;	
			}
			// add transaction to DB
			long res = dbh.addTransaction(currency,valueCategoriesSpinSelected,newValue,valueGrabNotes,monthVal,dayVal,valueGrabType);
			
			if (res != -1) {
				// transaction added
				Toast.makeText(MoneyDroid.this, "New \"" + valueCategoriesSpinSelected + "\" transaction added. (" + res + ")",Toast.LENGTH_SHORT).show();
				valueDollars.setText(null);
				valueCents.setText(null);
				valueNotes.setText(null);
			} 
	
			// calculate new remaining balance
			String localBudgetType = currentBudgetType();
			double currentValue = currentUsage(valueCategoriesSpinSelected,localBudgetType);
			double localMaxValue = currentBudgetValue("value");
			getDifference(currentValue,localMaxValue);
		}
	}

	// 'test' current budget without saving transaction
	public void valueCalculate() {
		// Shows how much of the selected category's budget would remain if the typed amount were
		// spent, without writing anything.
		String valueGrabDollar = valueDollars.getText().toString();
		String valueGrabCents = valueCents.getText().toString();
		
		if (valueGrabDollar.length()==0) {
			Toast.makeText(MoneyDroid.this, "Please do not forget to enter a transaction dollar value.", Toast.LENGTH_SHORT).show();
		} else {
			// correct length for dollar numbers
			
			if (valueGrabCents.length()<1) {
				newValue = valueGrabDollar + ".00";
			} 
			
			// This second test overrides the one above. Empty cents give "12.0" and a single "5"
			// gives "12.50"; both parse to the amount the user meant.
			if (valueGrabCents.length()<2){
				newValue = valueGrabDollar + "." + valueGrabCents + "0";
			} else {
				newValue = valueGrabDollar + "." + valueGrabCents;
			}
			
			// calculate new result
			String localBudgetType = currentBudgetType();
			double currentValue = currentUsage(valueCategoriesSpinSelected,localBudgetType);
			double localMaxValue = currentBudgetValue("value");
			double valueDbl = Double.valueOf(newValue.trim());
			// Subtracts both the spending already in range and the typed amount. A budget of 100
			// with 30 spent and 12.50 typed leaves 57.50.
			String tmp = calcDifference(currentValue,valueDbl,localMaxValue);
			
			Toast.makeText(MoneyDroid.this, "You will have " + tmp + " remaining.",Toast.LENGTH_SHORT).show();
		}
	}
	
	// add a deposit, withdraw, or overall adjustment
	public void updateOverall() {
		// The spinner decides how the typed amount changes the stored deposit base: replace it,
		// add to it or subtract from it. The resulting string goes to dbh.updateOverall.
		String valueOverallDollar = setOverallDollars.getText().toString();
		String valueOverallCents = setOverallCents.getText().toString();
		
		String newOverallValue = valueOverallDollar + "." + valueOverallCents;
		String grabTransactionType = overallSpin.getSelectedItem().toString();
		String adjusted = null;
		
		// The dot is added before this check, so "12" with empty cents becomes "12." and then
		// "12.00".
		if (valueOverallCents.length() == 1) {
			newOverallValue = newOverallValue + "0";
		} else if (valueOverallCents.length() == 0) {
			newOverallValue = newOverallValue + "00";
		}
		
		if (valueOverallDollar.length()>0) {
			// These == tests match because the spinner returns the literal strings from
			// overallArray in onCreate.
			if (grabTransactionType == "Overall Deposits") {
				adjusted = newOverallValue;
			} else if (grabTransactionType == "Add a Deposit") {
				// Works from overallBudgetTotal as of the last initializeTabThree. With 250 on
				// record, adding 100 stores "350.0" and withdrawing 100 stores "150.0";
				// Double.toString keeps only the digits it needs.
				double changeValue = Double.parseDouble(newOverallValue);
				double futureTotal = changeValue + overallBudgetTotal;
				adjusted = Double.toString(futureTotal);
			} else if (grabTransactionType == "Withdraw") {
				double changeValue = Double.parseDouble(newOverallValue);
				double futureTotal = overallBudgetTotal - changeValue;
				adjusted = Double.toString(futureTotal);
			}
			
			// adjusted is still null here only if the selection matched none of the three labels.
			long res = dbh.updateOverall(adjusted);
			
			if (res != -1) {
				if (grabTransactionType == "Overall Deposits") {
					Toast.makeText(MoneyDroid.this, "Overall funds modified", 3).show();
				} else if (grabTransactionType == "Add a Deposit") {
					Toast.makeText(MoneyDroid.this, "Deposit added", 3).show();
				} else if (grabTransactionType == "Withdraw") {
					Toast.makeText(MoneyDroid.this, "Money withdrew", 3).show();
				}
			}
		} else {
			Toast.makeText(MoneyDroid.this, "Don't forget to enter an overall dollar value", 3).show();
		}

		// Refreshes even when nothing was saved, so overallBudgetTotal and the summary match the
		// database after every press.
		initializeTabThree();
	}
	
	// fill the categories drop-down on the configurations page
	public void buildConfigSpin() {
		// Turns cursor rows into spinner entries after a leading placeholder; with 3 categories
		// the array has 4 items. startManagingCursor ties the cursor's lifetime to this activity.
		Cursor spinGrab = dbh.fillConfigSpin();
		startManagingCursor(spinGrab);
		
    	if (spinGrab.moveToFirst()) {
    		int category = spinGrab.getColumnIndex("md_category"); 
    		   
    		int m = spinGrab.getCount();
    		String item;
    		spinArray = new String[m+1];
    		spinArray[0] = "new category";
    		int i = 1;
    		do {
    			item = spinGrab.getString(category);
    			spinArray[i] = item;
    			i++;
    		} while (spinGrab.moveToNext());
    	} else if (spinGrab.getCount() == 0) { 
    		spinArray = new String[1];
    		spinArray[0] = "new category";
    		Toast.makeText(MoneyDroid.this, "Create categories under the Budgets tab to get started.", Toast.LENGTH_LONG).show(); 
    	}
    		
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinArray);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		configCategoriesSpin.setAdapter(aa);
	}
	
	// listener for category selection drop-down on configuration page
	private AdapterView.OnItemSelectedListener configCategoriesSpinListener = new AdapterView.OnItemSelectedListener() { 
		@Override 
		public void onItemSelected(AdapterView parent, View v, int position, long id) { 
				
			 // Choosing an existing category shows the status table and loads that category's
			 // budget and range into the labels. Choosing the placeholder shows the name field and
			 // clears those labels. The != and == tests compare references and match because
			 // spinArray[0] is the same literal.
			 configCategoriesSpinSelected = configCategoriesSpin.getSelectedItem().toString();

				if (configCategoriesSpinSelected != "new category") {
					// existing category in spin chosen
					configStatus.setText(configCategoriesSpinSelected);
					configCategoriesEdit.setVisibility(View.GONE);
					categoryStatusTable.setVisibility(View.VISIBLE);
					newcat = false;
					
					// 'untrue' uses selected category
					if (configCategoriesSpinSelected != "new category") {
						// Fills configCurrent and configCurrentStand with this category's budget,
						// and rangeText with its range.
						currentBudgetValue("config");
						currentBudgetTypeConfig();
					}
				} else if (configCategoriesSpinSelected == "new category") {
					// new category chosen
					configCategoriesEdit.setVisibility(View.VISIBLE);
					categoryStatusTable.setVisibility(View.GONE);
					newcat = true;
					configCurrent.setText("");
					configCurrentStand.setText("");
					rangeText.setText("");
				}
		} 

		@Override 
		public void onNothingSelected(AdapterView<?> parent) { 
		} 
}; 

	// listener for category selection drop-down on purchase page
	private AdapterView.OnItemSelectedListener valueCategoriesSpinListener = new AdapterView.OnItemSelectedListener() { 
		@Override 
		public void onItemSelected(AdapterView parent, View v, int position, long id) { 
				
			// The amount and note fields are disabled while only the placeholder is listed. The
			// selected category's budget, range and spending are then reloaded to show what
			// remains.
			valueCategoriesSpinSelected = valueCategoriesSpin.getSelectedItem().toString();

			// no purchase can be entered without an enabled category
			if (valueCategoriesSpinSelected == "No categories enabled") {
				valueDollars.setEnabled(false);
				valueCents.setEnabled(false);
				valueNotes.setEnabled(false);
			} else {
				valueDollars.setEnabled(true);
				valueCents.setEnabled(true);
				valueNotes.setEnabled(true);
			}
			
			// show remaining balance for selected category
			double localMaxValue = currentBudgetValue("value");
			String localBudgetTypeValue = currentBudgetType();
			double localCombinedValue = currentUsage(valueCategoriesSpinSelected,localBudgetTypeValue);
			getDifference(localCombinedValue,localMaxValue);
		} 

		@Override 
		public void onNothingSelected(AdapterView<?> parent) { 
		} 
	}; 
	
	// fill the categories drop-down on the purchase page
	public void buildValueSpin() {
		// Lists the categories that fillValueSpin returns, with no placeholder. When there are
		// none, the single "No categories enabled" entry makes the selection listener disable the
		// amount fields.
		Cursor spinGrabValue = dbh.fillValueSpin();
		startManagingCursor(spinGrabValue);
		
		ArrayAdapter<String> ab;
		
		// fill spinner of enabled categories
		if(spinGrabValue.moveToFirst()) {
			// Active categories exist
    		int category = spinGrabValue.getColumnIndex("md_category"); 
    		
    		int m = spinGrabValue.getCount();
    		String item;
    		spinArrayValue = new String[m];
    		int i = 0;
    		do {
    			item = spinGrabValue.getString(category);
    			spinArrayValue[i] = item;
    			i++;
    		} while(spinGrabValue.moveToNext());	
			
			ab = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinArrayValue);
			ab.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			valueCategoriesSpin.setAdapter(ab);
		} else {
			// no Active categories exist
			spinArrayValue = new String[1];
    		spinArrayValue[0] = "No categories enabled";
			ab = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinArrayValue);
			ab.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			valueCategoriesSpin.setAdapter(ab);
		}
	}
	
	
	/**
	 * Currency format shared by the labels, toasts of calculated results and CSV exports. onCreate
	 * builds it from the currency resource.
	 */
	DecimalFormat money;
	
	// compute current transactions
	public double currentUsage(String category, String range) {
		// Sums the category's transactions within its budget range and shows that sum as Spent. It
		// also shows a separate "last" sum in configSpentLast. Only the range sum is returned.
		double result = 0D;
		double lastResult = 0D;
		

		// Calendar ranges compare the stored month, day and year strings with today's values.
		// Bi-monthly and weekly instead compare md_current with SQLite's date('now', ...) minus 14
		// or 7 days, so they roll over time rather than follow calendar periods.
		if (range != null) {
			
			// The "Monthly" fallback from currentBudgetType also has 7 letters, so it selects this
			// clause. A label of any other length leaves ranges holding the clause from the
			// previous call.
			if (range.length() == 7) {
				// monthly
				ranges = " where md_month = '" + month + "' AND md_year = '" + year + "'";
			} else if (range.length() == 10) {
				// bi-monthly
					ranges = " where md_current > date('now','-14 days')";
			} else if (range.length() == 6) {
				// weekly
				ranges = " where md_current > date('now','-7 days')";
			} else if (range.length() == 5) {
				// daily
				ranges = " where md_month = '" + month + "' AND md_year = '" + year + "' AND md_day = '" + day + "'";
			} else if (range.length() == 9) {
				// full-year
				ranges = " where md_year = '" + year + "'";
			}
		}	else if (range == null) {
			// default monthly
			ranges = " where md_month = '" + month + "' AND md_year = '" + year + "'";
		}
	
		Cursor grabCombinedCursor = dbh.grabTransactions(category,ranges);
		startManagingCursor(grabCombinedCursor);

		// Adds md_transaction across every row returned, so rows of 12.50 and 7.25 give 19.75.
		// With no rows the sum stays 0.
		if (grabCombinedCursor.moveToFirst()) {
			// transaction exists for category
			int column = grabCombinedCursor.getColumnIndex("md_transaction");

			double tval;
			do { 
				tval = grabCombinedCursor.getDouble(column);
				result = result + tval;	
     
		   } while (grabCombinedCursor.moveToNext());	
		}
		
		String tmp = money.format(result);
		valueCurrent.setText("Spent:\n" + tmp);
		
		// collect last transactions
		Cursor grabLastCursor = dbh.grabLastTransactions(category);
		startManagingCursor(grabLastCursor);
		// grabLastTransactions takes no range, so this second sum does not follow the category's
		// range setting.
		if (grabLastCursor.moveToFirst()) {
			// transaction exists for category
			int lcolumn = grabLastCursor.getColumnIndex("md_transaction");

			double lval;
			do { 
				lval = grabLastCursor.getDouble(lcolumn);

				lastResult = lastResult + lval;	
     
		   } while (grabLastCursor.moveToNext());	
		}
		
		String tmpLast = money.format(lastResult);
		configSpentLast.setText("Last:\n" + tmpLast);
		
		return result;
	}
	
	// overall budget total
	public double overallBudgetFunctAdd() {
		// Adds md_budget across all rows from getOverallBudget, so budgets of 200 and 300 give
		// 500. The same figure fills the Budgets tab's total label.
		double result = 0D;
		
		Cursor grabOverallBudget = dbh.getOverallBudget(); 
		startManagingCursor(grabOverallBudget);

		if (grabOverallBudget.moveToFirst()) {
			// transaction exists for category
			int column = grabOverallBudget.getColumnIndex("md_budget");
			
			double oval;
			do { 
				oval = grabOverallBudget.getDouble(column);
				result = result + oval;	
     
		   } while (grabOverallBudget.moveToNext());	
		}
		
		String tmp = money.format(result);
		overallBudget.setText("Budget: " + tmp);
		configBudgetTotal.setText("Total Budgets: " + tmp);
		return result;
	}
	
	// total deposits (the 'base' total amount of funds)
	public double overallBudgetFunctEnter() {
		// Unlike the sums around it, this keeps only the last row's md_amount, so the deposit base
		// is one stored value. It also caches the value in overallBudgetTotal for updateOverall
		// and for the spinner order in onCreate.
		double result = 0D;
		
		Cursor grabOverallBudget = dbh.getOverallBudgetB(); 
		startManagingCursor(grabOverallBudget);
		
		if (grabOverallBudget.moveToFirst()) {
			// transaction exists for category
			int column = grabOverallBudget.getColumnIndex("md_amount");
			
			double oval;
			do { 
				oval = grabOverallBudget.getDouble(column);
				result = oval;	
     
		   } while (grabOverallBudget.moveToNext());	
		}
		
		overallBudgetTotal = result;
		
		String tmp = money.format(result);
		overallFund.setText("Deposits: " + tmp);
		return result;
	}

	// total amount spent in current month
	public double overallSpentFunct() {
		// Adds md_transaction across all rows from getOverallSpent, whatever their category.
		double result = 0D;
		
		Cursor grabOverallSpent = dbh.getOverallSpent(); 
		startManagingCursor(grabOverallSpent);

		if (grabOverallSpent.moveToFirst()) {
			// transaction exists for category
			int column = grabOverallSpent.getColumnIndex("md_transaction");

			double sval;
			do { 
				sval = grabOverallSpent.getDouble(column);
				result = result + sval;	
     
		   } while (grabOverallSpent.moveToNext());	
		}
		
		String tmp = money.format(result);
		overallSpent.setText("Spent this Month: " + tmp);
		
		return result;
	}
	
	// total amount spent last
	public double overallLastFunct() {
		// Uses the same summing loop over getLastSpent. initializeTabThree compares the result
		// with the total of all budgets.
		double result = 0D;
		
		// collect last transactions
		Cursor grabOverallSpent = dbh.getLastSpent();
		startManagingCursor(grabOverallSpent);
		
		if (grabOverallSpent.moveToFirst()) {
			// transaction exists for category
			int column = grabOverallSpent.getColumnIndex("md_transaction");

			double sval;
			do { 
				sval = grabOverallSpent.getDouble(column);
				result = result + sval;	
     
		   } while (grabOverallSpent.moveToNext());	
		}
		
		String tmp = money.format(result);
		overallCurrentLast.setText("(Spent Last: " + tmp + ")");

		return result;
	}
	
	// get budget value
	public double currentBudgetValue(String updateTab) {
		// updateTab chooses which selected category to read and which labels to fill: "config" for
		// the Budgets tab and "value" for Purchase. Callers pass these literals, so the == tests
		// match.
		Cursor currentValueCursor = null;
		double currentValueConfig = 0D;
		
		if (updateTab == "config") {
			currentValueCursor = dbh.grabCurrentValue(configCategoriesSpinSelected);
		} else if (updateTab == "value") {
			currentValueCursor = dbh.grabCurrentValue(valueCategoriesSpinSelected);
		}
		
		startManagingCursor(currentValueCursor);
		
		// If several rows come back, the last row's md_budget wins. With none, the budget shown
		// and returned is 0.
		if (currentValueCursor.moveToFirst()) {
			// transaction exists for category
			int catCol = currentValueCursor.getColumnIndex("md_budget");

			do { 
				currentValueConfig = currentValueCursor.getDouble(catCol);
		   } while (currentValueCursor.moveToNext());	
		}
		
		String tmp;
		if (updateTab == "config") {
			tmp = money.format(currentValueConfig);
			configCurrent.setText("Budget:\n" + tmp);
			configCurrentStand.setText(configCategoriesSpinSelected + " Budget: " + tmp);
		} else if (updateTab == "value") {
			tmp = money.format(currentValueConfig);
			valueMax.setText("Budget:\n" + tmp);
		}
		
		return currentValueConfig;	
	}
	
	/**
	 * Returns the Purchase category's range label: the last row's md_range if several match, or
	 * "Monthly" when none do. The value also stays in currentValueRange.
	 */
	public String currentBudgetType() {
		Cursor currentRangeCursor = dbh.grabCurrentRange(valueCategoriesSpinSelected);
		startManagingCursor(currentRangeCursor);
		
		if (currentRangeCursor.moveToFirst()) {
			// range exists for category
			int rangeCol = currentRangeCursor.getColumnIndex("md_range");
			do {
				currentValueRange = currentRangeCursor.getString(rangeCol);
			} while (currentRangeCursor.moveToNext());
			
		} else {
			currentValueRange = "Monthly";
		}

		return currentValueRange;
	}
	
	/**
	 * Performs the same lookup for the Budgets-tab category and also shows the result in
	 * rangeText.
	 */
	public String currentBudgetTypeConfig() {
		Cursor currentRangeCursor = dbh.grabCurrentRange(configCategoriesSpinSelected);
		startManagingCursor(currentRangeCursor);
		
		if (currentRangeCursor.moveToFirst()) {
			// range exists for category
			int rangeCol = currentRangeCursor.getColumnIndex("md_range");
			do {
				currentValueRange = currentRangeCursor.getString(rangeCol);
				
			} while (currentRangeCursor.moveToNext());
			
		} else {
			currentValueRange = "Monthly";
		}
		
		rangeText.setText(currentValueRange);
		
		return currentValueRange;
	}
	
	// total remaining in category budget
	public void getDifference(double currentValue, double localMax) {
		// Shows budget minus spending. A budget of 100 with 30 spent shows 70.00 after the
		// currency prefix, and overspending shows a negative amount.
		double result;
		result = localMax - currentValue;
		String tmp = money.format(result);
		valueResult.setText("Remains:\n" + tmp);
	}
	
	/**
	 * Returns the formatted figure instead of setting a label, so valueCalculate can put it in a
	 * toast.
	 */
	public String calcDifference(double currentValue, double minus, double localMax) {
		double result;
		result = localMax - currentValue - minus;
		String tmp = money.format(result);
		return tmp;
	}
	
	// main page vars
	public void initializePage() {
		// setup() must run before addTab on a TabHost found by id. The order of the tabs below
		// fixes the indexes that tabNumber and the saved state use: 0 Purchase, 1 Budgets, 2
		// History, 3 News.
		tabs.setup();
	 	TabHost.TabSpec spec;
	 	spec = tabs.newTabSpec("tab1");
		spec.setContent(R.id.tab1);
		spec.setIndicator("Purchase", getResources().getDrawable(R.drawable.plus));
		tabs.addTab(spec);
		spec = tabs.newTabSpec("tab2");
	 	spec.setIndicator("Budgets", getResources().getDrawable(R.drawable.number));
		spec.setContent(R.id.tab2);
		tabs.addTab(spec);
		spec = tabs.newTabSpec("tab3");
	 	spec.setIndicator("History", getResources().getDrawable(R.drawable.dollar));
		spec.setContent(R.id.tab3);
		tabs.addTab(spec);
		spec = tabs.newTabSpec("tab4");
	 	spec.setIndicator("News", getResources().getDrawable(R.drawable.question));
		spec.setContent(R.id.tab4);
		tabs.addTab(spec);

     	// The database opens after the tabs exist and before anything below queries it.
     	// updatePersonal and houseKeeping run once per onCreate, before the spinners are filled.
     	dbh = new MoneyDroidDb(this);
     	dbh.open();
     	dbh.updatePersonal();
		dbh.houseKeeping();
		
    	// The spinners are filled before their selection listeners are attached below. The
    	// listeners then read the field values these builders produce.
    	buildConfigSpin();
    	buildValueSpin();
    	
    	configCategoriesSpin.setOnItemSelectedListener(configCategoriesSpinListener);
    	valueCategoriesSpin.setOnItemSelectedListener(valueCategoriesSpinListener);
    	list.setOnItemClickListener(completeTransactionsListListener);
    	tabs.setOnTabChangedListener(tabchangedlistener);
		
		// Computes the first summary, which also sets overallBudgetTotal for onCreate to read
		// next.
		initializeTabThree();
	}
	
	/**
	 * Switches tabs from code and keeps tabNumber in step.
	 */
	public void setPosition(int value) {
		tabNumber = value;
		tabs.setCurrentTab(value);
	}
	
	// budget summary
	public void initializeTabThree() {
 		// Each helper writes its own labels and returns its total. With budgets of 500, deposits
 		// of 800 and spending of 120, the remaining budget is 380, the surplus 300 and the
 		// remaining deposits 680. If last-period spending was 450, the last surplus is 50.
 		double catchBudget = overallBudgetFunctAdd();
 		double catchFund = overallBudgetFunctEnter();
 		double catchSpent = overallSpentFunct();
 		
 		// remaining overall budget = allocations - spent
 		double catchRemaining = catchBudget - catchSpent;
 		
 		// surplus = overall deposits - allocations
 		double calcSurplus = catchFund - catchBudget;
 		
 		// left = overall deposits - spent
 		double calcLeft = catchFund - catchSpent;
 		
 		// surplus (or deficit) from last period
 		double lastSpent = overallLastFunct();
 		double lastSurplus = catchBudget - lastSpent;

 		String tmp = money.format(catchRemaining);
 		String plus = money.format(calcSurplus);
 		String minus = money.format(calcLeft);
 		String lastSurplusStr = money.format(lastSurplus);
 		overallRemaining.setText("Remaining Budget: " + tmp);
 		overallSurplus.setText("Surplus: " + plus);
 		configSurplus.setText("Overall Surplus: " + plus);
 		overallFundRemaining.setText("Remaining Deposits: " + minus);
 		overallSurplusLast.setText("(Last: " + lastSurplusStr + ")*");
 		
 		// Rebuilds the History list last, so an added, changed or cleared transaction shows there
 		// after each refresh.
 		createTransactionListb();
	}

	// pretty transaction multiline list
	public void createTransactionListb() {
		// Binds each row's md_transstring column to a single text view in R.layout.rows.
		// SimpleCursorAdapter needs an _id column in this cursor, and that id is what list taps
		// pass to listDetail.
		Cursor transactionList = dbh.getTransactionList();
		startManagingCursor(transactionList);
		
		String[] transString = new String[] { 
			"md_transstring"
		};

		int[] transInt = new int[] { 
			R.id.listtexttext
		};
		
		SimpleCursorAdapter allTrans = 
			new SimpleCursorAdapter(this,R.layout.rows,transactionList,transString,transInt);
		list.setAdapter(allTrans);
	}
	
	// single line transaction list
	public void createTransactionList() {
		
		// Builds one formatted line per transaction instead of binding a column: month-day-year,
		// category, formatted amount and note, joined by two spaces. An empty table gives a single
		// "No transactions" row.
		Cursor transactionList = dbh.getTransactionList();
		startManagingCursor(transactionList);
		ArrayAdapter<String> lv;
		String[] transArray;
		
		if (transactionList.moveToFirst()) {
			// Inside this block, the local column indexes named month, day and year hide the date
			// fields of the same names.
			int category = transactionList.getColumnIndex("md_transcat"); 
			int month = transactionList.getColumnIndex("md_month");
			int day = transactionList.getColumnIndex("md_day");
			int year = transactionList.getColumnIndex("md_year");  
			int value = transactionList.getColumnIndex("md_transaction"); 
			int note = transactionList.getColumnIndex("md_notes"); 
			
			String item;
			int m = transactionList.getCount();
			transArray = new String[m];
			int i = 0;
			do {
				double tval = transactionList.getDouble(value);
				String tmp = money.format(tval);
				
				item = transactionList.getString(month) + "-" + transactionList.getString(day) + "-" + transactionList.getString(year) + "  " + transactionList.getString(category) + "  " + tmp + "  " + transactionList.getString(note);
				transArray[i] = item;
				i++;
			} while(transactionList.moveToNext());	
				
			lv = new ArrayAdapter<String>(this, R.layout.rows, transArray);
			list.setAdapter(lv);
    	} else {
    		transArray = new String[1];
    		transArray[0] = "No transactions";
    		lv = new ArrayAdapter<String>(this, R.layout.rows, transArray);
			list.setAdapter(lv);
    	}
    }

	
	// version
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the five items each time the menu is created, then returns the superclass result so
        // that the menu shows.
        populateMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    private void populateMenu(Menu menu) {
        MenuItem item1 = menu.add(0, REBUILD, 0, "Clear History");
        item1.setIcon(R.drawable.kill);
        
        MenuItem item2 = menu.add(0, EXPORTALL, 0, "Export All Transactions");
        item2.setIcon(R.drawable.sdcard);
        
        MenuItem item3 = menu.add(0, EXPORTLAST, 0, "Export Last Month");
        item3.setIcon(R.drawable.sdcard);
        
        MenuItem item4 = menu.add(0, EXPORTTHIS, 0, "Export This Month");
        item4.setIcon(R.drawable.sdcard);
    	
    	MenuItem item5 = menu.add(0, APPS, 0, "Get Applications");
        item5.setIcon(R.drawable.apps);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // applyMenuChoice handles the known ids first, and only ids it does not claim reach the
        // superclass.
        return applyMenuChoice(item) ||	super.onOptionsItemSelected(item);
    }
    
    private boolean applyMenuChoice(MenuItem item) {

        switch (item.getItemId()) {
            case REBUILD:
            	clearTransactions();
            	return true;
            case EXPORTALL:
            	exportAllSD();
            	return true; 
            case EXPORTLAST:
            	exportLastSD();
            	return true;
            case EXPORTTHIS:
            	exportThisSD();
            	return true;
            // Returns false after starting the request, so the superclass also sees this id. A
            // parser factory failure is only printed, and no list appears.
            case APPS:
            	try {
            		generateAppsXML(1);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} 
            	break;
        }

        return false;
    }
    
    // truncate the transactions table
    public void clearTransactions() {
		// Only the positive button empties the transactions table. Categories stay, and both
		// spinners and the totals are rebuilt afterwards.
		new AlertDialog.Builder(MoneyDroid.this).setTitle("Clear All Transactions?")
		   .setMessage("Are you sure about this?  You will lose all transaction records.")
		   .setCancelable(true)					
		   .setPositiveButton("Go ahead",	new DialogInterface.OnClickListener() {
				
				// POSITIVE
				public void onClick(DialogInterface dialog, int which) { 
					dbh.clearTransactionsDb();
					buildConfigSpin();
					buildValueSpin();
					initializeTabThree();
				}
			})
		   .setNegativeButton("Decline",	null)
		   .create().show();
		
	}
    
    // exports
    public void exportAllSD() {
    	// The file name carries the date fixed in the constructor, so a second export on the same
    	// day replaces the first. Each row becomes month-day-year, category, formatted amount,
    	// note and type, separated by commas.
    	try {
    		// The file is opened before the query, so an export with no rows still leaves an empty
    		// file behind.
    		FileWriter f = 
    			new FileWriter("/sdcard/BudgetDroid-all-" + month + "-" + day + "-" + year + ".csv");
    		
    		Cursor grabAllExport = dbh.getExportAll();
			startManagingCursor(grabAllExport);
			
			if (grabAllExport.moveToFirst()) {
				int categoryInt = grabAllExport.getColumnIndex("md_transcat"); 
				int monthInt = grabAllExport.getColumnIndex("md_month");     
				int dayInt = grabAllExport.getColumnIndex("md_day"); 
				int yearInt = grabAllExport.getColumnIndex("md_year"); 
				int valueInt = grabAllExport.getColumnIndex("md_transaction"); 
				int noteInt = grabAllExport.getColumnIndex("md_notes");
				int typeInt = grabAllExport.getColumnIndex("md_type");
				
				String c, m, d, y, v, n, t;
				double tval;
				
				do {
					c = grabAllExport.getString(categoryInt);
					m = grabAllExport.getString(monthInt);  
					d = grabAllExport.getString(dayInt);
					y = grabAllExport.getString(yearInt);
					tval = grabAllExport.getDouble(valueInt);
					v = money.format(tval);
	    			n = grabAllExport.getString(noteInt);
	    			t = grabAllExport.getString(typeInt);
	    			
	    			f.append(m + "-" + d + "-" + y + "," +c+"," + v + "," + n + "," + t + "\n");

				} while (grabAllExport.moveToNext());
				Toast.makeText(MoneyDroid.this, "All transactions saved to the SDcard as BudgetDroid-all-" + month + "-" + day + "-" + year + ".csv", 3).show();
			} else {
				Toast.makeText(MoneyDroid.this, "No transactions found.", 3).show();
			}
			
			// Closing writes out the buffered rows. An IOException anywhere in the block is
			// printed, and no toast appears.
			f.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Uses the same CSV layout as exportAllSD, with rows from dbh.getExportLast and "last" in the
     * file name.
     */
    public void exportLastSD() {
    	try {
    		FileWriter p = 
    			new FileWriter("/sdcard/BudgetDroid-last-" + month + "-" + day + "-" + year + ".csv");
    		
    		Cursor grabLastExport = dbh.getExportLast();
			startManagingCursor(grabLastExport);
			
			if (grabLastExport.moveToFirst()) {
				int categoryInt = grabLastExport.getColumnIndex("md_transcat"); 
				int monthInt = grabLastExport.getColumnIndex("md_month");     
				int dayInt = grabLastExport.getColumnIndex("md_day"); 
				int yearInt = grabLastExport.getColumnIndex("md_year"); 
				int valueInt = grabLastExport.getColumnIndex("md_transaction"); 
				int noteInt = grabLastExport.getColumnIndex("md_notes");
				int typeInt = grabLastExport.getColumnIndex("md_type");
				
				String c, m, d, y, v, n, t;
				double tval;
				
				do {
					c = grabLastExport.getString(categoryInt);
					m = grabLastExport.getString(monthInt);  
					d = grabLastExport.getString(dayInt);
					y = grabLastExport.getString(yearInt);
					tval = grabLastExport.getDouble(valueInt);
					v = money.format(tval);
	    			n = grabLastExport.getString(noteInt);
	    			t = grabLastExport.getString(typeInt);
	    			
	    			p.append(m + "-" + d + "-" + y + "," +c+"," + v + "," + n + "," + t + "\n");

				} while (grabLastExport.moveToNext());
				Toast.makeText(MoneyDroid.this, "Last month's transactions saved to the SDcard as BudgetDroid-last-" + month + "-" + day + "-" + year + ".csv", 3).show();
			} else {
				Toast.makeText(MoneyDroid.this, "No transactions found.", 3).show();
			}
			
			p.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	
    }

    /**
     * Uses the same CSV layout again, with rows from dbh.getExportThis and "this" in the file
     * name.
     */
    public void exportThisSD() {
    	try {
    		FileWriter q = 
    			new FileWriter("/sdcard/BudgetDroid-this-" + month + "-" + day + "-" + year + ".csv");
    		
    		Cursor grabThisExport = dbh.getExportThis();
			startManagingCursor(grabThisExport);
			
			if (grabThisExport.moveToFirst()) {
				int categoryInt = grabThisExport.getColumnIndex("md_transcat"); 
				int monthInt = grabThisExport.getColumnIndex("md_month");     
				int dayInt = grabThisExport.getColumnIndex("md_day"); 
				int yearInt = grabThisExport.getColumnIndex("md_year"); 
				int valueInt = grabThisExport.getColumnIndex("md_transaction"); 
				int noteInt = grabThisExport.getColumnIndex("md_notes");
				int typeInt = grabThisExport.getColumnIndex("md_type");
				
				String c, m, d, y, v, n, t;
				double tval;
				
				do {
					c = grabThisExport.getString(categoryInt);
					m = grabThisExport.getString(monthInt);  
					d = grabThisExport.getString(dayInt);
					y = grabThisExport.getString(yearInt);
					tval = grabThisExport.getDouble(valueInt);
					v = money.format(tval);
	    			n = grabThisExport.getString(noteInt);
	    			t = grabThisExport.getString(typeInt);
	    			
	    			q.append(m + "-" + d + "-" + y + "," +c+"," + v + "," + n + "," + t + "\n");

				} while (grabThisExport.moveToNext());
				Toast.makeText(MoneyDroid.this, "This month's transactions saved to the SDcard as BudgetDroid-this-" + month + "-" + day + "-" + year + ".csv", 3).show();
			} else {
				Toast.makeText(MoneyDroid.this, "No transactions found.", 3).show();
			}
			
			q.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    }
  
    
    // apps add-on, show a list of related Android applications
    public void generateAppsXML(int status) throws XmlPullParserException {
  		// The Handler is created here on the UI thread, so runnables the worker posts to it run on
  		// the UI thread. checkAppsInt decides between downloading the list (0) and only showing
  		// the stored list.
  		final Handler appsThreadHandler = new Handler();
  		
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
		applist = factory.newPullParser();
		
		// check if first use, show this when already grabbed
		if (checkAppsInt == 0) {
			localProgress = ProgressDialog.show(this, "Getting Application List", "Please wait...", true);
			
	        // The network read and the parsing run on this worker; only the posted runnable
	        // touches views.
	        Thread appsThread = new Thread() {
	            public void run () {
	            	// try to download the list of applications from the server
	            	try {
	            		// get the real XML file
		    			URL url; 
		    			url= new URL("http://www.devsite.example/android/raw/spicy.xml"); 
		    			in = url.openStream();
		    			
		    			// upgrade vars for list bug
		    			dba.checkApps();
		    			
		    			// Passing null as the encoding lets the parser detect it from the stream.
		    			applist.setInput(in, null);
	            		
		    			// process each app in the XML
		    			int appsEventType = applist.getEventType();
		    			
		    			// Walks the event stream. A category start tag sets appCategory from its
		    			// type attribute, an app start tag sets appName from its name attribute,
		    			// and text sets appTerms. These fields keep their values between events,
		    			// so each save of text longer than 7 characters pairs it with the most
		    			// recently seen category and app.
		    			do {
		    				if (appsEventType == XmlPullParser.START_TAG) {
		    					if (applist.getName().equals("category")) {
		    						appCategory = applist.getAttributeValue(null, "type");
		    					} else if (applist.getName().equals("app")) {
		    						appName = applist.getAttributeValue(null, "name");
		    					} 
		    				} else if(appsEventType == XmlPullParser.TEXT) {
		    					appTerms = applist.getText();
		    				}
		    				
		    				// save XML values to db
		    				
		    				if (appTerms != null && appTerms.length() > 7) {
		    					// check URL
		    					dba.buildApps(appCategory,appName,appTerms);
		    				}
		    				
		    				appsEventType = applist.next();
		    			} while (appsEventType != XmlPullParser.END_DOCUMENT);
		    			in.close(); 
	            	} catch (XmlPullParserException e) {
	            		// A parse or network failure records urlSuccess 2. The code after the
	            		// catch still runs and shows whatever appsListDb already holds.
	            		urlSuccess = 2;
	            		e.printStackTrace();
	            	} catch (IOException e) {
	            		// IO exception
	            		urlSuccess = 2;
	            	}
	            	// Set after success and failure alike, so later menu requests skip the
	            	// download.
	            	checkAppsInt = 1;
	            	appsThreadHandler.post(appsResultRunable);
	            	localProgress.dismiss();
				}
			};
	        appsThread.start();
		} else {
			grabApps();
		}
    }
    
    public void grabApps() {
    	// Binds each stored app's al_complete text to a list row and makes the overlay frame
    	// visible. The row ids come from the cursor's _id column and reach toMarket when a row is
    	// tapped.
    	Cursor appsListCursor = dba.appsExist();
    	startManagingCursor(appsListCursor);
    	
    	String[] appsString = new String[] { 
    			"al_complete"
			};

		int[] appsInt = new int[] { 
			R.id.appslisttext
		};
		
		SimpleCursorAdapter allApps = new SimpleCursorAdapter(this,R.layout.appsrows,
				appsListCursor,appsString,appsInt);
		appsListView.setAdapter(allApps);
		appsList.setVisibility(View.VISIBLE);
    }
    
    /**
     * Reads the tapped app's al_terms, keeping the last row if several match. It then opens that
     * value as a URI with ACTION_VIEW, so the system picks the app that handles it.
     */
    public void toMarket(long id) {
    	String marketTerms = null;
    	
    	Cursor grabCursor = dba.toMarket(id);
    	startManagingCursor(grabCursor);
    	
    	if (grabCursor.moveToFirst()) {
			int appCol = grabCursor.getColumnIndex("al_terms");
			do {
				marketTerms = grabCursor.getString(appCol);
			} while(grabCursor.moveToNext());	
			
		} 
		
    	Intent i = new Intent(Intent.ACTION_VIEW);
    	i.setData(Uri.parse(marketTerms)); 
    	startActivity(i);
    }
}
