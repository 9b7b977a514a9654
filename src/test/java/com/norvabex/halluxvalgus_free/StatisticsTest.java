/*
 * Checks the statistics screen, which HomeActivity shows on start: male and female counts, rounded
 * angle averages and the pager of charts. Native graphics mode makes the charts really draw, so a
 * pixel of the pie shows whether it was redrawn after the patients changed. Patients are written
 * straight through DatabaseHelper, either before start or while another screen is shown. The
 * fragment must therefore reread the database on every visit and on resume.
 */
package com.norvabex.halluxvalgus_free;

import static com.norvabex.halluxvalgus_free.Screens.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvabex.halluxvalgus_free.sqlite.DatabaseHelper;

import net.telvilia.android.tabswiperlib.TabSwiper;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsTest {

	private String text(Fragment fragment, int id) {
		return ((TextView) view(fragment, id)).getText().toString();
	}

	/** Swipes through the pager and returns how many pages drew a chart. */
	private int chartPages(Fragment statistics) {
		TabSwiper pager = (TabSwiper) view(statistics, R.id.tabSwiper1);
		int charts = 0;
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			// Jumps without animation; idle then lets the pager create the page's fragment before
			// it is looked up.
			pager.setCurrentItem(page, false);
			idle();
			Fragment chart = (Fragment) pager.getAdapter().instantiateItem(pager, page);
			ViewGroup container = (ViewGroup) chart.getView().findViewById(R.id.chart1);
			// A page counts only when chart1 holds exactly one child and that child is a
			// GraphicalView; an empty or doubled container does not count.
			if (container.getChildCount() == 1 && container.getChildAt(0) instanceof GraphicalView) {
				charts++;
			}
		}
		return charts;
	}

	@Test
	public void countsAveragesAndThreeChartPages() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// These angles give the expected averages as mean differences of angle 1−4, 2−5 and 3−6.
		// For the first: (10+15+11)/3 = 12. The second, (10+15+9)/3 ≈ 11.3, shows as 11°, and the
		// third, (5+9+4)/3, gives 6°.
		addPatient(db, "Mario", "Rossi", "M", 30, 20, 10, 20, 10, 5);
		addPatient(db, "Anna", "Verdi", "F", 28, 22, 12, 13, 7, 3);
		addPatient(db, "Sara", "Bianchi", "F", 25, 18, 9, 14, 9, 5);
		HomeActivity activity = start();
		Fragment statistics = shown(activity);
		assertEquals("1", text(statistics, R.id.txtPatientsMale));
		assertEquals("2", text(statistics, R.id.txtPatientsFemale));
		assertEquals("12°", text(statistics, R.id.txtAvgM1M2));
		assertEquals("11°", text(statistics, R.id.txtAvgMF));
		assertEquals("6°", text(statistics, R.id.txtAvgDMAA));
		assertEquals(3, chartPages(statistics));
	}

	/** The colour at the middle of the pie page's one chart. */
	private int pieColour(Fragment statistics) {
		TabSwiper pager = (TabSwiper) view(statistics, R.id.tabSwiper1);
		pager.setCurrentItem(0, false);
		idle();
		// With a single patient the pie is one full slice, so the centre pixel is that slice's
		// colour.
		Fragment pie = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
		ViewGroup container = (ViewGroup) pie.getView().findViewById(R.id.chart1);
		assertEquals(1, container.getChildCount());
		View chart = container.getChildAt(0);
		Bitmap picture = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(picture));
		return picture.getPixel(chart.getWidth() / 2, chart.getHeight() / 2);
	}

	@Test
	public void everyVisitAndResumeChartsTheStoredPatients() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		long anna = addPatient(db, "Anna", "Verdi", "F", 28, 22, 12, 13, 7, 3);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity activity = controller.get();
		Fragment statistics = shown(activity);
		// Anna is female and the pie is pink; later, with only Mario (male), it turns cyan.
		assertEquals(activity.getResources().getColor(R.color.pink), pieColour(statistics));

		// The patients are swapped while the list screen is up; back press must return the same
		// statistics instance, now showing the new data.
		drawer(activity, 1);
		db.deletePatient(db.getWritableDatabase(), anna);
		long mario = addPatient(db, "Mario", "Rossi", "M", 30, 20, 10, 20, 10, 5);
		activity.onBackPressed();
		assertSame(statistics, shown(activity));
		assertEquals("1", text(statistics, R.id.txtPatientsMale));
		assertEquals(activity.getResources().getColor(R.color.cyan), pieColour(statistics));

		// Deleting Mario leaves no patients, so the visit to row 0 builds the empty state. Sara is
		// added while the list is up, and the next visit must bring the three pages back.
		drawer(activity, 1);
		db.deletePatient(db.getWritableDatabase(), mario);
		drawer(activity, 0);
		drawer(activity, 1);
		addPatient(db, "Sara", "Bianchi", "F", 25, 18, 9, 14, 9, 5);
		assertSame(statistics, drawer(activity, 0));
		assertEquals(3, chartPages(statistics));
		assertEquals(activity.getResources().getColor(R.color.pink), pieColour(statistics));
		// Pause and resume must leave the charts drawn and all three pages in place.
		controller.pause().resume();
		assertEquals(activity.getResources().getColor(R.color.pink), pieColour(statistics));
		assertEquals(3, chartPages(statistics));
	}

	@Test
	public void withNoPatientsAMessageAndNoPages() {
		Fragment statistics = shown(start());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_items2),
				text(statistics, R.id.txtmsg));
		// With no patients the pager gets no adapter at all, not an empty one.
		assertNull(((TabSwiper) view(statistics, R.id.tabSwiper1)).getAdapter());
	}

}
