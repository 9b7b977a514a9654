package com.norvabex.halluxvalgus_free.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list view of the backup screen.
 */
public class FastSearchListView extends ListView {

	public FastSearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
