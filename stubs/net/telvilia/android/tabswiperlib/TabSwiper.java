// Stand-in for the TabSwiper library (no package registry serves it): a plain ViewPager that shows
// the pages of the adapter it is given and swipes between them.
package net.telvilia.android.tabswiperlib;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class TabSwiper extends ViewPager {

	public TabSwiper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
