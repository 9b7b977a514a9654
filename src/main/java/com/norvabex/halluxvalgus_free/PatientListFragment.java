/*
 * Lists all patients loaded from DatabaseHelper in a PatientsAdapter, and lets the user filter
 * them from a search action view. A tap on a row opens PatientDetailFragment. The adapter's button
 * opens a dialog to view or delete. Deleting removes the database row, the patient's four photo
 * files and the adapter entry. The static adapter field is shared with refreshList, so other code
 * can redraw the list that is on screen. Adding a patient opens PatientNewFragment only while the
 * stored count is at most 2; otherwise a purchase dialog is shown.
 */
package com.norvabex.halluxvalgus_free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.norvabex.halluxvalgus_free.adapter.PatientAdapter;
import com.norvabex.halluxvalgus_free.adapter.PatientsAdapter;
import com.norvabex.halluxvalgus_free.core.Patient;
import com.norvabex.halluxvalgus_free.sqlite.DatabaseHelper;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class PatientListFragment extends SherlockFragment
{
	DatabaseHelper db;
	EditText editsearch;
	List<Patient> list;
	/**
	 * Static, so it holds the adapter of the most recently created list view; refreshList and the
	 * delete handler act on whichever instance that is.
	 */
	public static PatientsAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);
	    getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(true);
		
		View rootView = inflater.inflate(R.layout.activity_p,
				container, false);
		final ListView listView = (ListView) rootView.findViewById(R.id.listview);
        db = new DatabaseHelper(getActivity());
        list = db.getPatients(999999,0);
        adapter = new PatientsAdapter(getActivity(), list);
        // The adapter's per-row button reports the patient id and row position, which are passed
        // on so the delete can remove that row.
        adapter.setOnViewButtonClickedListener(new PatientAdapter.OnViewButtonClickedListener()
		{
			@Override
			public void Clicked(final Integer id, final int position)
			{	
				createDialog(id,position).show();
			}
		});

		// show the empty view only when there are no patients
		View no_items = rootView.findViewById(R.id.list_empty);
		if (adapter.isEmpty())
			no_items.setVisibility(View.VISIBLE);
		else
			no_items.setVisibility(View.GONE);

		// The row position indexes the list loaded from the database, and that patient's id is
		// opened.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			@Override  
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {  
			  goToDetail(list.get(position).getId()); 
			}  
       	}); 
       	
        listView.setAdapter(adapter);
		return rootView;
	}
	
	/**
	 * Only afterTextChanged acts: the whole search text is lowercased in the default locale and
	 * handed to the adapter's filter on every edit.
	 */
	private TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void afterTextChanged(Editable s)
		{
			String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
	 	    adapter.filter(text);
		}
	};
	
	/**
	 * Builds, but does not show, a two-item dialog from R.array.menu_patient_options: item 0 opens
	 * the patient's details, item 1 asks to confirm deletion.
	 */
	private Dialog createDialog(final Integer patientId, final int position)
	{ 
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    final DatabaseHelper db = new DatabaseHelper(getActivity());
	    builder.setTitle(R.string.app_name)
	           .setItems(R.array.menu_patient_options, new DialogInterface.OnClickListener()
	           {
	               public void onClick(DialogInterface dialog, int which)
	               {
	            	    switch(which)
	        		    {
	        		      case 0:
	        		    	 goToDetail(patientId);
	        		    	 break;
	        		      case 1:
	        		    	 dialogConfirmDelete(db,patientId,position).show();
	        		    	 break;
	        		    }
	        	   }
	 		}).setNegativeButton(R.string.menu_cancel, null);
	    	
	    return builder.create();
	}
	
	/**
	 * The position is the one captured when the row's button was pressed, so it must still match
	 * the adapter's rows when OK is tapped.
	 */
	private Dialog dialogConfirmDelete(final DatabaseHelper db, final Integer patientId, final int position)
	{
		 AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
	     builder.setMessage(R.string.msg_deletepatient)
	       .setPositiveButton(R.string._OK, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) 
	           {
	          	  // Files and the row are removed only when the delete reports at least one
	          	  // affected row; otherwise nothing changes on screen.
	          	  if(db.deletePatient(db.getWritableDatabase(),patientId)>0){
		           	 String root = Environment.getExternalStorageDirectory().toString();
		           	 File myDir = new File(root + "/HalluxValgus");
		           	 File f;
		           	 
		         	 // Same naming scheme as PatientDetailFragment: pre/post flag 1 or 0, then
		         	 // photo 1 or 2. File.delete returns false for a missing file, and the result
		         	 // is ignored.
		         	 f = new File(myDir, "patient_"+String.valueOf(patientId)+"_1_1.jpg");
		           	 f.delete();
		           	 f = new File(myDir, "patient_"+String.valueOf(patientId)+"_1_2.jpg");
		           	 f.delete();
		           	 f = new File(myDir, "patient_"+String.valueOf(patientId)+"_0_1.jpg");
		           	 f.delete();
		           	 f = new File(myDir, "patient_"+String.valueOf(patientId)+"_0_2.jpg");
		           	 f.delete();
		           	 
		        	 // Removes the row at the position captured when the dialog opened, from the
		        	 // shown list and the adapter's full copy, then tells the adapter to redraw.
		        	 adapter.remove(position);
		        	 PatientListFragment.refreshList();
	          	  }
	           }
	       })
	       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {}
	       });
	     
	    return builder.create();
	}
	
	 @Override
      public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	 {
       	  inflater.inflate(R.menu.menu_patients, menu);
       	  // The search item's action view is an EditText; the watcher is attached here, each time
       	  // the menu is created.
       	  editsearch = (EditText) menu.findItem(R.id.menu_search).getActionView();
	      editsearch.addTextChangedListener(textWatcher);
	      
	      MenuItem menuSearch = menu.findItem(R.id.menu_search);
	      menuSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener()
	      {
	          @Override
	          public boolean onMenuItemActionCollapse(MenuItem item)
	          {
	        	  // Clearing the text fires the watcher again, so the filter is rerun with an
	        	  // empty string when the search closes.
	        	  editsearch.setText("");
	        	  editsearch.clearFocus();
	              return true;
	          }
	 
	          @Override
	          public boolean onMenuItemActionExpand(MenuItem item)
	          {
	        	  editsearch.requestFocus();
	        	  InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	        	  // SHOW_FORCED brings up the keyboard as soon as the search expands, without
	        	  // waiting for a tap on the field.
	        	  imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	              return true;
	          }
	      });
	      super.onCreateOptionsMenu(menu, inflater); 
 	}
		
     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
    	 boolean result = true;

    	 switch (item.getItemId()) {
    	 	case R.id.action_add: 
    	 		// Adding is allowed while the count is 0, 1 or 2: with 2 stored patients the form
    	 		// opens, with 3 the purchase dialog appears.
    	 		int count = db.getPatientCount(db.getWritableDatabase());
    	 		if(count>2){
    	 			 showDialogPurchase();
    	 		}else{
        	 		 FragmentTransaction ft =  getFragmentManager().beginTransaction();
        	 		 ft.replace(R.id.content_frame, new PatientNewFragment());
        	 		 ft.commit();
    	 		}
    	 		result = true;
    	 	break;
    	 	
    	 	default:
    	 	    // Items not handled here return false, leaving them to other handlers such as the
    	 	    // activity's.
    	 	    result = false;
    	 }
    	 return result;
     }
     
     
     /**
      * Redraws through the static adapter; it must not run before a list view has been created, or
      * adapter is null.
      */
     public static void refreshList()
     {
   		adapter.notifyDataSetChanged();
   	 }
     
     private void goToDetail(Integer patientId)
     {
    	PatientDetailFragment fragment = new PatientDetailFragment();
        Bundle args = new Bundle();
   	    args.putInt("id", patientId); 
   	   	fragment.setArguments(args);
   	    	   	
   	    FragmentTransaction ft =  getFragmentManager().beginTransaction();
   	    ft.replace(R.id.content_frame,fragment);
   	    // On the back stack, so Back from the detail screen returns to this list.
   	    ft.addToBackStack(null);
   	    ft.commit();
     }
     
     /**
      * Builds a dialog with a padded text view holding the purchase message. Its positive button
      * opens a market details page through an ACTION_VIEW intent; its negative button only
      * dismisses.
      */
     private void showDialogPurchase(){
    		    		
     		 AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

    		 dialog.setTitle(getString(R.string.app_name));
    		
    		 LinearLayout ll = new LinearLayout(getActivity());
    		 ll.setOrientation(LinearLayout.VERTICAL);
    		 ll.setPadding(10, 20, 10, 20);

    		 String msgDialog =  getString(R.string.purchase_msg);
    		
    		 TextView tv = new TextView(getActivity());
    		 tv.setText( msgDialog );
    		 tv.setPadding(10, 20, 10, 20);
    		 ll.addView(tv);
    			
    		 final String btnNoThanks =  getString(R.string.dlgRate_nothanks );
    		 final String btnPurchase =  getString( R.string.purchase);
    			
    		 dialog.setNegativeButton( btnNoThanks, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    				}
    		 });
    		
    		 dialog.setPositiveButton( btnPurchase, new DialogInterface.OnClickListener() {
    				@Override
    	    		 public void onClick(DialogInterface dialog, int which) {
    	   		 startActivity( new Intent(Intent.ACTION_VIEW,Uri.parse( "market://details?id=com.norvabex.halluxvalgus")));
    	   		 dialog.dismiss();
    	   		 }
    	    	});

     	 dialog.setView(ll);
     	 AlertDialog alert = dialog.create();
    	 alert.show();
     }
     
}
