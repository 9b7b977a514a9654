/*
 * Checks three sharing paths. The share settings screen (drawer row 3) keeps four switches in the
 * default SharedPreferences: save and accept store them, and cancel reloads them. Mailing one
 * patient builds the text and attachments that those switches choose. The backup screen (drawer
 * row 2) writes a CSV to the cache folder and mails it through a content URI. setUp starts the app
 * and stores one patient; its id appears in photo names and CSV rows.
 */
package com.norvabex.halluxvalgus_free;

import static com.norvabex.halluxvalgus_free.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.norvabex.halluxvalgus_free.sqlite.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

	HomeActivity activity;
	SharedPreferences prefs;
	long id;

	@Before
	public void setUp() {
		activity = start();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The id returned here is the patient's key; the tests put it into the photo name and
		// expect it as the first CSV field.
		id = addPatient(new DatabaseHelper(activity), "Mario", "Rossi", "M", 30, 20, 10, 18, 8, 4);
	}

	private CompoundButton toggle(Fragment settings, int id) {
		CompoundButton button = (CompoundButton) view(settings, id);
		button.toggle();
		return button;
	}

	@Test
	public void shareSettingsAreSavedAndCancelReloadsThem() {
		Fragment settings = drawer(activity, 3);
		toggle(settings, R.id.switch_registry);
		toggle(settings, R.id.switch_angles);
		view(settings, R.id.btnSaveShareSettings).performClick();
		// The preference keys are the switches' names. Only the two toggled switches read true;
		// photo stays false.
		assertEquals(activity.getString(R.string.saved_data), shadowOf(dialog()).getMessage().toString());
		assertTrue(prefs.getBoolean("switch_registry", false));
		assertTrue(prefs.getBoolean("switch_angles", false));
		assertFalse(prefs.getBoolean("switch_photo", false));

		// The photo switch is toggled but not saved, so cancel must reload it from the preferences
		// (off). The saved angles switch stays on.
		CompoundButton photo = toggle(settings, R.id.switch_photo);
		select(activity, settings, R.id.action_cancel);
		assertFalse(photo.isChecked());
		assertTrue(((CompoundButton) view(settings, R.id.switch_angles)).isChecked());

		// Accept stores the switches just as the save button does.
		toggle(settings, R.id.switch_photorx);
		select(activity, settings, R.id.action_accept);
		assertTrue(prefs.getBoolean("switch_photorx", false));

		// Turns photorx off without saving, then leaves. Coming back gives the same fragment
		// instance, yet the switch reads true again, so each visit reloads from the preferences.
		toggle(settings, R.id.switch_photorx);
		drawer(activity, 1);
		assertSame(settings, drawer(activity, 3));
		assertTrue(((CompoundButton) view(settings, R.id.switch_photorx)).isChecked());
	}

	@Test
	public void sharePatientByEmailFollowsTheSwitches() throws Exception {
		// commit writes synchronously, so the switches are set before the patient screen reads
		// them.
		prefs.edit().putBoolean("switch_registry", true).putBoolean("switch_angles", true)
				.putBoolean("switch_photo", true).putBoolean("switch_photorx", true).commit();
		// Only this one photo file exists; all four switches are on, yet the test expects a single
		// attachment, because missing files are skipped.
		File photo = writeImage(photo("patient_" + id + "_1_1.jpg"), 10, 10);
		((ListView) view(drawer(activity, 1), R.id.listview)).performItemClick(null, 0, 0);
		select(activity, shown(activity), R.id.action_sendemail);

		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals("Patient Rossi Mario", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains("Rossi Mario born on 03/07/1985"));
		assertTrue(body, body.contains("M1M2 angle: 12°"));
		// "valgus" was stored through addPatient, but the mail body must leave that field out.
		assertFalse(body, body.contains("valgus"));
		ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals("only the files that exist", 1, attached.size());
		assertEquals(Uri.fromFile(photo), attached.get(0));
	}

	@Test
	public void backupWritesTheCsvAndMailsIt() throws Exception {
		// Runs each AsyncTask's background work inline on the calling thread, so the CSV is
		// written before the next idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		File csv = new File(activity.getCacheDir(), "HalluxValgus.csv");
		Fragment backup = drawer(activity, 2);
		view(backup, R.id.btnExport).performClick();
		// With the e-mail field empty, export only shows the insert_email dialog and writes
		// nothing.
		assertEquals(activity.getString(R.string.insert_email), shadowOf(dialog()).getMessage().toString());
		assertFalse(csv.exists());

		((EditText) view(backup, R.id.txtEmail)).setText("doctor@example.org");
		view(backup, R.id.btnExport).performClick();
		// Runs the export task's posted steps, which start the mail activity.
		idle();
		assertFalse("not on shared storage", new File(Environment.getExternalStorageDirectory(), "HalluxValgus.csv").exists());
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertArrayEquals(new String[] { "doctor@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// Masks out the other flags, so only the read grant is required to be set.
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Uri attached = mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
		assertEquals("content", attached.getScheme());
		// The file is read back through the content resolver, the same way a mail app would open
		// the content URI.
		String[] rows = new String(activity.getContentResolver().openInputStream(attached).readAllBytes()).split("\n");
		// A header plus one row for the single patient. split drops trailing empty strings, so a
		// final newline would add no row.
		assertEquals(2, rows.length);
		assertTrue(rows[0], rows[0].startsWith("\"Cod\",\"First name\",\"Last name\""));
		// Every field is quoted: the id, names, birth date, gender, "valgus", then the six angles
		// in the order they were stored.
		assertEquals("\"" + id + "\",\"Mario\",\"Rossi\",\"03/07/1985\",\"M\",\"valgus\",\"30\",\"20\",\"10\",\"18\",\"8\",\"4\"",
				rows[1]);
	}

}
