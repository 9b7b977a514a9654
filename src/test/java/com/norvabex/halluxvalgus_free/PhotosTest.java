/*
 * Robolectric tests, with native graphics so bitmaps are really decoded, of the photo flow:
 * picking from the gallery into four slots, rotating, cropping and saving, showing stored photos,
 * and measuring angles on an X-ray. A Gallery content provider defined here answers the pick.
 * setUp adds patient Rossi and keeps the activity's shadow to read started activities and feed
 * their results back.
 */
package com.norvabex.halluxvalgus_free;

import static com.norvabex.halluxvalgus_free.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvabex.halluxvalgus_free.sqlite.DatabaseHelper;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest {

	/** The device's gallery: gives the file path of the picked image. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so each test sets the file the next query returns.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The columns are the requested projection, so PhotoFragment finds its MediaStore DATA
			// column at index 0 in the single row holding path.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	HomeActivity activity;
	ShadowActivity home;
	long id;

	@Before
	public void setUp() {
		activity = start();
		home = shadowOf(activity);
		id = addPatient(new DatabaseHelper(activity), "Mario", "Rossi", "M", 0, 0, 0, 0, 0, 0);
		Robolectric.setupContentProvider(Gallery.class, "media");
	}

	private Fragment detail() {
		((ListView) view(drawer(activity, 1), R.id.listview)).performItemClick(null, 0, 0);
		return shown(activity);
	}

	/** Taps a photo button and picks Add, Show or Measure in its menu. */
	private Fragment choose(Fragment detail, int button, int which) {
		view(detail, button).performClick();
		shadowOf(dialog()).clickOnItem(which);
		return shown(activity);
	}

	private Bitmap bitmap(ImageView image) {
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	@Test
	public void addAPhotoToEachSlot() throws Exception {
		// Buttons map by index to file suffixes: 1 for pre, 0 for post, then the slot number.
		int[] buttons = { R.id.photoPre1, R.id.photoPre2, R.id.photoPost1, R.id.photoPost2 };
		String[] names = { "1_1", "1_2", "0_1", "0_2" };
		Fragment detail = detail();
		for (int slot = 0; slot < 4; slot++) {
			// A fresh 600 x 400 landscape image each round, written to the same path.
			File picked = writeImage(new File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg"), 600, 400);
			ExifInterface exif = new ExifInterface(picked.getPath());
			// Even slots get a 90° EXIF rotation and odd slots 270°, so both turn directions are
			// checked.
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(
					slot % 2 == 0 ? ExifInterface.ORIENTATION_ROTATE_90 : ExifInterface.ORIENTATION_ROTATE_270));
			exif.saveAttributes();
			Gallery.path = picked.getPath();
			assertTrue(choose(detail, buttons[slot], 0) instanceof PhotoFragment);
			Intent gallery = home.getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, gallery.getAction());
			// Answers the gallery pick with a content URI that Gallery resolves to picked's path.
			home.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));

			Fragment confirm = shown(activity);
			File saved = photo("patient_" + id + "_" + names[slot] + ".jpg");
			// The rotation is applied to the saved copy: it is 400 wide, upright, and the preview
			// is 600 tall.
			assertEquals("upright", 400, BitmapFactory.decodeFile(saved.getPath()).getWidth());
			assertEquals(600, bitmap((ImageView) view(confirm, R.id.imgPhoto)).getHeight());
			// The next started activity is the crop screen; it is built for real and its result is
			// fed back.
			Intent crop = home.getNextStartedActivityForResult().intent;
			CropImage cropScreen = Robolectric.buildActivity(CropImage.class, crop).create().get();
			home.receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
			idle();
			// After cropping, the preview is a 400 x 400 square.
			assertEquals("cropped square", 400, bitmap((ImageView) view(confirm, R.id.imgPhoto)).getHeight());
			assertEquals("the gallery's file is left as it is", 600, BitmapFactory.decodeFile(picked.getPath()).getWidth());

			// Save returns to the detail, where the slot button shows the photo as its background
			// and no text.
			view(confirm, R.id.btnSave).performClick();
			detail = shown(activity);
			assertTrue(detail instanceof PatientDetailFragment);
			assertEquals(400, BitmapFactory.decodeFile(saved.getPath()).getHeight());
			Button button = (Button) view(detail, buttons[slot]);
			assertTrue(button.getBackground() instanceof BitmapDrawable);
			assertEquals("", button.getText().toString());
		}

		// Picking again for Pre1 and going back from the confirm screen deletes the saved copy but
		// leaves the gallery's file.
		choose(detail, R.id.photoPre1, 0);
		home.receiveResult(home.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		view(shown(activity), R.id.btnBack).performClick();
		assertTrue(shown(activity) instanceof PatientDetailFragment);
		assertFalse(photo("patient_" + id + "_1_1.jpg").exists());
		assertTrue(new File(Gallery.path).exists());
	}

	@Test
	public void pickingNothingGoesBackToTheDetail() {
		choose(detail(), R.id.photoPre1, 0);
		// A cancelled pick with no data returns to the detail, through the else branch of
		// PhotoFragment.onActivityResult.
		home.receiveResult(home.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(shown(activity) instanceof PatientDetailFragment);
	}

	@Test
	public void showTheStoredPhotoOfSlotOneAndTwo() throws Exception {
		// Show opens the stored file in the confirm screen with its path as picturePath; widths
		// 300 and 250 tell the two slots apart.
		writeImage(photo("patient_" + id + "_1_1.jpg"), 300, 200);
		Fragment confirm = choose(detail(), R.id.photoPre1, 1);
		assertTrue(confirm instanceof PhotoConfirmFragment);
		assertEquals(300, bitmap((ImageView) view(confirm, R.id.imgPhoto)).getWidth());
		assertTrue(confirm.getArguments().getString("picturePath").endsWith("patient_" + id + "_1_1.jpg"));

		writeImage(photo("patient_" + id + "_1_2.jpg"), 250, 200);
		confirm = choose(detail(), R.id.photoPre2, 1);
		assertEquals(250, bitmap((ImageView) view(confirm, R.id.imgPhoto)).getWidth());
	}

	/** Taps the X-ray at pixel (x, y) of its 400 x 400 bitmap. */
	private void tapXray(View image, int x, int y) {
		// Aims at the pixel's centre in view coordinates: x 200 on an 800-wide view becomes 200.5
		// * 800 / 400 = 401.
		tap(image, (x + 0.5f) * image.getWidth() / 400, (y + 0.5f) * image.getHeight() / 400);
	}

	/**
	 * Selects an angle type, then taps a horizontal first line from (0, 100) to (200, 100) and a
	 * second from (0, 0) to the slope point, and returns the value text.
	 */
	private String measure(Fragment angles, int type, int value, int slopeX, int slopeY) {
		view(angles, type).performClick();
		View image = view(angles, R.id.imgPhoto);
		tapXray(image, 0, 100);
		tapXray(image, 200, 100);
		tapXray(image, 0, 0);
		tapXray(image, slopeX, slopeY);
		return ((TextView) view(angles, value)).getText().toString();
	}

	@Test
	public void measureTheThreeAnglesOnTheXrayAndSave() throws Exception {
		writeImage(photo("patient_" + id + "_0_2.jpg"), 400, 400);
		DatabaseHelper db = new DatabaseHelper(activity);
		// Seeds post angles M1M2 9, MF 12, DMMA 6; false targets the post set, as the detail's
		// post fields show below.
		db.updatePatientAngles(db.getWritableDatabase(), (int) id, 9, 12, 6, false);
		Fragment detail = detail();
		choose(detail, R.id.photoPre2, 2);
		// Pre2 has no photo, so Measure shows the noimage message instead.
		assertEquals(activity.getString(R.string.noimage), shadowOf(dialog()).getMessage().toString());

		Fragment angles = choose(shown(activity), R.id.photoPost2, 2);
		assertTrue(angles instanceof PhotoAngleFragment);
		View image = view(angles, R.id.imgPhoto);
		// A move over the image shows the magnifier container with a preview.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 50, 0));
		assertEquals(View.VISIBLE, view(angles, R.id.imgContainer).getVisibility());
		assertNotNull(((ImageView) view(angles, R.id.imgPreview)).getDrawable());

		// The second line rises 200 over 100, atan(2) = 63.43°, shown as 63.
		assertEquals("63°", measure(angles, R.id.txtM1M2, R.id.txtValueM1M2, 100, 200));
		// Once four points are set the magnifier is hidden.
		assertEquals(View.INVISIBLE, view(angles, R.id.imgContainer).getVisibility());
		// Cancel resets the M1M2 value to 0.
		view(angles, R.id.btnCancel).performClick();
		assertEquals("0°", ((TextView) view(angles, R.id.txtValueM1M2)).getText().toString());
		// Against the perpendicular the same line gives 90 - 63.43 = 26.57, shown as 26, so the
		// value is cut, not rounded.
		assertEquals("against the perpendicular", "26°", measure(angles, R.id.txtDMMA, R.id.txtValueDMMA, 100, 200));
		view(angles, R.id.btnSave).performClick();
		detail = shown(activity);
		// Saving writes all three: M1M2 0 replaces the stored 9, MF keeps 12, DMMA becomes 26.
		assertEquals("cancelled", "0°", ((TextView) view(detail, R.id.postM1M2)).getText().toString());
		assertEquals("as stored", "12°", ((TextView) view(detail, R.id.postMF)).getText().toString());
		assertEquals("26°", ((TextView) view(detail, R.id.postDMMA)).getText().toString());

		angles = choose(detail, R.id.photoPost2, 2);
		// (0, 0) to (100, 100) gives 45°; saving it leaves DMMA 26 and the pre values as they
		// were.
		assertEquals("45°", measure(angles, R.id.txtMF, R.id.txtValueMF, 100, 100));
		view(angles, R.id.btnSave).performClick();
		detail = shown(activity);
		assertEquals("45°", ((TextView) view(detail, R.id.postMF)).getText().toString());
		assertEquals("26°", ((TextView) view(detail, R.id.postDMMA)).getText().toString());
		assertEquals("0°", ((TextView) view(detail, R.id.preM1M2)).getText().toString());
		angles = choose(detail, R.id.photoPost2, 2);
		// A second line with no horizontal run still gives 90°.
		assertEquals("vertical", "90°", measure(angles, R.id.txtM1M2, R.id.txtValueM1M2, 0, 200));
	}

	@Test
	public void zoomShowsTheAngleOfFourTaps() throws Exception {
		// The zoom screen opens even before any photo file exists.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new ZoomFragment()).commit();
		assertTrue("no photo yet", shown(activity) instanceof ZoomFragment);
		// Writing patient_7_1_1.jpg gives the next zoom screen an image to show.
		writeImage(photo("patient_7_1_1.jpg"), 400, 400);
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new ZoomFragment()).commit();
		ImageView image = (ImageView) view(shown(activity), R.id.imgZoom);
		tapXray(image, 0, 100);
		tapXray(image, 200, 100);
		tapXray(image, 0, 0);
		tapXray(image, 100, 100);
		// The same taps as measure with slope point (100, 100) give 45°, shown as a toast.
		assertEquals("Angolo: 45", ShadowToast.getTextOfLatestToast());
		// Pixel (200, 100), the second tap, is painted red on the bitmap.
		assertEquals("marked where tapped", Color.RED, bitmap(image).getPixel(200, 100));
	}

}
