/*
 * Lets the user choose which of five data groups are shared, storing each choice as a boolean in
 * the app's default SharedPreferences. onCreateView binds the switches, and GetShareSettings fills
 * them from the stored values once view state is restored. SetShareSettings writes them back and
 * is called from both the on-screen save button and the accept menu item. The cancel menu item
 * reloads the stored values instead.
 */
package com.norvabex.halluxvalgus_free;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.norvabex.halluxvalgus_free.io.Utils;

public class ShareSettingsFragment extends SherlockFragment {

	/**
	 * Each switch is stored under a preference key equal to its field name, and it reads as off
	 * when that key has never been written.
	 */
	CompoundButton switch_registry;
	CompoundButton switch_diagnosis;
	CompoundButton switch_angles;
	CompoundButton switch_photo;
	CompoundButton switch_photorx;
	Utils utils = new Utils();
	SharedPreferences prefs;
	/**
	 * One editor is made per view and reused for every save; each save puts all five values again,
	 * so no value is left stale.
	 */
	SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows the up arrow and makes the home icon clickable; this fragment does not handle that
		// item itself.
		getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(
				true);
		getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.activity_share_settings,
				container, false);

		// Needed for onCreateOptionsMenu to be called, which adds the accept and cancel items.
		setHasOptionsMenu(true);

		switch_registry = (CompoundButton) rootView
				.findViewById(R.id.switch_registry);
		switch_diagnosis = (CompoundButton) rootView
				.findViewById(R.id.switch_diagnosis);
		switch_angles = (CompoundButton) rootView
				.findViewById(R.id.switch_angles);
		switch_photo = (CompoundButton) rootView
				.findViewById(R.id.switch_photo);
		switch_photorx = (CompoundButton) rootView
				.findViewById(R.id.switch_photorx);

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = prefs.edit();

		Button btnSave = (Button) rootView.findViewById(R.id.btnSaveShareSettings);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetShareSettings();
			}
		});
		return rootView;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Reload stored values, after the switches' own saved state, each time the screen is shown
		GetShareSettings();
	}

	/**
	 * Save shared preferences
	 * 
	 */
	public void SetShareSettings() {
		editor.putBoolean("switch_registry", switch_registry.isChecked());
		editor.putBoolean("switch_diagnosis", switch_diagnosis.isChecked());
		editor.putBoolean("switch_angles", switch_angles.isChecked());
		editor.putBoolean("switch_photo", switch_photo.isChecked());
		editor.putBoolean("switch_photorx", switch_photorx.isChecked());

		// commit writes synchronously and returns whether the write succeeded, which picks the
		// info or the error alert.
		if (editor.commit()) {
			utils.showAlert(getActivity(), R.string._INFO, R.string.saved_data);
		} else {
			utils.showAlert(getActivity(), R.string._ERROR,
					R.string.msg_genericerror);
		}
	}

	public void GetShareSettings() {
		switch_registry.setChecked(prefs.getBoolean("switch_registry", false));
		switch_diagnosis
				.setChecked(prefs.getBoolean("switch_diagnosis", false));
		switch_angles.setChecked(prefs.getBoolean("switch_angles", false));
		switch_photo.setChecked(prefs.getBoolean("switch_photo", false));
		switch_photorx.setChecked(prefs.getBoolean("switch_photorx", false));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_accept_cancel, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = false;
		switch (item.getItemId()) {
		// action_accept saves. action_cancel reloads the stored values, dropping toggles not yet saved.
		case R.id.action_accept:
			SetShareSettings();
			retValue = true;
			break;
		case R.id.action_cancel:
			GetShareSettings();
			retValue = true;
			break;
		}
		// Items other than accept and cancel, such as home, return false so that the activity or
		// other fragments can handle them.
		return retValue;
	}

}
