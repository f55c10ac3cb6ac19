/*
 * Static helpers that operate MoneyDroid through its views and read back what it shows. The
 * actions that can post work to the main thread (pick, click, answer) end with idle(), so queued
 * tasks run before a test asserts; type() does not idle. The readers return spinner items,
 * ListView lines, the latest toast and the stored purchase strings. addCategory and addPurchase
 * chain these actions into filling in and submitting a form.
 */
package jg.finance.moneydroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Test helper: drives MoneyDroid through its views, as a user would. */
final class Ui {
	private Ui() {
	}

	static MoneyDroid start() {
		// setup() takes the activity through create, start and resume to its first layout, and
		// idle() then runs whatever tasks were posted during start-up.
		MoneyDroid app = Robolectric.buildActivity(MoneyDroid.class).setup().get();
		idle();
		return app;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(MoneyDroid app, int id, String text) {
		((EditText) app.findViewById(id)).setText(text);
	}

	static void pick(MoneyDroid app, int id, String item) {
		Spinner spinner = app.findViewById(id);
		// Finds the item by its text in the adapter and, if it is absent, fails with the list of
		// current items, so a misspelt choice shows what was offered.
		int position = items(app, id).indexOf(item);
		if (position < 0) {
			throw new AssertionError(item + " is not in " + items(app, id));
		}
		spinner.setSelection(position);
		idle();
	}

	static void click(MoneyDroid app, int id) {
		app.findViewById(id).performClick();
		idle();
	}

	/** Answers the dialog on screen with "Go ahead" (true) or "Decline" (false). */
	static void answer(boolean goAhead) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(goAhead ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
	}

	static String text(MoneyDroid app, int id) {
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	static List<String> items(MoneyDroid app, int id) {
		Adapter adapter = ((Spinner) app.findViewById(id)).getAdapter();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i).toString());
		}
		return items;
	}

	/** The lines that a ListView shows. */
	static List<String> lines(MoneyDroid app, int id) {
		ListView list = app.findViewById(id);
		ListAdapter adapter = list.getAdapter();
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Builds each row view without recycling and reads it as a TextView, which relies on
			// the adapter's row views being TextViews.
			lines.add(((TextView) adapter.getView(i, null, list)).getText().toString());
		}
		return lines;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The stored purchases' lines (md_transstring), newest first. */
	static List<String> purchases(MoneyDroid app) {
		List<String> lines = new ArrayList<String>();
		// Reads TRANSSTRING from each row in the order that getTransactionList returns. moveToNext
		// starts before the first row, so every row is visited, and an empty table gives an empty
		// list.
		Cursor c = app.dbh.getTransactionList();
		while (c.moveToNext()) {
			lines.add(c.getString(c.getColumnIndex(MoneyDroidDb.TRANSSTRING)));
		}
		c.close();
		return lines;
	}

	/** Budgets tab: a new category with its maximum dollars and range. */
	static void addCategory(MoneyDroid app, String name, String dollars, String range) {
		// Selecting "new category" first puts the form in adding mode, and the range is then
		// chosen by its label in the category_range spinner.
		pick(app, R.id.config_categories, "new category");
		type(app, R.id.config_newcategory, name);
		type(app, R.id.config_max_dollars, dollars);
		pick(app, R.id.category_range, range);
		click(app, R.id.config_submit);
	}

	/** Purchase tab: a purchase of whole dollars in the given category on month-day of this year. */
	static void addPurchase(MoneyDroid app, String category, String dollars, String month, String day) {
		// Only the dollars are typed, so cents, notes and type keep whatever the test set
		// beforehand.
		pick(app, R.id.value_categories, category);
		type(app, R.id.value_dollars, dollars);
		type(app, R.id.edit_month, month);
		type(app, R.id.edit_day, day);
		click(app, R.id.value_submit);
	}
}
