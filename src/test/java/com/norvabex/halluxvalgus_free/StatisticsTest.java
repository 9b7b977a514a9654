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
import org.robolectric.RobolectricTestRunner;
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
			pager.setCurrentItem(page, false);
			idle();
			Fragment chart = statistics.getChildFragmentManager().getFragments().get(page);
			ViewGroup container = (ViewGroup) chart.getView().findViewById(R.id.chart1);
			if (container.getChildAt(0) instanceof GraphicalView) {
				charts++;
			}
		}
		return charts;
	}

	@Test
	public void countsAveragesAndThreeChartPages() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		addPatient(db, "Mario", "Rossi", "M", 30, 20, 10, 20, 10, 5);
		addPatient(db, "Anna", "Verdi", "F", 28, 22, 12, 13, 7, 3);
		long sara = addPatient(db, "Sara", "Bianchi", "F", 25, 18, 9, 14, 9, 5);
		HomeActivity activity = start();
		Fragment statistics = shown(activity);
		assertEquals("1", text(statistics, R.id.txtPatientsMale));
		assertEquals("2", text(statistics, R.id.txtPatientsFemale));
		assertEquals("12°", text(statistics, R.id.txtAvgM1M2));
		assertEquals("11°", text(statistics, R.id.txtAvgMF));
		assertEquals("6°", text(statistics, R.id.txtAvgDMAA));
		assertEquals(3, chartPages(statistics));

		drawer(activity, 1);
		db.deletePatient(db.getWritableDatabase(), sara);
		assertSame(statistics, drawer(activity, 0));
		assertEquals("1", text(statistics, R.id.txtPatientsFemale));
		assertEquals(3, chartPages(statistics));
	}

	@Test
	public void aPieOfMalesOnlyIsCyan() {
		addPatient(new DatabaseHelper(RuntimeEnvironment.getApplication()), "Mario", "Rossi", "M", 30, 20, 10, 20, 10, 5);
		Fragment statistics = shown(start());
		Fragment pie = statistics.getChildFragmentManager().getFragments().get(0);
		View chart = ((ViewGroup) pie.getView().findViewById(R.id.chart1)).getChildAt(0);
		Bitmap picture = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(picture));
		assertEquals(pie.getResources().getColor(R.color.cyan), picture.getPixel(chart.getWidth() / 2, chart.getHeight() / 2));
	}

	@Test
	public void withNoPatientsAMessageAndNoPages() {
		Fragment statistics = shown(start());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_items2),
				text(statistics, R.id.txtmsg));
		assertNull(((TabSwiper) view(statistics, R.id.tabSwiper1)).getAdapter());
	}

}
