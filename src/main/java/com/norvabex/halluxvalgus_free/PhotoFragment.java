package com.norvabex.halluxvalgus_free;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Lets the user pick an image from the gallery and hands its file path on to PhotoConfirmFragment,
 * with the id, isPre and idPhoto arguments it was given. A cancelled pick goes back to the
 * patient's detail.
 */
public class PhotoFragment extends SherlockFragment {

	public static final int REQUEST_CODE_GALLERY = 1;
	int idPatient;
	boolean isPre;
	int idPhoto;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		idPatient = getArguments().getInt("id");
		isPre = getArguments().getBoolean("isPre");
		idPhoto = getArguments().getInt("idPhoto");
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_CODE_GALLERY);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SherlockFragment fragment;
		Bundle args = new Bundle();
		args.putInt("id", idPatient);
		if (resultCode == Activity.RESULT_OK && data != null) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getActivity().getContentResolver().query(data.getData(), filePathColumn, null, null, null);
			cursor.moveToFirst();
			args.putString("picturePath", cursor.getString(cursor.getColumnIndex(filePathColumn[0])));
			cursor.close();
			args.putBoolean("isPre", isPre);
			args.putInt("idPhoto", idPhoto);
			fragment = new PhotoConfirmFragment();
		} else {
			fragment = new PatientDetailFragment();
		}
		fragment.setArguments(args);
		getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}

}
