/*
 * Robolectric tests of the patient screens: list order and search, the add and edit forms, the
 * three-patient limit of the free edition, deleting, and the detail view. setUp starts the
 * activity and opens a DatabaseHelper on it. Tests insert patients straight into the database with
 * addPatient, then reach the screens through the drawer and menu helpers from Screens.
 */
package com.norvabex.halluxvalgus_free;

import static com.norvabex.halluxvalgus_free.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.MenuItem;
import com.norvabex.halluxvalgus_free.core.Patient;
import com.norvabex.halluxvalgus_free.sqlite.DatabaseHelper;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatientsTest {

	HomeActivity activity;
	DatabaseHelper db;

	@Before
	public void setUp() {
		activity = start();
		db = new DatabaseHelper(activity);
	}

	/**
	 * Opens Patients through the drawer on every call before returning its list view.
	 */
	private ListView patientList() {
		return (ListView) view(drawer(activity, 1), R.id.listview);
	}

	/**
	 * Builds a fresh row for the position with no recycled view and reads its name text, for
	 * example "Rossi Anna".
	 */
	private String name(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.txtPatientName)).getText().toString();
	}

	/**
	 * The cast assumes the stripe's background is a ColorDrawable.
	 */
	private int stripe(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((ColorDrawable) row.findViewById(R.id.stripe).getBackground()).getColor();
	}

	@Test
	public void listIsSortedByLastThenFirstNameWithGenderStripes() {
		// With no patients the empty placeholder is visible.
		assertEquals(View.VISIBLE, view(drawer(activity, 1), R.id.list_empty).getVisibility());
		addPatient(db, "Mario", "Rossi", "M", 0, 0, 0, 0, 0, 0);
		addPatient(db, "Anna", "Rossi", "F", 0, 0, 0, 0, 0, 0);
		addPatient(db, "Luca", "Bianchi", "M", 0, 0, 0, 0, 0, 0);
		// Switches to Home first, so the next patientList() opens the list again after the three
		// inserts.
		drawer(activity, 0);
		ListView list = patientList();
		assertEquals(View.GONE, view(shown(activity), R.id.list_empty).getVisibility());
		assertEquals(3, list.getAdapter().getCount());
		// Sorted by last name, then first name: Bianchi before both Rossi entries, and Anna before
		// Mario.
		assertEquals("Bianchi Luca", name(list, 0));
		assertEquals("Rossi Anna", name(list, 1));
		assertEquals("Rossi Mario", name(list, 2));
		// Row 1 is Anna, "F", with the pink stripe; row 2 is Mario, "M", with cyan.
		assertEquals(activity.getResources().getColor(R.color.pink), stripe(list, 1));
		assertEquals(activity.getResources().getColor(R.color.cyan), stripe(list, 2));
		// With the arguments (1, 1) one patient comes back, Rossi Anna, second in the sorted
		// order.
		List<Patient> page = db.getPatients(1, 1);
		assertEquals(1, page.size());
		assertEquals("Rossi Anna", page.get(0).getPatientName());
	}

	@Test
	public void searchFiltersByLastNameAndCollapsingShowsAll() {
		addPatient(db, "Mario", "Rossi", "M", 0, 0, 0, 0, 0, 0);
		addPatient(db, "Luca", "Bianchi", "M", 0, 0, 0, 0, 0, 0);
		ListView list = patientList();
		MenuItem search = menuItem(activity, shown(activity), R.id.menu_search);
		search.expandActionView();
		((EditText) search.getActionView()).setText("ROS");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Rossi Mario", name(list, 0));
		// Collapsing the search brings back both patients.
		search.collapseActionView();
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void addPatientThroughTheForm() {
		Fragment form = select(activity, drawer(activity, 1), R.id.action_add);
		assertTrue(form instanceof PatientNewFragment);
		((EditText) view(form, R.id.txtFirstname)).setText("Anna");
		((EditText) view(form, R.id.txtLastname)).setText("Verdi");
		((EditText) view(form, R.id.txtDiagnosis)).setText("hallux valgus");
		((ToggleButton) view(form, R.id.switchGender)).setChecked(true);
		// A touch down on the date field opens the date picker dialog.
		view(form, R.id.txtDateOfBirth).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		AlertDialog date = dialog();
		((DatePicker) date.findViewById(R.id.dialog_datepicker)).updateDate(1985, 6, 3);
		press(date, AlertDialog.BUTTON_POSITIVE);
		assertEquals("03/07/1985", ((EditText) view(form, R.id.txtDateOfBirth)).getText().toString());

		// Accepting a valid form returns to the patient list.
		assertTrue(select(activity, form, R.id.action_accept) instanceof PatientListFragment);
		// 999999 and 0 fetch every patient; Verdi is the only one.
		Patient anna = db.getPatients(999999, 0).get(0);
		assertEquals("Verdi Anna", anna.getPatientName());
		assertEquals("03/07/1985", anna.getDateOfBirth());
		// The checked gender toggle is stored as "M".
		assertEquals("M", anna.getGender());
		assertEquals("hallux valgus", anna.getDiagnosis());
		assertEquals("Verdi Anna", name((ListView) view(shown(activity), R.id.listview), 0));
	}

	@Test
	public void theFreeEditionHoldsThreePatients() {
		// Two patients exist when the form opens; a third is inserted behind it, so accepting a
		// fourth fails with the generic error, the form stays, and the count stays at 3.
		addPatient(db, "A", "A", "M", 0, 0, 0, 0, 0, 0);
		addPatient(db, "B", "B", "F", 0, 0, 0, 0, 0, 0);
		Fragment form = select(activity, drawer(activity, 1), R.id.action_add);
		addPatient(db, "C", "C", "F", 0, 0, 0, 0, 0, 0);
		((EditText) view(form, R.id.txtLastname)).setText("D");
		assertSame(form, select(activity, form, R.id.action_accept));
		assertEquals(activity.getString(R.string.msg_genericerror), shadowOf(dialog()).getMessage().toString());
		assertEquals(3, db.getPatients(999999, 0).size());

		// With three patients, Add on the list doesn't open the form; its dialog's positive button
		// opens the store page of the package without the _free suffix.
		Fragment list = drawer(activity, 1);
		assertSame(list, select(activity, list, R.id.action_add));
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.norvabex.halluxvalgus",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void editKeepsTheAnglesAndCancelGoesBackToTheDetail() {
		// The angle arguments run pre M1M2, MF, DMMA, then post M1M2, MF, DMMA, as the detail test
		// below confirms.
		long id = addPatient(db, "Mario", "Rossi", "M", 30, 20, 10, 12, 8, 4);
		ListView list = patientList();
		list.performItemClick(null, 0, 0);
		Fragment detail = shown(activity);
		assertTrue(detail instanceof PatientDetailFragment);

		Fragment form = select(activity, detail, R.id.action_edit);
		assertEquals("Rossi", ((EditText) view(form, R.id.txtLastname)).getText().toString());
		// Mario's "M" shows as a checked toggle.
		assertTrue(((ToggleButton) view(form, R.id.switchGender)).isChecked());
		// Cancel leaves the form without saving and shows the detail again.
		assertTrue(select(activity, form, R.id.action_cancel) instanceof PatientDetailFragment);

		form = select(activity, shown(activity), R.id.action_edit);
		((EditText) view(form, R.id.txtDiagnosis)).setText("after surgery");
		((ToggleButton) view(form, R.id.switchGender)).setChecked(false);
		// Only diagnosis and gender change; the stored angles, here pre M1M2 30 and post DMMA 4,
		// survive the save.
		select(activity, form, R.id.action_accept);
		Patient mario = db.getPatient((int) id);
		assertEquals("after surgery", mario.getDiagnosis());
		assertEquals("F", mario.getGender());
		assertEquals(Integer.valueOf(30), mario.getM1M2_pre());
		assertEquals(Integer.valueOf(4), mario.getDMMA_post());
	}

	@Test
	public void deleteFromTheRowRemovesPatientAndPhotos() throws Exception {
		addPatient(db, "Luca", "Bianchi", "M", 0, 0, 0, 0, 0, 0);
		long id = addPatient(db, "Mario", "Rossi", "M", 0, 0, 0, 0, 0, 0);
		// Photo files are named patient_<id>_<1 for pre, 0 for post>_<slot>.jpg.
		File pre = writeImage(photo("patient_" + id + "_1_1.jpg"), 10, 10);
		File post = writeImage(photo("patient_" + id + "_0_2.jpg"), 10, 10);
		ListView list = patientList();
		// Row 1 is Rossi, after Bianchi; item 1 of its overflow menu asks to delete, and the next
		// dialog's positive button confirms.
		list.getAdapter().getView(1, null, list).findViewById(R.id.overflow).performClick();
		shadowOf(dialog()).clickOnItem(1);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);

		List<Patient> left = db.getPatients(999999, 0);
		assertEquals(1, left.size());
		assertEquals("Bianchi", left.get(0).getLastname());
		assertEquals(1, list.getAdapter().getCount());
		// Deleting also removes both of the patient's photo files.
		assertFalse(pre.exists());
		assertFalse(post.exists());

		MenuItem search = menuItem(activity, shown(activity), R.id.menu_search);
		search.expandActionView();
		((EditText) search.getActionView()).setText("r");
		assertEquals(0, list.getAdapter().getCount());
		search.collapseActionView();
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void backToTheDetailOfADeletedPatientShowsTheList() {
		// The detail is opened first and the patient is then deleted from the list, so back can't
		// return to a detail for him and shows the now empty list.
		addPatient(db, "Mario", "Rossi", "M", 0, 0, 0, 0, 0, 0);
		patientList().performItemClick(null, 0, 0);
		ListView list = patientList();
		list.getAdapter().getView(0, null, list).findViewById(R.id.overflow).performClick();
		shadowOf(dialog()).clickOnItem(1);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		activity.onBackPressed();
		assertTrue(shown(activity) instanceof PatientListFragment);
		assertEquals(View.VISIBLE, view(shown(activity), R.id.list_empty).getVisibility());
	}

	@Test
	public void detailShowsThePatientAndTheAngles() {
		long id = addPatient(db, "Anna", "Verdi", "F", 30, 20, 10, 18, 8, 4);
		ListView list = patientList();
		list.getAdapter().getView(0, null, list).findViewById(R.id.overflow).performClick();
		shadowOf(dialog()).clickOnItem(0);
		Fragment detail = shown(activity);
		assertEquals("Verdi Anna", ((TextView) view(detail, R.id.txtPatientName)).getText().toString());
		// The date of birth and diagnosis are not among this call's arguments; addPatient supplies
		// them.
		assertEquals("03/07/1985", ((TextView) view(detail, R.id.txtDateOfBirth)).getText().toString());
		assertEquals("valgus", ((TextView) view(detail, R.id.txtDiagnosis)).getText().toString());
		assertEquals(activity.getResources().getColor(R.color.pink),
				((ColorDrawable) view(detail, R.id.stripe).getBackground()).getColor());
		int[] ids = { R.id.preM1M2, R.id.postM1M2, R.id.diffM1M2, R.id.preMF, R.id.postMF, R.id.diffMF,
				R.id.preDMMA, R.id.postDMMA, R.id.diffDMMA };
		// Each diff is pre minus post: 30 - 18 = 12, 20 - 8 = 12, 10 - 4 = 6.
		String[] texts = { "30°", "18°", "12°", "20°", "8°", "12°", "10°", "4°", "6°" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(texts[i], ((TextView) view(detail, ids[i])).getText().toString());
		}
		// The detail's arguments carry the patient id under "id".
		assertEquals(id, detail.getArguments().getInt("id"));
	}

}
