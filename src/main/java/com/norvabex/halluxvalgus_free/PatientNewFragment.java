/*
 * Lets the user enter a new patient or edit an existing one, chosen by an "id" argument where 0 or
 * no argument means a new record. onCreateView fills the fields from the database when editing.
 * The date-of-birth field opens a date dialog instead of the keyboard and gets its text from that
 * dialog in dd/MM/yyyy form. The accept menu item inserts or updates the row and returns to the
 * patient list. Cancel returns to the list or to the patient's detail screen.
 */
package com.norvabex.halluxvalgus_free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.norvabex.halluxvalgus_free.core.Patient;
import com.norvabex.halluxvalgus_free.io.Utils;
import com.norvabex.halluxvalgus_free.sqlite.DatabaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PatientNewFragment extends SherlockFragment {
	
	/**
	 * Loaded only when id > 0; the update path reads its six stored angles so that editing
	 * personal data writes them back unchanged.
	 */
	Patient patient;
	/**
	 * 0 marks a new patient; any other value selects the update branch on accept.
	 */
	int id = 0;
	EditText txtFirstname;
	EditText txtLastname;
	EditText txtDateOfBirth;
	EditText txtDiagnosis;
	ToggleButton switchGender;
	DatabaseHelper db;
	AlertDialog dialog;
	
	/**
	 * Kept so the touch listener, which runs after onCreateView returns, can inflate the date
	 * dialog's layout.
	 */
	LayoutInflater _inflater;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View rootView = inflater.inflate(R.layout.activity_patient_new, container, false);
	    
		setHasOptionsMenu(true);
		
		db = new DatabaseHelper(getActivity());
		
		// Without arguments id stays 0, so the screen opens empty for a new patient.
		if (getArguments() != null) {
			id = getArguments().getInt("id", 0);
		}
		
		txtFirstname = (EditText)rootView.findViewById(R.id.txtFirstname);
		txtLastname = (EditText)rootView.findViewById(R.id.txtLastname);
		txtDiagnosis = (EditText)rootView.findViewById(R.id.txtDiagnosis);
	
		switchGender = (ToggleButton)rootView.findViewById(R.id.switchGender);
		
		_inflater = inflater;
		
		txtDateOfBirth = (EditText)rootView.findViewById(R.id.txtDateOfBirth);
		
		// Every touch event is consumed, so the field is edited only through the dialog.
		txtDateOfBirth.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	                // Input type is set to TYPE_NULL only while the EditText handles the press, so
	                // it takes focus without opening the soft keyboard; the old type is then
	                // restored.
	                if(event.getAction() == MotionEvent.ACTION_DOWN) {
	                	int inType = txtDateOfBirth.getInputType();
	                	txtDateOfBirth.setInputType(InputType.TYPE_NULL); // disable soft input
	                	txtDateOfBirth.onTouchEvent(event);
	                	txtDateOfBirth.setInputType(inType);
	                	showDatePicker(_inflater);
	                }
	                
	                return true; // consume touch event
	        }
		});
		
		if (id > 0) {
			
			patient = db.getPatient(id);
			// A missing row returns the bare layout after queuing the switch to the list, so no
			// field is filled from a null patient.
			if (patient == null) {
				// The patient was deleted while this screen waited on the back stack: the list is shown.
				getFragmentManager().beginTransaction().replace(R.id.content_frame, new PatientListFragment()).commit();
				return rootView;
			}
			txtFirstname.setText(patient.getFirstname());
			txtLastname.setText(patient.getLastname());
			txtDateOfBirth.setText(patient.getDateOfBirth());
			txtDiagnosis.setText(patient.getDiagnosis());
			
			// Any value other than "M" leaves the toggle unchecked, which is saved back as "F".
			if (patient.getGender().equals("M")) {
				switchGender.setChecked(true);
			}
		}
		
		return rootView;
	}
	
	/**
	 * Builds and shows a dialog with a DatePicker that starts on the date now in the field, or on
	 * today when that text does not parse. A header TextView follows the picker's changes.
	 * "Choose" writes the picked date and "Go to today" writes the current date, both as
	 * dd/MM/yyyy.
	 */
	public void showDatePicker(LayoutInflater inflater) {
	    final AlertDialog.Builder dialogBuilder 
	    		= new AlertDialog.Builder(getActivity());
	    
	    View customView = inflater.inflate(R.layout.datepicker_layout, null);
	    dialogBuilder.setView(customView);
	    
	    final Calendar now = Calendar.getInstance();
	    final DatePicker datePicker = (DatePicker)customView.findViewById(R.id.dialog_datepicker);
	    final TextView dateTextView = (TextView)customView.findViewById(R.id.dialog_dateview);
	    final SimpleDateFormat dateViewFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
	    final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
	    
	    Calendar minDate = Calendar.getInstance();
	    
	    try {
			// The lower bound is 1 January 1920; if parsing failed, minDate would keep the current
			// time.
			minDate.setTime(formatter.parse("01/01/1920"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    
	    datePicker.setMinDate(minDate.getTimeInMillis());
	    dialogBuilder.setTitle("Choose a date");
	    
	    // Extract the current date from the EditText
	    Calendar choosenDate = Calendar.getInstance();
	    // Defaults used when the field is empty or not in dd/MM/yyyy form.
	    int year = choosenDate.get(Calendar.YEAR);
	    int month = choosenDate.get(Calendar.MONTH);
	    int day = choosenDate.get(Calendar.DAY_OF_MONTH);
	    
	    Date choosenDateFromUI;
	    
	    try {
	    	// For "15/03/1980" this gives year 1980, month 2 (Calendar months start at 0) and day
	    	// 15.
	    	choosenDateFromUI = formatter.parse(txtDateOfBirth.getText().toString());
	    	choosenDate.setTime(choosenDateFromUI);
	    
	    	year = choosenDate.get(Calendar.YEAR);
	    	month = choosenDate.get(Calendar.MONTH);
	    	day = choosenDate.get(Calendar.DAY_OF_MONTH);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
		Calendar dateToDisplay = Calendar.getInstance();
		// set changes only the date fields and keeps today's time of day, which the dd/MM/yyyy
		// output drops.
		dateToDisplay.set( year, month, day );
		           
		dateTextView.setText( dateViewFormatter.format(dateToDisplay.getTime()) );
	    
	    // "now" was taken when the dialog was built, so this writes the date on which the dialog
	    // opened.
	    dialogBuilder.setNegativeButton("Go to today", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	txtDateOfBirth.setText(formatter.format(now.getTime()));
	        	dialog.dismiss();
	        }
	    });
	    
	    dialogBuilder.setPositiveButton("Choose", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	Calendar choosen = Calendar.getInstance();
	        	choosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
	            txtDateOfBirth.setText(dateViewFormatter.format(choosen.getTime()));
	        	dialog.dismiss();
	        }
	    });
	    
	    // The built dialog is kept in the field, so it stays reachable after this method returns.
	    dialog = dialogBuilder.create();
	    
	    // init both selects the start date and attaches the listener that copies each change into
	    // the header text.
	    datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
	        @Override
	        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	        	final Calendar choosenDate = Calendar.getInstance();
	   
	        	choosenDate.set( year, monthOfYear, dayOfMonth );
	           
	        	dateTextView.setText( dateViewFormatter.format(choosenDate.getTime()) );
	        	
	        }
	    });
	    
	    dialog.show();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.menu_accept_cancel, menu);
		super.onCreateOptionsMenu( menu, inflater );		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		FragmentTransaction ft = null;

        switch (item.getItemId()) {
	        case R.id.action_accept:
	        	
	        	// All four values are taken as typed; an empty field is saved as an empty string.
	        	String nome = txtFirstname.getText().toString();
	        	String cognome = txtLastname.getText().toString();
	        	String data = txtDateOfBirth.getText().toString();
	        	String referto = txtDiagnosis.getText().toString();
	        	
	        	String sesso;
	        	
	        	if (switchGender.isChecked()) {
	        		sesso = "M";
	        	} else {
	        		sesso = "F";
	        	}
	        	
	        	long result;
	        	
	        	// Update passes the stored pre and post angles unchanged, while a new record
	        	// starts with all six at 0.
	        	if (id != 0) {
	        		result = db.updatePatient(db.getWritableDatabase(), id, nome, cognome, data, sesso, referto, 
		        				patient.getM1M2_pre(), patient.getMF_pre(), patient.getDMMA_pre(), 
		        				patient.getM1M2_post(), patient.getMF_post(), patient.getDMMA_post());
	        	} else {
	        		result = db.insertPatient(db.getWritableDatabase(), nome, cognome, data, sesso, referto, 
		        				0, 0, 0, 0, 0, 0);
	        	}
	        	
	        	// A result of -1 is treated as a failed write; the user then stays on this screen
	        	// and sees a generic error alert.
	        	if (result != -1) {
	        		
		        	ft = getFragmentManager().beginTransaction();
			    	ft.replace(R.id.content_frame, new PatientListFragment());
				    ft.commit();
	        	
	        	} else {
	        		
	        		Utils utils = new Utils();
	        		utils.showAlert(getActivity(), R.string._ERROR, R.string.msg_genericerror);
		        	
	        	}

	        	// The helper is closed after either outcome.
	        	db.close();
	        	
	            return true;
	        case R.id.action_cancel:
	        	
	        	ft = getFragmentManager().beginTransaction();
	        	
	        	// A new patient goes back to the list. An existing one reopens its detail screen
	        	// for the same id, and that transaction goes on the back stack.
	        	if (id == 0) {
			    	ft.replace(R.id.content_frame, new PatientListFragment());
				    ft.commit();
        		} else {
        			
            		PatientDetailFragment fragment = new PatientDetailFragment();
            		Bundle args = new Bundle();
            		args.putInt("id", id);
            		fragment.setArguments(args);
   
            		ft.replace(R.id.content_frame, fragment);
            		ft.addToBackStack(null);
            		ft.commit();
        		}
	            return true;
	        default:
	            // false leaves other menu items to other handlers.
	            return false;
        }
	}
}
