/*
 * Tests MoneyDroidDb directly. With its month set to January, the three last-month queries must
 * all pick December of the previous year. Repeated app starts must leave a single md_personal row,
 * with _id 1. only() asserts that a cursor holds exactly one row and returns that row's
 * TRANSACTION amount.
 */
package jg.finance.moneydroid;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The month rules and the deposits row that the History tab and the exports rest on. */
@RunWith(RobolectricTestRunner.class)
public class MoneyDroidDbTest {

	@Test
	public void lastMonthOfJanuaryIsDecemberOfTheYearBefore() {
		MoneyDroidDb db = new MoneyDroidDb(RuntimeEnvironment.getApplication()).open();
		db.year = "2025";
		// The stored purchases are 30.00 in Dec 2025, 5.00 in Dec 2026 and 7.00 in Jan 2026. With
		// year 2026 and month 01, only the Dec 2025 row is last month.
		db.addTransaction("$", "Food", "30.00", "", "12", "10", "cash");
		db.year = "2026";
		db.addTransaction("$", "Food", "5.00", "", "12", "10", "cash");
		db.addTransaction("$", "Food", "7.00", "", "01", "10", "cash");
		db.month = "01";

		assertEquals("30.00", only(db.grabLastTransactions("Food")));
		assertEquals("30.00", only(db.getLastSpent()));
		assertEquals("30.00", only(db.getExportLast()));
	}

	@Test
	public void houseKeepingLeavesOnlyTheFirstDepositsRowHoweverOftenTheAppStarts() {
		Ui.start();
		Ui.start();
		MoneyDroid app = Ui.start();
		// Opens the "pfd" database file read-only, going around MoneyDroidDb, to count the rows
		// exactly as stored.
		SQLiteDatabase raw = SQLiteDatabase.openDatabase(app.getDatabasePath("pfd").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor rows = raw.rawQuery("select _id from md_personal", null);
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals(1, rows.getInt(0));
		rows.close();
		raw.close();
	}

	/**
	 * Closes the cursor after reading it, so each call needs a fresh cursor from the query.
	 */
	private static String only(Cursor cursor) {
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		String amount = cursor.getString(cursor.getColumnIndex(MoneyDroidDb.TRANSACTION));
		cursor.close();
		return amount;
	}
}
