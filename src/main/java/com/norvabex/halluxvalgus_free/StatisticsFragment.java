/*
 * Builds the statistics screen from the database: patient counts by gender, the three average
 * angles and a swipeable set of three charts. onCreateView reads the gender counts and the average
 * trend once and hands them to the chart fragments. It then fills the text fields and only after
 * that attaches the pager adapter, which creates the chart pages. With no gender data the charts
 * are skipped and a no-items message is shown instead.
 */
package com.norvabex.halluxvalgus_free;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.norvabex.halluxvalgus_free.core.ChartAvgTrendItem;
import com.norvabex.halluxvalgus_free.core.ChartItem;
import com.norvabex.halluxvalgus_free.io.Utils;
import com.norvabex.halluxvalgus_free.sqlite.DatabaseHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.telvilia.android.tabswiperlib.TabSwiper;

import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class StatisticsFragment extends SherlockFragment {

	DatabaseHelper db;
	List<ChartItem> items;
	List<ChartAvgTrendItem> trendList;
	TextView txtPatientsMale;
	TextView txtPatientsFemale;
	TextView txtAvgM1M2;
	TextView txtAvgMF;
	TextView txtAvgDMAA;
	TextView txtUpdatedAt;
	Utils utils = new Utils();
	private ChartsAdapter adapter;

	/**
	 * The charts keep their data in static fields, which these get on each onCreateView, so the
	 * pages that the child fragment manager gives back draw it too. getItem makes new pages.
	 */
	Fragment chart1 = new Chart_Pie();
	Fragment chart2 = new Chart_BarChart();
	Fragment chart3 = new Chart_Average();
	private TabSwiper ts;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		View rootView = inflater.inflate(R.layout.activity_statistics,
				container, false);

		txtPatientsMale = (TextView) rootView
				.findViewById(R.id.txtPatientsMale);
		txtPatientsFemale = (TextView) rootView
				.findViewById(R.id.txtPatientsFemale);

		txtAvgM1M2 = (TextView) rootView.findViewById(R.id.txtAvgM1M2);
		txtAvgMF = (TextView) rootView.findViewById(R.id.txtAvgMF);
		txtAvgDMAA = (TextView) rootView.findViewById(R.id.txtAvgDMAA);

		db = new DatabaseHelper(getActivity());

		// Get Patients Angles average values and trend
		items = db.getGendersChart();
		trendList = db.getAvgTrend();
		((Chart_Pie) chart1).SetData(items);
		((Chart_BarChart) chart2).SetData(items);
		((Chart_Average) chart3).SetData(trendList);
		int[] avgAngles = db.getAvgAngles();
		// An empty array leaves the three fields as laid out; otherwise it is read as at least
		// three values, in the order M1M2, MF, DMAA.
		if (avgAngles.length > 0) {
			txtAvgM1M2.setText(utils.formatAngleText(avgAngles[0]));
			txtAvgMF.setText(utils.formatAngleText(avgAngles[1]));
			txtAvgDMAA.setText(utils.formatAngleText(avgAngles[2]));
		}
		
		if (items != null && items.size() > 0) {
			for (ChartItem item : items) {
				// Only the keys M and F are shown; any other key in the list is skipped, and a
				// gender missing from the list leaves its field unchanged.
				if (item.getKey().equals("M")) {
					txtPatientsMale.setText(item.getValue().toString());
				} else if (item.getKey().equals("F")) {
					txtPatientsFemale.setText(item.getValue().toString());
				}
			}
		} else {
			
			TextView txtmsg = (TextView) rootView
						.findViewById(R.id.txtmsg);		
			   	txtmsg.setText(getResources().getString(R.string.no_items2));
			
		}

		ts = (TabSwiper) rootView.findViewById(R.id.tabSwiper1);
		// Without items no adapter is set, so the swiper stays empty under the no-items message.
		if (items != null && items.size() > 0) {
			adapter = new ChartsAdapter(getChildFragmentManager());
			ts.setAdapter(adapter);
		}

		return rootView;
	}

	/**
	 * Parses a fixed string in day/month/year order and formats it with the date format chosen in
	 * the device settings.
	 */
	public String getDate() {
		String dateOfBirth = "26/02/1974";
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Date date = null;
		try {
			date = sdf.parse(dateOfBirth);
		} catch (ParseException e) {
		}
		java.text.DateFormat dateFormat = android.text.format.DateFormat
				.getDateFormat(getActivity());

		return dateFormat.format(date);
	}

	/**
	 * Supplies pages to the swiper. As a state pager adapter it may destroy pages that move off
	 * screen and call getItem again later, so each page is built fresh and gets its data from the
	 * charts' static fields.
	 */
	public class ChartsAdapter extends FragmentStatePagerAdapter {

		public ChartsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Fixed at three, matching positions 0 to 2 below: 0 is the pie, 1 the bar chart and 2
			// the average trend.
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			switch (position) {
			case 0:
				f = new Chart_Pie();
				break;
			case 1:
				f = new Chart_BarChart();
				break;
			case 2:
				f = new Chart_Average();
				break;
			}
			return f;
		}

	}

	private static int[] COLORS = new int[] { R.color.pink,
			R.color.cyan };
	private CategorySeries mSeries;
	private DefaultRenderer mRenderer;
	private GraphicalView mChartView;
	private static ArrayList<String> NAME_LIST;
	private static ArrayList<Integer> VALUES;

	

}
