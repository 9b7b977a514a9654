/*
 * Exports each patient that DatabaseHelper returns to a CSV file in the app cache and hands that
 * file to an email intent addressed to the typed address. The button handler checks that the
 * address is not empty, then starts ExportDatabaseCSVTask. The task shows the progress bar, writes
 * a header and one row per patient in the background, starts the intent built by
 * Utils.sendEmail_DB, and then hides the bar and shows a toast with the outcome. The progress bar
 * field is assigned in onCreateView, so a task can only run after the view exists.
 */
package com.norvabex.halluxvalgus_free;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVWriter;

import com.actionbarsherlock.app.SherlockFragment;
import com.norvabex.halluxvalgus_free.core.Patient;
import com.norvabex.halluxvalgus_free.io.Utils;
import com.norvabex.halluxvalgus_free.sqlite.DatabaseHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class BackupFragment extends SherlockFragment {
	
	Utils utils = new Utils();
	ProgressBar waiting;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		setHasOptionsMenu(true);
		// Show the Up button in the action bar.
    	getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(true);
		
        final View rootView = inflater.inflate(R.layout.activity_backup,
                container, false);
        
        // The progress bar stays hidden until a task's onPreExecute shows it, and onPostExecute
        // hides it again.
        waiting = ((ProgressBar) rootView.findViewById(R.id.waiting));
		waiting.setVisibility(View.GONE);
        
        Button btnExport = (Button) rootView.findViewById(R.id.btnExport);
        btnExport.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		// The field is read at click time, so each export uses whatever address is typed
        		// then; an empty field shows an info alert and starts nothing.
        		EditText txtEmail = (EditText) rootView.findViewById(R.id.txtEmail);
                String email = txtEmail.getText().toString();
                if ( email.length() > 0 ) {
	        		// A new task is created on every click because an AsyncTask instance can only
	        		// be executed once.
	        		ExportDatabaseCSVTask task = new ExportDatabaseCSVTask();
	 	    		task.execute(email);
                } else {
                	utils.showAlert(getActivity(), R.string._INFO, R.string.insert_email);
                }
        	}
        });
        
		return rootView;
    }
	
	private class ExportDatabaseCSVTask extends AsyncTask<String, Void, Boolean> {
		private String TAG = "HalluxValgus";
		/**
		 * Kept as a field so the path written in doInBackground is the same path passed to the
		 * email intent.
		 */
		File file;
		@Override
		protected void onPreExecute() {
			waiting.setVisibility(View.VISIBLE);
		}
	    @Override
	    protected Boolean doInBackground(final String... args){
	        // The path is only logged; the export reads its data through DatabaseHelper, not from
	        // this file.
	        File dbFile=getActivity().getDatabasePath("HalluxValgus.db");
	        Log.v(TAG,"Db path is: "+dbFile); //get the path of db

	        // The app's own cache, which no other app can read; the mail app gets the file through
	        // the FileProvider only.
	        File exportDir = getActivity().getCacheDir();
	        if (!exportDir.exists())
	        {
	            exportDir.mkdirs();
	        }

	        file = new File(exportDir, "HalluxValgus.csv");
	        try
	        {
	        	DatabaseHelper db = new DatabaseHelper(getActivity());
	        	
	            // If the file already exists, createNewFile leaves it alone and FileWriter below
	            // truncates it, so each export replaces the previous CSV.
	            file.createNewFile();
	            CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
	            List<Patient> listdata = db.getPatients(999999,0);
	            // Only the first header is a fixed literal; the others follow the app's current
	            // language, and their order must match the row array below.
	            String[] headers = {"Cod",
	            		getString(R.string.firstname),
	            		getString(R.string.lastname),
	            		getString(R.string.dateofbirth),
	            		getString(R.string.gender),
	            		getString(R.string.diagnosis),
	            		getString(R.string.anglem1m2pre),
	            		getString(R.string.anglemfpre),
	            		getString(R.string.angledmmapre),
	            		getString(R.string.anglem1m2post),
	            		getString(R.string.anglemfpost),
	            		getString(R.string.angledmmapost)};
	            csvWrite.writeNext(headers);
	            
	            // With no patients the file holds only the header line.
	            if (listdata.size() > 0) {
					for (int i=0; i< listdata.size(); i++ ) {
						Patient person = listdata.get(i);
						
						// Each row gives the id, the four text fields and the six pre and post
						// angle values, in the same order as the header.
						String[] row = {person.getId().toString(),
								person.getFirstname(),
								person.getLastname(),
								person.getDateOfBirth(),
								person.getGender(),
								person.getDiagnosis(),
								person.getM1M2_pre().toString(),
								person.getMF_pre().toString(),
								person.getDMMA_pre().toString(),
								person.getM1M2_post().toString(),
								person.getMF_post().toString(),
								person.getDMMA_post().toString()};
						csvWrite.writeNext(row);
					}
	            }
	            // The writer is closed before the intent is built, so the buffered rows are on
	            // disk when the mail app reads the file.
	            csvWrite.close();
	            // args[0] is the email address passed to execute by the click handler.
	            Intent intent = utils.sendEmail_DB(getActivity(), args[0], file.getAbsolutePath());
	            startActivity(intent);
	            
	            return true;
	        }
	        catch(IOException e)
	        {
	            // Only I/O failures land here; no intent is started and onPostExecute shows the
	            // failure toast.
	            Log.e("MainActivity", e.getMessage(), e);
	            return false;
	        }
	    }

	    @Override
	    protected void onPostExecute(final Boolean success) {
			waiting.setVisibility(View.GONE);
	        if (success) {
	            Toast.makeText(getActivity(), "Export successful!", Toast.LENGTH_SHORT).show();
	        } else {
	            Toast.makeText(getActivity(), "Export failed!", Toast.LENGTH_SHORT).show();
	        }
	    }
	}
}
