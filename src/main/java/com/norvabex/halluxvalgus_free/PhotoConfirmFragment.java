package com.norvabex.halluxvalgus_free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.norvabex.halluxvalgus_free.core.Patient;
import com.norvabex.halluxvalgus_free.io.Utils;
import com.norvabex.halluxvalgus_free.sqlite.DatabaseHelper;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a picked photo rotated upright, saves a copy under HalluxValgus, then opens the square
 * crop screen over that copy. The picked file is never written or deleted.
 */
public class PhotoConfirmFragment extends SherlockFragment implements
		View.OnClickListener {

	Button btnBack;
	Button btnSave;
	ImageView mImageView;
	private File mFileTemp;
	public static final int REQUEST_CODE_CROP_IMAGE = 3;
	int idPatient;
	FragmentActivity act;
	boolean isPre;
	int idPhoto;
	Patient patient;
	DatabaseHelper db;
	Utils utils;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		act = getActivity();
		View rootView = inflater.inflate(R.layout.activity_photoconfirm,
				container, false);

		mImageView = (ImageView) rootView.findViewById(R.id.imgPhoto);
		btnBack = (Button) rootView.findViewById(R.id.btnBack);
		btnSave = (Button) rootView.findViewById(R.id.btnSave);
		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);

		// Expects picturePath, id, isPre and idPhoto in the arguments; a missing int reads as 0.
		String picturePath = getArguments().getString("picturePath");
		idPatient = getArguments().getInt("id");
		isPre = getArguments().getBoolean("isPre");
		idPhoto = getArguments().getInt("idPhoto");
		db = new DatabaseHelper(act);
		patient = db.getPatient(idPatient);
		if (patient == null) {
			// The patient was deleted while this screen waited on the back stack: the list is shown.
			getFragmentManager().beginTransaction().replace(R.id.content_frame, new PatientListFragment()).commit();
			return rootView;
		}
		utils = new Utils();
		Bitmap bmp = utils.decodeFile(act, new File(picturePath));
		try {
			mImageView.setImageBitmap(utils.adjustImageRotation(bmp,
					picturePath));
		} catch (IOException e1) {
			e1.printStackTrace();
			// Without the rotation info the picture is shown as decoded.
			mImageView.setImageBitmap(bmp);
		}

		// The bitmap is read back from the view so the saved copy holds the rotated image, not the
		// raw decode.
		Bitmap finalBitmap = ((BitmapDrawable) mImageView.getDrawable())
				.getBitmap();
		// Saving before the crop means a copy exists even if the crop is cancelled, since a
		// cancelled crop leaves this image in place.
		savePhoto(finalBitmap);

		// The crop runs on the saved copy (mFileTemp, set by savePhoto), not on the source picture.
		startCropImage();

		return rootView;
	}

	@Override
	public void onClick(View v) {
		SherlockFragment newFragment = new PatientDetailFragment();
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();

		Bundle args = new Bundle();
		args.putInt("id", idPatient);
		newFragment.setArguments(args);

		switch (v.getId()) {
		case R.id.btnBack:
			// Back removes the copy written in onCreateView; the source picture stays.
			mFileTemp.delete();
			transaction.replace(R.id.content_frame, newFragment);
			transaction.commit();
			break;
		case R.id.btnSave:
			Bitmap finalBitmap = ((BitmapDrawable) mImageView.getDrawable())
					.getBitmap();
			// Writes to the same file name as the first save, replacing it with whatever is shown
			// now, cropped or not. A failed write shows the error and stays here.
			if (!savePhoto(finalBitmap)) {
				utils.showAlert(act, R.string._ERROR, R.string.msg_genericerror);
				break;
			}
			transaction.replace(R.id.content_frame, newFragment);
			transaction.commit();
			break;
		}
	}

	private void startCropImage() {
		Intent intent = new Intent(act, CropImage.class);
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", true);
		// Equal aspect values make the crop box square.
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 2);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled crop keeps the current image.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REQUEST_CODE_CROP_IMAGE:

			String path = data.getStringExtra("image-path");
			if (path == null) {

				return;
			}

			// The returned path is only checked for null; the image is read from mFileTemp.
			Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
			mImageView.setImageBitmap(bitmap);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes patient_<id>_<1 if pre, else 0>_<idPhoto>.jpg, so patient 7, pre, photo 1 gives
	 * patient_7_1_1.jpg. Returns true only if compress succeeded and close ran without an exception.
	 */
	private boolean savePhoto(Bitmap finalBitmap) {
		Boolean response = false;
		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root + "/HalluxValgus");
		if (!myDir.exists())
			myDir.mkdirs();
		String fname = "patient_" + idPatient + "_" + (isPre ? "1" : "0")
				+ "_" + idPhoto + ".jpg";
		File file = new File(myDir, fname);
		mFileTemp = file;
		// An existing file with the same name is deleted first, so it is replaced.
		if (file.exists())
			file.delete();
		try (FileOutputStream out = new FileOutputStream(file)) {
			response = finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			response = false;
		}

		return response;
	}
}
