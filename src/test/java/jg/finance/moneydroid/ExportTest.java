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
		int month = Integer.parseInt(app.month);
		int lastMonth = month == 1 ? 12 : month - 1;
		Ui.addCategory(app, "Food", "100", "monthly");
		app.onOptionsItemSelected(new RoboMenuItem(MoneyDroid.EXPORTALL));
		assertEquals("No transactions found.", Ui.toast());

		Ui.type(app, R.id.value_notes, "lunch");
		Ui.pick(app, R.id.value_type, "cash");
		Ui.addPurchase(app, "Food", "12", Integer.toString(lastMonth), "5");
		Ui.addPurchase(app, "Food", "3", app.month, app.day);
		String last = lastMonth + "-5-" + app.year + ",Food,$12.00,lunch,cash";
		String now = month + "-" + Integer.parseInt(app.day) + "-" + app.year + ",Food,$3.00,,cash";

		app.onOptionsItemSelected(new RoboMenuItem(MoneyDroid.EXPORTALL));
		assertEquals("All transactions saved to the SDcard as " + name(app, "all"), Ui.toast());
		assertEquals(asList(last, now), read(app, "all"));
		app.onOptionsItemSelected(new RoboMenuItem(MoneyDroid.EXPORTLAST));
		assertEquals(asList(last), read(app, "last"));
		app.onOptionsItemSelected(new RoboMenuItem(MoneyDroid.EXPORTTHIS));
		assertEquals("This month's transactions saved to the SDcard as " + name(app, "this"), Ui.toast());
		assertEquals(asList(now), read(app, "this"));
	}

	private static String name(MoneyDroid app, String kind) {
		return "BudgetDroid-" + kind + "-" + app.month + "-" + app.day + "-" + app.year + ".csv";
	}

	private static List<String> read(MoneyDroid app, String kind) throws Exception {
		return Files.readAllLines(Paths.get("/sdcard", name(app, kind)));
	}
}
