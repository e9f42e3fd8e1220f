/*
 * Checks the main screen's three tabs, which toolbar items each tab offers, the trip to the trip
 * list and back, and the error overlay when no display is linked. A second test calls
 * MainActivity's static update methods three times: before the activity exists, after create only,
 * and once it is visible. No call may throw, and the power field ends up showing the placeholder.
 */
package com.melvaza.torqtrac;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.melvaza.torqtrac.smoothing.SmoothedMelvazaBusMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main screen's tabs and their menus, the way back to Trips, the error overlay. */
public class MainActivityTest extends MainScreenTestBase {

	@Test
	public void tabsMenusTripListAndErrorOverlay() {
		// GPS is off, and no display is linked at any point in this test.
		MainActivity activity = startMain(false);
		TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
		int[] titles = {R.string.main_tab_tacho, R.string.main_tab_map, R.string.main_tab_trips};
		assertEquals(3, tabs.getTabCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(app.getString(titles[i]), ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.action_custom_title)).getText().toString());
		}
		// The Tacho tab is selected first; it has the settings item and no trips item.
		assertEquals(0, pager.getCurrentItem());
		assertNotNull(menu.findItem(R.id.action_settings));
		assertNull(menu.findItem(R.id.action_touren));

		// On the Trips tab the settings item goes away and the trips item appears.
		tapTab(activity, 2);
		assertEquals(2, pager.getCurrentItem());
		assertNull(menu.findItem(R.id.action_settings));
		tapMenu(activity, R.id.action_touren);
		TourListActivity list = Robolectric.buildActivity(TourListActivity.class, nextActivity(TourListActivity.class)).setup().get();
		// Main is paused and stopped while the list is in front, then brought back once the list
		// has finished.
		main.pause().stop();
		tap(list, R.id.closeImageButtonContainer);
		assertTrue(list.isFinishing());
		main.restart().start().resume();
		idle();
		// After the return, the Trips tab and its menu are still selected.
		assertEquals(2, pager.getCurrentItem());
		assertNotNull(menu.findItem(R.id.action_touren));

		// No display linked: the overlay shows and opens the error screen.
		assertEquals(View.VISIBLE, MainActivity.errorOverlay.getVisibility());
		tap(MainActivity.errorOverlay);
		nextActivity(ErrorHandlingActivity.class);
	}

	@Test
	public void updateCallsBeforeTheScreenOrItsTabsExistAreSkipped() {
		SmoothedMelvazaBusMessage message = new SmoothedMelvazaBusMessage();
		// No MainActivity exists yet.
		updateAll(message);
		// Created, but the pager has not made its tabs yet.
		main = Robolectric.buildActivity(MainActivity.class).create();
		updateAll(message);
		main.start().resume().visible();
		idle();
		updateAll(message);
		// A freshly built message leaves the placeholder text in the power field.
		assertEquals(app.getString(R.string.without_value), text(main.get(), R.id.textView_power_watt));
	}

	/**
	 * Calls the static update methods under test, then lets the looper run what they posted.
	 */
	private static void updateAll(SmoothedMelvazaBusMessage message) {
		MainActivity.setSpeed(3);
		MainActivity.updateWithout();
		MainActivity.setTourLength();
		MainActivity.setUpdate(message);
		MainActivity.setUpdateMapTab(message);
		MainActivity.setUpdateTourenTab(true);
		MainActivity.setUpdatedTourenMapDetail(true);
		idle();
	}
}
