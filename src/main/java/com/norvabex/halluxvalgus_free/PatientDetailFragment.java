/*
 * Shows one patient's record: name, birth date, diagnosis, a stripe coloured by gender, three
 * pre/diff/post angle rows and four photo buttons. onCreateView loads the patient by the "id"
 * argument, and the previews it finds become the button backgrounds. A button click calls
 * showDialogImage, which reads those backgrounds back to decide whether the show and measure
 * choices can open anything. Photo files share one naming scheme with PatientListFragment, which
 * deletes them; sendEmail attaches them. Every screen change replaces the content_frame container.
 */
package com.norvabex.halluxvalgus_free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.norvabex.halluxvalgus_free.core.Patient;
import com.norvabex.halluxvalgus_free.io.Utils;
import com.norvabex.halluxvalgus_free.sqlite.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener for the four photo buttons, so a single onClick routes them all
 * by view id.
 */
public class PatientDetailFragment extends SherlockFragment implements View.OnClickListener
{  
	TextView txtPatientName;
	TextView txtDateOfBirth;
	TextView txtDiagnosis;

	TextView M1M2_pre;
	TextView M1M2_diff;
	TextView M1M2_post;
	TextView MF_pre;
	TextView MF_diff;
	TextView MF_post;
	TextView DMMA_pre;
	TextView DMMA_diff;
	TextView DMMA_post;
	
	Button photoPre1;
	Button photoPre2;
	Button photoPost1;
	Button photoPost2;
	ImageView stripe;
	/**
	 * Copied from the "id" argument in onCreateView and reused to build photo file names and the
	 * arguments of the screens opened from here.
	 */
	int idPatient;
	/**
	 * Directory of the photo files, ending in a slash; set at the end of onCreateView and again in
	 * sendEmail, read by the show choice of showDialogImage.
	 */
	String root;
		

	/**
	 * The record loaded in onCreateView; the send-email menu item passes it on, so it stays null
	 * if the patient was not found.
	 */
	Patient patient;
	Utils utils = new Utils();

	public PatientDetailFragment() {}	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Enabling home as up makes the action bar deliver android.R.id.home to
            // onOptionsItemSelected, which goes back to the list.
            getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(true);
            getSherlockActivity().getSupportActionBar().setTitle(R.string.patientdetail);
    }
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.activity_patient_detail,
				container, false);
		// Without this call the fragment's menu items (edit, send email) would not be added to the
		// action bar.
		setHasOptionsMenu(true);
		
		// The fragment must be created with arguments holding an int "id"; without that bundle
		// getArguments() is null and this line throws.
		idPatient = getArguments().getInt("id");
		DatabaseHelper db = new DatabaseHelper(getActivity());
		patient = db.getPatient(idPatient);
		if (patient == null) {
			// The patient was deleted while this screen waited on the back stack: the list is shown.
			getFragmentManager().beginTransaction().replace(R.id.content_frame, new PatientListFragment()).commit();
			return rootView;
		}
		
		//get and Set Info patient
		txtPatientName = (TextView) rootView.findViewById(R.id.txtPatientName);
		txtDateOfBirth = (TextView) rootView.findViewById(R.id.txtDateOfBirth);
		txtDiagnosis = (TextView) rootView.findViewById(R.id.txtDiagnosis);
		
		//get and Set Info For picture
		photoPre1 = (Button)rootView.findViewById(R.id.photoPre1);
		photoPre2 = (Button)rootView.findViewById(R.id.photoPre2);
		photoPost1 = (Button)rootView.findViewById(R.id.photoPost1);
		photoPost2 = (Button)rootView.findViewById(R.id.photoPost2);
		
		stripe =(ImageView) rootView.findViewById(R.id.stripe);

		txtPatientName.setText(patient.getPatientName());
		txtDateOfBirth.setText( patient.getDateOfBirth());
		txtDiagnosis.setText( patient.getDiagnosis());
		// "M" gives a cyan stripe, "F" pink, and any other value white.
		String gender = patient.getGender();
		Integer color;
		if(gender.equals("M")) color = R.color.cyan;
		else if(gender.equals("F")) color = R.color.pink;
		else color = R.color.white;
		
		stripe.setBackgroundResource(color);
		
		// File names are patient_<id>_<1 for pre, 0 for post>_<photo 1 or 2>.jpg; for patient 7,
		// the second pre photo is patient_7_1_2.jpg.
		Bitmap fotoPrima1 = utils.getPhotoPreview("patient_"+ idPatient + "_1_1.jpg");
		Bitmap fotoPrima2 = utils.getPhotoPreview("patient_"+ idPatient + "_1_2.jpg");
		Bitmap fotoDopo1 = utils.getPhotoPreview("patient_"+ idPatient + "_0_1.jpg");
		Bitmap fotoDopo2 = utils.getPhotoPreview("patient_"+ idPatient + "_0_2.jpg");
		

		 // When a preview exists it becomes the button background as a BitmapDrawable;
		 // showDialogImage later relies on this to tell whether a photo is present.
		 if(fotoPrima1 !=null){
			 photoPre1.setBackgroundDrawable( new BitmapDrawable(getResources(), fotoPrima1));
		     photoPre1.setText("");
		 }else photoPre1.setText("Add Photo");

		 if(fotoPrima2 !=null){
			 photoPre2.setBackgroundDrawable( new BitmapDrawable(getResources(), fotoPrima2));
			 photoPre2.setText("");
		 }else photoPre2.setText("Add Photo RX");
		 
		 if(fotoDopo1 !=null){
			 photoPost1.setBackgroundDrawable( new BitmapDrawable(getResources(), fotoDopo1));
			 photoPost1.setText("");
		 }else photoPost1.setText("Add Photo");

		 if(fotoDopo2 !=null){
			 photoPost2.setBackgroundDrawable( new BitmapDrawable(getResources(), fotoDopo2));
			 photoPost2.setText("");
		 }else photoPost2.setText("Add Photo RX");
		 
		 photoPre1.setOnClickListener(this);
		 photoPre2.setOnClickListener(this);
		 photoPost1.setOnClickListener(this);
		 photoPost2.setOnClickListener(this);
		 

			M1M2_pre = (TextView) rootView.findViewById(R.id.preM1M2);
			MF_pre = (TextView) rootView.findViewById(R.id.preMF);
			DMMA_pre = (TextView) rootView.findViewById(R.id.preDMMA);
			
			M1M2_post = (TextView) rootView.findViewById(R.id.postM1M2);
			MF_post = (TextView) rootView.findViewById(R.id.postMF);
			DMMA_post = (TextView) rootView.findViewById(R.id.postDMMA);
			
			M1M2_diff = (TextView) rootView.findViewById(R.id.diffM1M2);
			MF_diff = (TextView) rootView.findViewById(R.id.diffMF);
			DMMA_diff = (TextView) rootView.findViewById(R.id.diffDMMA);
			
			// Each angle is formatted by Utils.formatAngleText, for the pre, diff and post values
			// of all three measures.
			M1M2_pre.setText(utils.formatAngleText(patient.getM1M2_pre()));
			M1M2_diff.setText(utils.formatAngleText(patient.getM1M2_diff()));
			M1M2_post.setText(utils.formatAngleText(patient.getM1M2_post()));
			
			MF_pre.setText(utils.formatAngleText(patient.getMF_pre()));
			MF_diff.setText(utils.formatAngleText(patient.getMF_diff()));
			MF_post.setText(utils.formatAngleText(patient.getMF_post()));
			
			DMMA_pre.setText(utils.formatAngleText(patient.getDMMA_pre()));
			DMMA_diff.setText(utils.formatAngleText(patient.getDMMA_diff()));
			DMMA_post.setText(utils.formatAngleText(patient.getDMMA_post()));
			
			// Set only after a patient was found; the early return above leaves it unset, but that
			// view is being replaced anyway.
			root = Environment.getExternalStorageDirectory().toString() +"/HalluxValgus/";

		return rootView;
	}
	
	/**
	 * Offers a choice list for one photo slot: add, show, and, for the second photo of a pair
	 * only, measure. isPre picks the pre or post pair and idPhoto picks 1 or 2; the chosen item
	 * opens the matching screen with id, isPre and idPhoto as arguments.
	 */
	public void showDialogImage(final boolean isPre, final int idPhoto)
	{
		final String[] array;
		// For idPhoto 2 the array has three entries, so the "which" index 2 can only arrive when
		// idPhoto is 2.
		if(idPhoto==2)
			 array = new String[3];
		else
			 array = new String[2];
		
		array[0] =  getResources().getString(R.string.array_add);
		array[1] =  getResources().getString(R.string.array_show);
		if(array.length == 3) array[2] =  getResources().getString(R.string.array_measure);

	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle(R.string._INFO)
	    	   .setItems(array, new DialogInterface.OnClickListener() {
	    	   public void onClick(DialogInterface dialog, int which) {
	    	    	
	    	       Bitmap bmpPhotoShow = null;
	    	       Bitmap bmpPhoto = null;

 	    	   	   // A transaction and bundle are made on each choice but committed only on the
 	    	   	   // branches that open a screen; otherwise they are dropped.
 	    	   	   FragmentTransaction ft = getFragmentManager().beginTransaction();
 	    	   	   Bundle args = new Bundle(); 	    	   	   

	    	       switch(which)
	    	       {
	    	       	  // Add photo: PhotoFragment is opened for this slot whether or not a photo
	    	       	  // exists.
	    	       	  case 0:
	    	       		  PhotoFragment pf = new PhotoFragment();
	    	   		   	  args.putInt("id", idPatient);
	    	       		  args.putBoolean("isPre",isPre);
	    	       		  args.putInt("idPhoto", idPhoto);
	    	       		  pf.setArguments(args);
	    	       		  ft.replace(R.id.content_frame,pf);
				    	  ft.commit();
	    	       		  break;
	    	       	  case 1:
	    	       		  // A button with no saved photo still has its layout background, not a
	    	       		  // BitmapDrawable. The cast then throws, and the catch turns that into
	    	       		  // null, so nothing opens. The button looked at is the one of idPhoto.
	    	       		  try {
		    	       		  if(isPre){
			    	       		  bmpPhotoShow =  ((BitmapDrawable)(idPhoto == 1 ? photoPre1 : photoPre2).getBackground()).getBitmap();
		    	       		  }else{
			    	       		  bmpPhotoShow =  ((BitmapDrawable)(idPhoto == 1 ? photoPost1 : photoPost2).getBackground()).getBitmap();
		    	       		  }
						} catch (Exception e) { 
							bmpPhotoShow = null;
						}

	    	       		  if(bmpPhotoShow != null){
	    	   	    	   		PhotoConfirmFragment photof = new PhotoConfirmFragment();
					       		// Rebuilds the same file name used for the preview; patient 7,
					       		// post, photo 1 gives root + "patient_7_0_1.jpg".
					       		String picturePath = root+"patient_"+idPatient+"_"+ (isPre ? "1" : "0") + "_" + idPhoto+".jpg";
	    	   	    	   		
	    	   	    	   		args.putInt("id", idPatient);
	    				    	args.putBoolean("isPre",isPre);
	    				    	args.putInt("idPhoto", idPhoto);
	    				    	args.putString("picturePath", picturePath);
	    				    	
	    		    			photof.setArguments(args);
	    		    			ft.replace(R.id.content_frame,photof);
	    		    			ft.commit();
	    	       		  }
	    	       		  break;
	    	       	  // Measure is only offered for idPhoto 2, so only the second button of the
	    	       	  // chosen pair is read.
	    	       	  case 2:
	    	      		  try {
		    	       		  if(isPre){
			    	       		  bmpPhoto =  ((BitmapDrawable)photoPre2.getBackground()).getBitmap();
		    	       		  }else{
			    	       		  bmpPhoto =  ((BitmapDrawable)photoPost2.getBackground()).getBitmap();
		    	       		  }
						} catch (Exception e) {
							bmpPhoto = null;
						}
						
		      			 if(bmpPhoto != null){
		      				    PhotoAngleFragment paf = new PhotoAngleFragment();
		      				    
						      	Bundle args1 = new Bundle();
					   		   	args1.putInt("id", idPatient);
					   		   	args1.putBoolean("isPre",isPre);
					   		   	args1.putInt("idPhoto", idPhoto);
					   		    paf.setArguments(args1);
	 
					   		    ft.replace(R.id.content_frame,paf);
			    	   	    	ft.commit();
					   		   	
					   	   }else{
				   				// With no photo in the slot an error alert is shown and no screen
				   				// opens.
				   				utils.showAlert(getActivity(),R.string._ERROR,R.string.noimage);
					   		   	return;
						   }
	    	       		  break;
	    	       }
	    	   }
		    }).setNegativeButton(R.string.menu_cancel, null);								
	    builder.show();
	}

	@Override
	public void onClick(View v){
				 
	     // Maps each button to its slot: pre buttons pass true, post buttons false, with photo
	     // number 1 or 2.
	     switch( v.getId() ){
	     case R.id.photoPre1:
	    	 showDialogImage(true,1);	     
	    	 break;
	     case R.id.photoPre2:
	    	 showDialogImage(true,2);
	    	 break;
	     case R.id.photoPost1:
	    	 showDialogImage(false,1);
	    	 break;
	     case R.id.photoPost2:
	    	 showDialogImage(false,2);
	    	 break;
	     }
	}
		
	/**
	 * Builds two lists of file paths, each holding a pre and a post photo of the same number, and
	 * starts the intent Utils.sendEmail_Patient makes from them and the patient.
	 */
	public void sendEmail(Patient patient)
	{
		root = Environment.getExternalStorageDirectory().toString() +"/HalluxValgus/";
		List<String> filePaths = new ArrayList<String>();
		// The first list holds photo 1 of both pairs (pre then post); the second list holds photo
		// 2 of both pairs.
		filePaths.add(root+"patient_"+idPatient+"_1_1.jpg");
		filePaths.add(root+"patient_"+idPatient+"_0_1.jpg");
		
		List<String> filePaths2 = new ArrayList<String>();
		filePaths2.add(root+"patient_"+idPatient+"_1_2.jpg");
		filePaths2.add(root+"patient_"+idPatient+"_0_2.jpg");
		
		startActivity(utils.sendEmail_Patient(getActivity(),patient,filePaths,filePaths2));
		
	}
	
    @Override
     public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
               inflater.inflate(R.menu.menu_patient_detail, menu);
               super.onCreateOptionsMenu(menu, inflater); 
  	}
    
      
       @Override
       public boolean onOptionsItemSelected(MenuItem item) {
               FragmentTransaction ft;
               
               switch (item.getItemId()) {
           		
               // Home replaces this screen with a new list without adding to the back stack.
               case android.R.id.home:
            	   ft =  getFragmentManager().beginTransaction();
            	   ft.replace(R.id.content_frame, new PatientListFragment());
            	   ft.commit();
	        	   break;
               	
               case R.id.action_edit:
	        	   ft =  getFragmentManager().beginTransaction();
	        	   Bundle args = new Bundle(); 
	        	   args.putInt("id", getArguments().getInt("id") ); 
	        	   PatientNewFragment fragment = new PatientNewFragment();
	        	   fragment.setArguments(args);
	        	   ft.replace(R.id.content_frame, fragment);
	        	   // On the back stack, so Back after editing returns here and onCreateView
	        	   // reloads the patient.
	        	   ft.addToBackStack(null);
	        	   ft.commit();
	        	   break;
               	
              case R.id.action_sendemail:
            	   sendEmail(this.patient);
            	   break;
               }
               // The base result is returned even for handled items.
               return super.onOptionsItemSelected(item);
       }
    


}
