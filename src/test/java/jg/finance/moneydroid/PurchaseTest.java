/*
 * Drives the Purchase tab. It checks a stored purchase's line and the Spent, Budget and Remains
 * labels. It checks the refusals for missing dollars and for an out-of-range day or month, and a
 * calculate action that only shows a toast. It also checks that Spent follows the category's
 * range: a daily category counts only today's purchases, a monthly one the whole month.
 */
package jg.finance.moneydroid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 4 and 5: the Purchase tab adds purchases and calculates; Spent follows the category's range. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	@Test
	public void addedPurchaseIsStoredAndTheFiguresFollow() {
		MoneyDroid app = Ui.start();
		Ui.addCategory(app, "Food", "100", "monthly");
		// Cents are typed before addPurchase, which sets only the dollars, so the purchase is
		// 12.50 and 100 - 12.50 leaves 87.50.
		Ui.type(app, R.id.value_cents, "5");
		Ui.type(app, R.id.value_notes, "lunch");
		Ui.pick(app, R.id.value_type, "cash");
		Ui.addPurchase(app, "Food", "12", app.month, app.day);

		String date = app.month + "-" + app.day + "-" + app.year;
		assertEquals(asList(date + "  Food  $12.50 (cash)  lunch"), Ui.purchases(app));
		assertEquals("Spent:\n$12.50", Ui.text(app, R.id.value_current));
		assertEquals("Budget:\n$100.00", Ui.text(app, R.id.value_budget));
		assertEquals("Remains:\n$87.50", Ui.text(app, R.id.value_result));
	}

	@Test
	public void addPurchaseRefusesEmptyDollarsAndABadDayOrMonth() {
		MoneyDroid app = Ui.start();
		Ui.addCategory(app, "Food", "100", "monthly");
		Ui.addPurchase(app, "Food", "", "3", "7");
		assertEquals("Please do not forget to enter a maximum dollar value.", Ui.toast());
		// Day 45 and month 13 are each refused with their own message, and none of the three
		// attempts is stored.
		Ui.addPurchase(app, "Food", "5", "3", "45");
		assertEquals("Hmm... your day value doesn't seem quite right.", Ui.toast());
		Ui.addPurchase(app, "Food", "5", "13", "7");
		assertEquals("Hmm... your month value doesn't seem quite right.", Ui.toast());
		assertTrue(Ui.purchases(app).isEmpty());
	}

	@Test
	public void calculateShowsWhatRemainsWithoutSaving() {
		MoneyDroid app = Ui.start();
		Ui.addCategory(app, "Food", "100", "monthly");
		Ui.addPurchase(app, "Food", "12", app.month, app.day);

		// Calculate takes the 100 budget, less the 12 already spent, less the 20 entered, and
		// shows the 68 left in a toast without saving anything.
		Ui.type(app, R.id.value_dollars, "20");
		Ui.click(app, R.id.value_calculate);
		assertEquals("You will have $68.00 remaining.", Ui.toast());
		assertEquals(1, Ui.purchases(app).size());

		Ui.type(app, R.id.value_dollars, "");
		Ui.click(app, R.id.value_calculate);
		assertEquals("Please do not forget to enter a transaction dollar value.", Ui.toast());
	}

	@Test
	public void dailyCategoryCountsOnlyTodayWhileMonthlyCountsTheMonth() {
		MoneyDroid app = Ui.start();
		// Picks another day in the same month: the day before, or the 2nd when today is the 1st.
		String otherDay = app.day.equals("01") ? "2" : Integer.toString(Integer.parseInt(app.day) - 1);
		Ui.addCategory(app, "Coffee", "10", "daily");
		Ui.addCategory(app, "Food", "100", "monthly");

		Ui.addPurchase(app, "Coffee", "4", app.month, otherDay);
		Ui.addPurchase(app, "Coffee", "3", app.month, app.day);
		// Daily Coffee shows only today's 3, while monthly Food shows 4 + 3 = 7.
		assertEquals("Spent:\n$3.00", Ui.text(app, R.id.value_current));

		Ui.addPurchase(app, "Food", "4", app.month, otherDay);
		Ui.addPurchase(app, "Food", "3", app.month, app.day);
		assertEquals("Spent:\n$7.00", Ui.text(app, R.id.value_current));
	}
}
