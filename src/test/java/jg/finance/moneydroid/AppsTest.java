/*
 * Robolectric tests for the application list. One test selects the APPS menu item and polls the
 * main looper until the list frame becomes visible. It then checks the three downloaded lines, the
 * market intent fired by tapping an entry, and that closing and reopening the frame shows the same
 * list at once. The other test calls appsListDb.buildApps directly and checks that a new row
 * sharing either the app name or the search link is refused with -1.
 */
package jg.finance.moneydroid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Job 10: Get Applications downloads the app list from the site (stubs/devsite) and shows it. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {

	@Test
	public void getApplicationsDownloadsStoresAndShowsTheList() throws Exception {
		MoneyDroid app = Ui.start();
		View frame = app.findViewById(R.id.apps_frame);
		app.onOptionsItemSelected(new RoboMenuItem(MoneyDroid.APPS));
		// Polls up to 250 times with a 20 ms sleep each, about five seconds in all, because the
		// list arrives later than the menu call. idle() runs whatever was posted to the main
		// thread before visibility is checked again.
		for (int i = 0; i < 250 && frame.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			Ui.idle();
		}
		List<String> downloaded = asList("Finance: Bill Reminder", "Finance: Coin Jar", "Tools: Unit Converter");
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals(downloaded, Ui.lines(app, R.id.apps_list));

		ListView list = app.findViewById(R.id.apps_list);
		// Tapping position 0, "Finance: Bill Reminder", must start a VIEW intent whose data is
		// that entry's market search link.
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=bill reminder", market.getDataString());

		Ui.click(app, R.id.apps_close);
		assertEquals(View.GONE, frame.getVisibility());
		// Visibility is asserted straight after the menu call, with no polling or idle, so the
		// second showing has to happen synchronously.
		app.onOptionsItemSelected(new RoboMenuItem(MoneyDroid.APPS));
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals(downloaded, Ui.lines(app, R.id.apps_list));
	}

	@Test
	public void buildAppsRefusesARepeatedAppOrSearch() {
		appsListDb db = new appsListDb(RuntimeEnvironment.getApplication()).open();
		assertTrue(db.buildApps("Tools", "Ruler", "market://search?q=ruler") > 0);
		// A repeated name with a new link, and then a new name with a repeated link, both get -1,
		// so either column alone is enough to refuse the row.
		assertEquals(-1, db.buildApps("Tools", "Ruler", "market://search?q=measure"));
		assertEquals(-1, db.buildApps("Games", "Ruler Race", "market://search?q=ruler"));
	}
}
