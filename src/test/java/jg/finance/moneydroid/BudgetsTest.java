/*
 * Drives the Budgets tab through the Ui helpers and checks the toasts, spinner contents and budget
 * labels that result. The first test adds one category and sees it in both spinners: the Budgets
 * spinner keeps a leading "new category" entry, while the Purchase spinner lists only categories.
 * The second test checks the three missing-field messages, the refusal of a repeated name, and the
 * stripping of quotes from names. The third test changes a category's budget and range, disables
 * and re-enables it, and deletes it after confirming, which also removes its purchases.
 */
package jg.finance.moneydroid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2 and 3: the Budgets tab adds, changes, disables, enables and deletes categories. */
@RunWith(RobolectricTestRunner.class)
public class BudgetsTest {

	@Test
	public void addedCategoryShowsInBothSpinnersWithItsBudget() {
		MoneyDroid app = Ui.start();
		Ui.addCategory(app, "Food", "100", "monthly");

		assertEquals("Category \"Food\" added. ($100.00)", Ui.toast());
		assertEquals(asList("new category", "Food"), Ui.items(app, R.id.config_categories));
		assertEquals(asList("Food"), Ui.items(app, R.id.value_categories));
		assertEquals("Budget:\n$100.00", Ui.text(app, R.id.value_budget));
	}

	@Test
	public void addCategoryRefusesMissingFieldsAndRepeatsAndStripsQuotes() {
		MoneyDroid app = Ui.start();
		Ui.addCategory(app, "", "", "monthly");
		assertEquals("Please do not forget your category name or maximum dollar value.", Ui.toast());
		Ui.addCategory(app, "", "5", "monthly");
		assertEquals("Please do not forget your category name.", Ui.toast());
		Ui.addCategory(app, "Rent", "", "monthly");
		assertEquals("Please do not forget to enter a maximum dollar value.", Ui.toast());
		// None of the three refused attempts stored anything, so only the fixed entry remains.
		assertEquals(asList("new category"), Ui.items(app, R.id.config_categories));

		Ui.addCategory(app, "Food", "100", "monthly");
		// The same name with a different budget and range is still refused, so the name alone
		// decides that it is a repeat.
		Ui.addCategory(app, "Food", "50", "weekly");
		assertEquals("Unable to add category.  (Maybe it already exists?)", Ui.toast());

		// The expected "Kids Toys" shows that both the apostrophe and the double quotes are
		// removed and everything else is kept.
		Ui.addCategory(app, "Kid's \"Toys\"", "20", "monthly");
		assertEquals(asList("new category", "Food", "Kids Toys"), Ui.items(app, R.id.config_categories));
	}

	@Test
	public void changeCategoryBudgetRangeDisableEnableAndDelete() {
		MoneyDroid app = Ui.start();
		Ui.addCategory(app, "Food", "100", "monthly");
		Ui.addPurchase(app, "Food", "10", app.month, app.day);

		Ui.pick(app, R.id.config_categories, "Food");
		assertEquals("monthly", Ui.text(app, R.id.range_text));
		assertEquals("Budget:\n$100.00", Ui.text(app, R.id.config_current));

		Ui.pick(app, R.id.category_status, "Active");
		Ui.type(app, R.id.config_max_dollars, "80");
		Ui.pick(app, R.id.category_range, "weekly");
		Ui.click(app, R.id.config_submit);
		assertEquals("Category 'Food' modified ($80.00)", Ui.toast());
		// Picking another entry and then Food again reloads the fields from storage, so the range
		// and budget checked next come from the saved row rather than from what was just typed.
		Ui.pick(app, R.id.config_categories, "new category");
		Ui.pick(app, R.id.config_categories, "Food");
		assertEquals("weekly", Ui.text(app, R.id.range_text));
		assertEquals("Budget:\n$80.00", Ui.text(app, R.id.config_current));

		Ui.pick(app, R.id.category_status, "Disable");
		Ui.click(app, R.id.config_submit);
		// With Food disabled no category is enabled, so the Purchase spinner shows its placeholder
		// while the Budgets spinner still lists Food.
		assertEquals(asList("No categories enabled"), Ui.items(app, R.id.value_categories));
		assertEquals(asList("new category", "Food"), Ui.items(app, R.id.config_categories));

		Ui.pick(app, R.id.category_status, "Active");
		// With the category disabled and the dollar field empty, choosing Active re-enables it and
		// answers with "Category Enabled" rather than the modify message.
		Ui.type(app, R.id.config_max_dollars, "");
		Ui.click(app, R.id.config_submit);
		assertEquals("Category Enabled", Ui.toast());
		assertEquals(asList("Food"), Ui.items(app, R.id.value_categories));

		Ui.pick(app, R.id.category_status, "Delete");
		Ui.click(app, R.id.config_submit);
		// Delete only asks for confirmation at first: the purchase is still stored until the
		// dialog is answered with yes.
		assertEquals(1, Ui.purchases(app).size());
		Ui.answer(true);
		assertEquals(asList("new category"), Ui.items(app, R.id.config_categories));
		assertTrue(Ui.purchases(app).isEmpty());
	}
}
