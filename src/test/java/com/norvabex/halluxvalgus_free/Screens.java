/*
 * Lets the tests use the app as a user would. It starts HomeActivity under Robolectric and drains
 * the paused main looper. It opens screens through the drawer list or a fragment's options menu,
 * reads dialogs and views, and seeds the database and the picture folder. The drawer, menu and
 * dialog helpers all idle the looper before returning, through shown, dialog or press, so callers
 * read a fragment or dialog whose work has run.
 */
package com.norvabex.halluxvalgus_free;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.norvabex.halluxvalgus_free.sqlite.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The tests' one helper: starts the app and does what a user does on its screens.
 */
final class Screens {

	static HomeActivity start() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Runs what the main thread has queued: transactions, layout, drawing. */
	static void idle() {
		// Advances the paused looper's clock by 100 ms and runs every task due by then; a task
		// posted with a longer delay stays queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Fragment transactions commit on the looper, so without idling first the old fragment, or
	 * none, would still sit in content_frame.
	 */
	static Fragment shown(HomeActivity activity) {
		idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static Fragment drawer(HomeActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.listview_drawer);
		// A null view is allowed here; the drawer's listener gets the position, and the same
		// number is passed as the row id.
		list.performItemClick(null, position, position);
		return shown(activity);
	}

	/** The item of the fragment's own options menu, as ActionBarSherlock inflates it. */
	static MenuItem menuItem(HomeActivity activity, Fragment fragment, int id) {
		// A fresh menu is built on each call, so the item is not the action bar's own; select
		// hands it straight to the fragment's handler.
		MenuBuilder menu = new MenuBuilder(activity);
		((SherlockFragment) fragment).onCreateOptionsMenu(menu, activity.getSupportMenuInflater());
		return menu.findItem(id);
	}

	static Fragment select(HomeActivity activity, Fragment fragment, int id) {
		((SherlockFragment) fragment).onOptionsItemSelected(menuItem(activity, fragment, id));
		return shown(activity);
	}

	static View view(Fragment fragment, int id) {
		return fragment.getView().findViewById(id);
	}

	static AlertDialog dialog() {
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static long addPatient(DatabaseHelper db, String first, String last, String gender, int... angles) {
		// The birth date "03/07/1985" and "valgus" are fixed. angles needs at least six values:
		// fewer throw ArrayIndexOutOfBoundsException, and any more are ignored.
		return db.insertPatient(db.getWritableDatabase(), first, last, "03/07/1985", gender, "valgus",
				angles[0], angles[1], angles[2], angles[3], angles[4], angles[5]);
	}

	static File photo(String name) {
		return new File(Environment.getExternalStorageDirectory(), "HalluxValgus/" + name);
	}

	/**
	 * Creates missing folders, then writes a plain grey JPEG at quality 90, enough for code that
	 * only needs a decodable picture.
	 */
	static File writeImage(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GRAY);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	static void tap(View view, float x, float y) {
		// Sends a lone ACTION_UP at view-local (x, y) with down and event times of 0; no
		// ACTION_DOWN comes first.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

}
