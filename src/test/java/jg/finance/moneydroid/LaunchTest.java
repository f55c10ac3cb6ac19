/*
 * Builds MoneyDroid through an ActivityController and checks its state at start-up. It expects
 * four tabs tagged tab1 to tab4 with labels and icons, and date fields filled from today's date.
 * It also checks the first or fixed entries of each spinner, that the Purchase dollars field is
 * disabled, and the URLs loaded into the two WebViews. Finally it selects the third tab and
 * recreates the activity to check that the tab index survives.
 */
package jg.finance.moneydroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TabHost;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;

/** Job 1: the app starts with its tabs, dates, spinners and pages, and keeps its tab on recreate. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void startsWithTabsDatesSpinnersAndKeepsTheTab() {
		ActivityController<MoneyDroid> controller = Robolectric.buildActivity(MoneyDroid.class).setup();
		MoneyDroid app = controller.get();

		ShadowTabHost tabs = shadowOf((TabHost) app.findViewById(R.id.tabhost));
		String[] labels = {"Purchase", "Budgets", "History", "News"};
		// Tab tags count from 1, while the labels array is indexed from 0.
		for (int i = 0; i < 4; i++) {
			TabHost.TabSpec spec = tabs.getSpecByTag("tab" + (i + 1));
			assertEquals(labels[i], shadowOf(spec).getIndicatorLabel());
			assertNotNull(shadowOf(spec).getIndicatorIcon());
		}

		Date now = new Date();
		// Month and day are two-digit, zero-padded strings, as formatted by "MM" and "dd".
		assertEquals(new SimpleDateFormat("MM").format(now), Ui.text(app, R.id.edit_month));
		assertEquals(new SimpleDateFormat("dd").format(now), Ui.text(app, R.id.edit_day));
		assertEquals(new SimpleDateFormat("yyyy").format(now), Ui.text(app, R.id.text_year));

		assertEquals("new category", Ui.items(app, R.id.config_categories).get(0));
		assertEquals("No categories enabled", Ui.items(app, R.id.value_categories).get(0));
		// While the Purchase category spinner shows only its placeholder, the dollars field starts
		// disabled.
		assertFalse(app.findViewById(R.id.value_dollars).isEnabled());
		assertEquals("Delete", Ui.items(app, R.id.category_status).get(2));
		assertEquals("full year", Ui.items(app, R.id.category_range).get(4));
		assertEquals("other", Ui.items(app, R.id.value_type).get(4));
		assertEquals("Overall Deposits", Ui.items(app, R.id.deposits_spin).get(0));
		assertEquals("http://www.devsite.example/android/pbd.php?ver=115&stage=1",
				shadowOf((WebView) app.findViewById(R.id.webkit)).getLastLoadedUrl());
		assertEquals("http://www.devsite.example/android/updates.php?ver=115&stage=1",
				shadowOf((WebView) app.findViewById(R.id.version_status)).getLastLoadedUrl());

		((TabHost) app.findViewById(R.id.tabhost)).setCurrentTab(2);
		// recreate() tears down the activity and rebuilds it from its saved instance state, so
		// controller.get() afterwards returns the new instance; tab index 2 is "History".
		controller.recreate();
		assertEquals(2, ((TabHost) controller.get().findViewById(R.id.tabhost)).getCurrentTab());
	}
}
