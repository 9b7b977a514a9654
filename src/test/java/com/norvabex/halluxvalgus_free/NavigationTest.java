/*
 * Robolectric tests of the home screen's drawer navigation, back behaviour, text screens and rate
 * prompt. They are driven through the static helpers imported from Screens.
 */
package com.norvabex.halluxvalgus_free;

import static com.norvabex.halluxvalgus_free.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@Test
	public void eachDrawerItemShowsItsScreenAndTitle() {
		HomeActivity activity = start();
		assertTrue(shown(activity) instanceof StatisticsFragment);
		Class<?>[] screens = { StatisticsFragment.class, PatientListFragment.class, BackupFragment.class,
				ShareSettingsFragment.class, HelpFragment.class, CreditsFragment.class };
		String[] titles = { "Home", "Patients", "Backup", "Settings", "Help", "Credits" };
		// Walks from position 5 down to 0, so the last step returns to the Statistics screen shown
		// at start and must still set the "Home" title.
		for (int position = 5; position >= 0; position--) {
			assertEquals(screens[position], drawer(activity, position).getClass());
			assertEquals(titles[position], activity.getSupportActionBar().getTitle());
		}
	}

	@Test
	public void backGoesToThePreviousScreenAndLeavesTheAppFromTheFirst() {
		HomeActivity activity = start();
		// Opening Patients from Home leaves one back step; the second back press, on the first
		// screen, finishes the activity.
		drawer(activity, 1);
		activity.onBackPressed();
		assertTrue(shown(activity) instanceof StatisticsFragment);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void helpAndCreditsShowTheirText() {
		HomeActivity activity = start();
		String help = ((TextView) view(drawer(activity, 4), R.id.text)).getText().toString();
		assertTrue(help, help.contains("Measure"));
		String credits = ((TextView) view(drawer(activity, 5), R.id.text)).getText().toString();
		assertTrue(credits, credits.contains("ActionBarSherlock"));
	}

	@Test
	public void ratePromptWaitsForLaunchesAndDaysAndStopsAfterNoThanks() {
		HomeActivity activity = start();
		// The first start counts one launch, far below seven, so no prompt appears.
		assertNull(dialog());
		SharedPreferences prefs = activity.getSharedPreferences("apprater", 0);
		prefs.edit().putLong("launch_count", 5).commit();
		start();
		assertNull("enough launches, but not enough days", dialog());
		// Moves the first-launch time 4 days back, past the 3-day limit; 4 * 24 * 3600 * 1000L is
		// 345,600,000 ms.
		prefs.edit().putLong("date_firstlaunch", prefs.getLong("date_firstlaunch", 0) - 4 * 24 * 3600 * 1000L).commit();
		activity = start();
		AlertDialog rate = dialog();
		assertEquals(activity.getString(R.string.dlgRate_msg), shadowOf(rate).getMessage().toString());

		press(rate, AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		// The store link is built from the app's package name.
		assertEquals("market://details?id=com.norvabex.halluxvalgus_free", store.getDataString());
		// Clears the flag the Rate button set, so the next start can prompt again.
		prefs.edit().putBoolean("dontshowagain", false).commit();

		start();
		AlertDialog later = dialog();
		// Later resets the counter to 0 and the first-launch time to now, so neither condition
		// holds on the next start.
		press(later, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(0, prefs.getLong("launch_count", -1));
		start();
		assertSame("later starts the count again", later, dialog());

		// A first-launch time of 1 is not 0, so it is kept and counts as long past; 10 launches
		// exceeds 7, so the prompt returns.
		prefs.edit().putLong("launch_count", 10).putLong("date_firstlaunch", 1).commit();
		start();
		AlertDialog again = dialog();
		assertNotSame(rate, again);
		// No thanks sets dontshowagain, so app_launched returns at once on the next start and the
		// last dialog is still the same object.
		press(again, AlertDialog.BUTTON_NEGATIVE);
		start();
		assertSame(again, dialog());
	}

}
