/*
 * Shows the credits screen: inflates the shared text layout and fills its one TextView with the
 * credits string resource.
 */
package com.norvabex.halluxvalgus_free;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class CreditsFragment extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_text, container, false);
		((TextView) rootView.findViewById(R.id.text)).setText(R.string.credits_text);
		return rootView;
	}

}
