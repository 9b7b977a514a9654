/*
 * Adds a three-argument onCreateView to the ActionBarSherlock fragment activity that always
 * returns null and supplies no view.
 */
package com.norvabex.halluxvalgus_free;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class BaseFragmentActivity extends SherlockFragmentActivity {
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}
}
