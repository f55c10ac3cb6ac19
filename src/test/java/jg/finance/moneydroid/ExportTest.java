/*
 * Checks the menu's three CSV exports against the files read back from /sdcard. Setting dbh.month
 * to "07" fixes the database's current month, while each purchase carries an explicit month and
 * year, so "last" means June and "this" means July. The file names use the activity's own date
 * fields, built by name(). With no purchases stored, the all-export writes nothing and shows a
 * toast.
 */
package jg.finance.moneydroid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Job 9: the menu's three exports write CSV files to the SD card. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

	@Test
	public void exportsWriteTheirPurchasesToTheSdCard() throws Exception {
		MoneyDroid app = Ui.start();
		app.dbh.month = "07";
		Ui.addCategory(app, "Food", "100", "monthly");
		app.onOptionsItemSelected(new RoboMenuItem(MoneyDroid.EXPORTALL));
		assertEquals("No transactions found.", Ui.toast());

		// Changing dbh.year between purchases dates the first two in 2025 and the next two in
		// 2026, so the last- and this-month exports must match the year as well as the month.
		app.dbh.year = "2025";
		Ui.addPurchase(app, "Food", "8", "6", "5");
		Ui.addPurchase(app, "Food", "9", "7", "9");
		app.dbh.year = "2026";
		// The expected rows show that the notes are cleared after a purchase is submitted while
		// the cash type stays: the June row has "lunch" and the July row has empty notes.
		Ui.type(app, R.id.value_notes, "lunch");
		Ui.pick(app, R.id.value_type, "cash");
		Ui.addPurchase(app, "Food", "12", "6", "5");
		Ui.addPurchase(app, "Food", "3", "7", "9");
		String last = "6-5-2026,Food,$12.00,lunch,cash";
		String now = "7-9-2026,Food,$3.00,,cash";

		app.onOptionsItemSelected(new RoboMenuItem(MoneyDroid.EXPORTALL));
		assertEquals("All transactions saved to the SDcard as " + name(app, "all"), Ui.toast());
		// Rows run in date order, oldest first, as month-day-year without zero padding, then
		// category, dollar amount, notes and type.
		assertEquals(asList("6-5-2025,Food,$8.00,,debit", "7-9-2025,Food,$9.00,,debit", last, now), read(app, "all"));
		app.onOptionsItemSelected(new RoboMenuItem(MoneyDroid.EXPORTLAST));
		assertEquals(asList(last), read(app, "last"));
		app.onOptionsItemSelected(new RoboMenuItem(MoneyDroid.EXPORTTHIS));
		assertEquals("This month's transactions saved to the SDcard as " + name(app, "this"), Ui.toast());
		assertEquals(asList(now), read(app, "this"));
	}

	/**
	 * Builds the expected file name from the activity's month, day and year rather than from dbh,
	 * so it follows the real date even though dbh.month was changed.
	 */
	private static String name(MoneyDroid app, String kind) {
		return "BudgetDroid-" + kind + "-" + app.month + "-" + app.day + "-" + app.year + ".csv";
	}

	private static List<String> read(MoneyDroid app, String kind) throws Exception {
		return Files.readAllLines(Paths.get("/sdcard", name(app, kind)));
	}
}
