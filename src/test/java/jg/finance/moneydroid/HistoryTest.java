/*
 * Tests the History tab: deposits set, add to and withdraw from the overall fund, and the summary
 * labels are recomputed. It also covers last month's surplus, the purchase list with
 * confirm-to-delete on tap, and the Clear History menu item. deposit() chooses the action in the
 * deposits spinner, fills in dollars and cents, and submits.
 */
package jg.finance.moneydroid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Jobs 6 to 8: deposits and the summary, the purchase list, and the menu's Clear History. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	@Test
	public void depositsSetAddAndWithdrawAndTheSummaryFollows() {
		MoneyDroid app = Ui.start();
		assertEquals(asList("Overall Deposits", "Add a Deposit", "Withdraw"), Ui.items(app, R.id.deposits_spin));
		Ui.addCategory(app, "Food", "100", "monthly");
		Ui.addPurchase(app, "Food", "30", app.month, app.day);

		// Worked figures: deposits of 500 against a 100 budget give a surplus of 400. With 30
		// spent this month, 470 of the deposits and 70 of the budget remain.
		deposit(app, "Overall Deposits", "500", "");
		assertEquals("Overall funds modified", Ui.toast());
		assertEquals("Deposits: $500.00", Ui.text(app, R.id.overall_fund));
		assertEquals("Budget: $100.00", Ui.text(app, R.id.overall_budget));
		assertEquals("Surplus: $400.00", Ui.text(app, R.id.overall_surplus));
		assertEquals("Spent this Month: $30.00", Ui.text(app, R.id.overall_current));
		assertEquals("Remaining Deposits: $470.00", Ui.text(app, R.id.overall_fund_remaining));
		assertEquals("Remaining Budget: $70.00", Ui.text(app, R.id.overall_remaining));

		// Cents "5" counts as 50 cents: 500 + 50.50 = 550.50. Withdrawing 20 then gives 530.50 and
		// a surplus of 530.50 - 100 = 430.50.
		deposit(app, "Add a Deposit", "50", "5");
		assertEquals("Deposits: $550.50", Ui.text(app, R.id.overall_fund));
		deposit(app, "Withdraw", "20", "");
		assertEquals("Deposits: $530.50", Ui.text(app, R.id.overall_fund));
		assertEquals("Surplus: $430.50", Ui.text(app, R.id.overall_surplus));
		// Empty dollars are refused with a toast, and the fund stays unchanged.
		deposit(app, "Withdraw", "", "");
		assertEquals("Don't forget to enter an overall dollar value", Ui.toast());
		assertEquals("Deposits: $530.50", Ui.text(app, R.id.overall_fund));

		// On a new start after deposits exist, the spinner offers "Add a Deposit" first and puts
		// "Overall Deposits" last.
		assertEquals(asList("Add a Deposit", "Withdraw", "Overall Deposits"), Ui.items(Ui.start(), R.id.deposits_spin));
	}

	@Test
	public void lastPeriodSurplusIsBudgetLessWhatWasSpentLastMonth() {
		MoneyDroid app = Ui.start();
		// With the current month fixed at July 2026, a purchase of 30 on June 15 counts as last
		// month's spending, so the last-period surplus is 100 - 30 = 70.
		app.dbh.month = "07";
		app.dbh.year = "2026";
		Ui.addCategory(app, "Food", "100", "monthly");
		Ui.addPurchase(app, "Food", "30", "6", "15");

		assertEquals("(Spent Last: $30.00)", Ui.text(app, R.id.overall_current_last));
		assertEquals("(Last: $70.00)*", Ui.text(app, R.id.overall_surplus_last));
	}

	@Test
	public void purchaseListShowsNewestFirstAndTappingOneClearsIt() {
		MoneyDroid app = Ui.start();
		Ui.addCategory(app, "Food", "100", "monthly");
		Ui.addPurchase(app, "Food", "10", "3", "1");
		Ui.addPurchase(app, "Food", "20", "3", "2");
		String date = "-" + app.year + "  Food  $";
		// Lines are shown newest first, with a zero-padded month-day, two-space separators and the
		// type in parentheses.
		assertEquals(asList("03-02" + date + "20.00 (debit)  ", "03-01" + date + "10.00 (debit)  "), Ui.lines(app, R.id.list));

		ListView list = app.findViewById(R.id.list);
		// Tapping position 1, the older March 1 purchase, opens a confirmation. Answering yes
		// removes only that row, and the stored list then matches the one shown.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		Ui.answer(true);
		assertEquals(asList("03-02" + date + "20.00 (debit)  "), Ui.lines(app, R.id.list));
		assertEquals(Ui.lines(app, R.id.list), Ui.purchases(app));
	}

	@Test
	public void clearHistoryAsksThenRemovesEveryPurchase() {
		MoneyDroid app = Ui.start();
		Ui.addCategory(app, "Food", "100", "monthly");
		Ui.addPurchase(app, "Food", "10", app.month, app.day);
		Ui.addPurchase(app, "Food", "20", app.month, app.day);

		app.onOptionsItemSelected(new RoboMenuItem(MoneyDroid.REBUILD));
		// Declining leaves both purchases in place. Only the second request, which is accepted,
		// empties the table and resets this month's spending to zero.
		Ui.answer(false);
		assertEquals(2, Ui.purchases(app).size());
		app.onOptionsItemSelected(new RoboMenuItem(MoneyDroid.REBUILD));
		Ui.answer(true);
		assertTrue(Ui.purchases(app).isEmpty());
		assertEquals("Spent this Month: $0.00", Ui.text(app, R.id.overall_current));
	}

	private static void deposit(MoneyDroid app, String action, String dollars, String cents) {
		Ui.pick(app, R.id.deposits_spin, action);
		Ui.type(app, R.id.set_overall_dollars, dollars);
		Ui.type(app, R.id.set_overall_cents, cents);
		Ui.click(app, R.id.set_overall_submit);
	}
}
