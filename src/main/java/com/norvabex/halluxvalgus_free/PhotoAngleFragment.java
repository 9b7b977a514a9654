/*
 * Measures three angles on a stored foot photo by having the user tap two points for each of two
 * lines. Tapping an angle label picks the type (1 M1M2, 2 MF, 3 DMMA), the drawing colour, the
 * bold label and a help dialog, and it reloads a clean copy of the photo. Each touch release on
 * the photo is mapped to bitmap pixels and marked. After the second tap the first line's slope is
 * stored, and after the fourth tap the angle is computed from the two slopes. While a finger
 * moves, a magnified preview with a crosshair follows it. Save writes the three held angles to the
 * pre or post set and returns to the detail screen.
 */
package com.norvabex.halluxvalgus_free;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.norvabex.halluxvalgus_free.core.Patient;
import com.norvabex.halluxvalgus_free.io.Utils;
import com.norvabex.halluxvalgus_free.sqlite.DatabaseHelper;

public class PhotoAngleFragment extends SherlockFragment implements View.OnClickListener, View.OnTouchListener {
	
	TextView txtM1M2;
	TextView txtValueM1M2;
	TextView txtMF;
	TextView txtValueMF;
	TextView txtDMMA;
	TextView txtValueDMMA;
	Button btnSave;
	Button btnBack;
	Button btnCancel;
	
	/**
	 * Computed angles are held here until Save. They start from the patient's stored values of the
	 * set being measured, and Cancel clears them together with the shown ones.
	 */
	Integer angleM1M2 = 0;
	Integer angleMF = 0;
	Integer angleDMMA = 0;
	
	View imgContainer;
	ImageView imgPreview;
	
	/**
	 * Selects which stored set (pre or post) is shown and saved, and gives the "1" or "0" part of
	 * the photo file name.
	 */
	boolean isPre;
	
	DatabaseHelper db;
	Patient patient;
	
	Utils utils;

	/* START Parte per la definizione degli angoli tramite disegno di linee */
	Integer angleType = 0;
	/**
	 * Taps recorded for the current measurement. Values 0 to 3 store a point and 4 or more store
	 * nothing, until initializeXY resets it.
	 */
	Integer count = 0;
	/**
	 * Tap points in bitmap pixel coordinates, not view coordinates.
	 */
	float x1 = 0, y1 = 0, x2 = 0, y2 = 0, x3 = 0, y3 = 0, x4 = 0, y4 = 0;
	/**
	 * Slopes of the first and second lines as returned by utils.getMx.
	 */
	double mx1 = 0, mx2 = 0;

	Paint paint;
	Canvas canvasMaster;
	/**
	 * Mutable copy of the decoded photo that receives all marks; reloading it erases them.
	 */
	Bitmap bitmapMaster;
	
	Integer strokeWidth;
	int idPhoto = 1;
	Bitmap tempBitmap;
	
	ImageView imgPhoto;	
	Drawable drawable;
	/**
	 * Refreshed from the photo drawable on every touch and used as the view-space size for the
	 * zoom preview.
	 */
	Rect bounds;
	/* END Parte per la definizione degli angoli tramite disegno di linee */
	
	int idPatient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(true);
	    getSherlockActivity().getSupportActionBar().setTitle(R.string.patientdetail);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View rootView = inflater.inflate(R.layout.activity_photoangle, container, false);
	    
	    utils = new Utils();
	    
	    setHasOptionsMenu(true);
	    	    
	    // The "id", "idPhoto" and "isPre" arguments are read without a null check, so the
	    // arguments bundle is required.
	    idPatient = getArguments().getInt("id");
	    idPhoto = getArguments().getInt("idPhoto");
	    isPre = getArguments().getBoolean("isPre");
	    
	    db = new DatabaseHelper(getActivity());
	    
	    patient = db.getPatient(idPatient);
	    if (patient == null) {
	        // The patient was deleted while this screen waited on the back stack: the list is shown.
	        getFragmentManager().beginTransaction().replace(R.id.content_frame, new PatientListFragment()).commit();
	        return rootView;
	    }
	    
        txtM1M2 = (TextView)rootView.findViewById(R.id.txtM1M2);
        txtValueM1M2 = (TextView)rootView.findViewById(R.id.txtValueM1M2);
        txtMF = (TextView)rootView.findViewById(R.id.txtMF);
        txtValueMF = (TextView)rootView.findViewById(R.id.txtValueMF);
        txtDMMA = (TextView)rootView.findViewById(R.id.txtDMMA);
        txtValueDMMA = (TextView)rootView.findViewById(R.id.txtValueDMMA);
        
        if (isPre) {
	        angleM1M2 = patient.getM1M2_pre();
	        angleMF = patient.getMF_pre();
	        angleDMMA = patient.getDMMA_pre();
	        // The shown values start equal to the held ones, so Save without a new measurement
	        // writes the stored set back unchanged.
	        txtValueM1M2.setText(utils.formatAngleText(patient.getM1M2_pre()));
	        txtValueMF.setText(utils.formatAngleText(patient.getMF_pre()));
	        txtValueDMMA.setText(utils.formatAngleText(patient.getDMMA_pre()));
        } else {
	        angleM1M2 = patient.getM1M2_post();
	        angleMF = patient.getMF_post();
	        angleDMMA = patient.getDMMA_post();
        	txtValueM1M2.setText(utils.formatAngleText(patient.getM1M2_post()));
	        txtValueMF.setText(utils.formatAngleText(patient.getMF_post()));
	        txtValueDMMA.setText(utils.formatAngleText(patient.getDMMA_post()));
        }
        
        btnSave = (Button)rootView.findViewById(R.id.btnSave);
        btnBack = (Button)rootView.findViewById(R.id.btnBack);
        btnCancel = (Button)rootView.findViewById(R.id.btnCancel);
        
        imgContainer = rootView.findViewById(R.id.imgContainer);
    	imgPreview = (ImageView)rootView.findViewById(R.id.imgPreview);
        
        txtM1M2.setOnClickListener(this);
        txtValueM1M2.setOnClickListener(this);
        txtMF.setOnClickListener(this);
        txtValueMF.setOnClickListener(this);
        txtDMMA.setOnClickListener(this);
        txtValueDMMA.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        
        /* START Parte per la definizione degli angoli tramite disegno di linee */
		imgPhoto = (ImageView)rootView.findViewById(R.id.imgPhoto);
		
		// Used both as the line width and as the radius of each tap marker.
		strokeWidth = getResources().getInteger(R.integer.stroke_width);

		paint = new Paint();
		paint.setStrokeWidth(strokeWidth);

		initializeBitmap();
		/* END Parte per la definizione degli angoli tramite disegno di linee */
	
        return rootView;
	}
	
	/**
	 * Decodes the photo from a fixed folder on external storage and copies it onto a fresh mutable
	 * bitmap that the canvas draws on. For idPatient 7, isPre true and idPhoto 2, the name is
	 * "patient_7_1_2.jpg". RGB_565 needs two bytes per pixel instead of four. The ImageView then
	 * shows the copy, and the drawable and touch listener are taken again.
	 */
	private void initializeBitmap() {

		String root = Environment.getExternalStorageDirectory().toString();	
		String fname = "patient_" + idPatient + "_" + (isPre?"1":"0") + "_" + idPhoto + ".jpg";
		String path = root + "/HalluxValgus/" + fname;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = true;

		tempBitmap = BitmapFactory.decodeFile(path, options);
		
		bitmapMaster = Bitmap.createBitmap(
				tempBitmap.getWidth(), 
				tempBitmap.getHeight(), 
				tempBitmap.getConfig() != null ? tempBitmap.getConfig() : Bitmap.Config.ARGB_8888);
		
		canvasMaster = new Canvas(bitmapMaster);
		canvasMaster.drawBitmap(tempBitmap, 0, 0, null);
		imgPhoto.setImageBitmap(bitmapMaster);
		
		drawable = imgPhoto.getDrawable();
		
		imgPhoto.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		
		// A transaction and detail fragment are built on every click, but only Back and a
		// successful Save commit them.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		PatientDetailFragment pf = new PatientDetailFragment();
		Bundle args = new Bundle();
		
		switch (v.getId()) {
		
			case R.id.txtM1M2:
				
				// setBoldAngle also resets the tap points, so choosing a type always starts a new
				// measurement on a newly loaded photo.
				angleType = 1;
				
				paint.setColor(Color.RED);
				setBoldAngle(angleType);
				utils.showDialogAngle(getActivity(), angleType);
				initializeBitmap();
				
			break;
			
			case R.id.txtMF:
				
				angleType = 2;
				
				paint.setColor(Color.BLUE);
				setBoldAngle(angleType);
				utils.showDialogAngle(getActivity(), angleType);
				initializeBitmap();
				
			break;
			
			case R.id.txtDMMA:
				
				angleType = 3;
				
				paint.setColor(Color.GREEN);
				setBoldAngle(angleType);
				utils.showDialogAngle(getActivity(), angleType);
				initializeBitmap();
				
			break;
		
			case R.id.btnCancel:
				
				// Reloading the photo erases every drawn mark, not only those of the current type.
				initializeBitmap();
				
				// Clears only the shown and held value of the current type, or all three when no
				// type is chosen yet.
				switch (angleType) {
					case 1:
						txtValueM1M2.setText(utils.formatAngleText(0));
						angleM1M2 = 0;
					break;
					
					case 2:
						txtValueMF.setText(utils.formatAngleText(0));
						angleMF = 0;
					break;
					
					case 3:
						txtValueDMMA.setText(utils.formatAngleText(0));
						angleDMMA = 0;
					break;
				
					default:
						txtValueM1M2.setText(utils.formatAngleText(0));
						angleM1M2 = 0;
						txtValueMF.setText(utils.formatAngleText(0));
						angleMF = 0;
						txtValueDMMA.setText(utils.formatAngleText(0));
						angleDMMA = 0;
					break;
				}
				
				initializeXY();
				
			break;
			
			// Leaves without saving, so any held angles not yet saved are lost.
			case R.id.btnBack:
				
				args.putInt("id", idPatient);
				pf.setArguments(args);
				
	            ft.replace(R.id.content_frame, pf);
	            ft.commit();
				
			break;
			
			case R.id.btnSave:
				
				// Writes all three held angles, including ones not measured in this visit. A
				// result of 0 or less keeps the user on this screen with nothing shown.
				int response = db.updatePatientAngles(db.getWritableDatabase(), 
						idPatient, 
						angleM1M2, 
						angleMF, 
						angleDMMA,
						isPre);
				
				if (response > 0) {
					
					args.putInt("id", idPatient);
					pf.setArguments(args);
					
		            ft.replace(R.id.content_frame, pf);
		            ft.commit();
					
				}
				
			break;

			default:
				break;
		}
		
	}
	
	/**
	 * Sets all three labels to normal and then bolds the one for idx; any idx other than 1 to 3
	 * leaves all three normal. It always ends by clearing the tap state.
	 */
	public void setBoldAngle(int idx) {
		
		txtM1M2.setTypeface(null, Typeface.NORMAL);
		txtMF.setTypeface(null, Typeface.NORMAL);
		txtDMMA.setTypeface(null, Typeface.NORMAL);
		
		switch (idx) {
			case 1:
				txtM1M2.setTypeface(null, Typeface.BOLD);	
			break;
			
			case 2:
				txtMF.setTypeface(null, Typeface.BOLD);
		    break;
		    
			case 3:
				txtDMMA.setTypeface(null, Typeface.BOLD);
		    break;
		
			default: break;
		}
		
	    initializeXY();
	}
	
	private void initializeXY() {

		count = 0;
		
		x1 = 0;
		y1 = 0;
		x2 = 0;
		y2 = 0;
		x3 = 0;
		y3 = 0;
		x4 = 0;
		y4 = 0;
		
		mx1 = 0;
		mx2 = 0;
	}
	
	/**
	 * Returning true for every event, ACTION_DOWN included, keeps the later MOVE and UP events of
	 * the gesture coming to this listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		int action = event.getAction();
		bounds = drawable.getBounds();
		BitmapDrawable temp;
		
		switch (action) {
			case MotionEvent.ACTION_MOVE:
				
				imgContainer.setVisibility(View.VISIBLE);
				
				// The preview is 200x200 bitmap pixels enlarged by img_zoom_scale. A null result
				// means the finger left the image area, so the preview is hidden.
				temp = getImageZoomed(bitmapMaster, 
						(int)event.getX(), 
						(int)event.getY(), 
						getResources().getInteger(R.integer.img_zoom_scale), 
						bounds.width(), bounds.height(), 
						200, 200);
				
				if (temp != null) {
					imgPreview.setImageDrawable(temp);
				} else {
					imgContainer.setVisibility(View.INVISIBLE);
				}
				
			break;
			
			case MotionEvent.ACTION_UP:
				
				// Types 1 to 3 all use drawAngle, which reads angleType again only when the fourth
				// point is placed.
				switch (angleType) {
					case 1:
						drawAngle(v, event);
					break;
					
					case 2:
						drawAngle(v, event);
					break;
					
					case 3:
						drawAngle(v, event);
					break;
				
					default:
						break;
				}
				
				imgContainer.setVisibility(View.INVISIBLE);
				
			break;

			case MotionEvent.ACTION_CANCEL:
				
				imgContainer.setVisibility(View.INVISIBLE);
				
			break;
		
			default: break;
		}
		
		return true;
	}
	
	/**
	 * Scales the view-space touch to bitmap pixels, marks it with a circle and advances count. A
	 * 540-pixel-wide view over a 1080-pixel-wide bitmap maps x 100 to 200, and the int cast drops
	 * fractions. Lines and slopes are computed only when count reaches 2 and 4.
	 */
	private void drawAngle(View v, MotionEvent event) {
		
		switch (count) {
		
			case 0:
				x1 = (int)(event.getX() * ((double)bitmapMaster.getWidth() / v.getWidth()));
				y1 = (int)(event.getY() * ((double)bitmapMaster.getHeight() / v.getHeight()));
				canvasMaster.drawCircle(x1, y1, strokeWidth, paint);
				imgPhoto.invalidate();
			break;
		
			case 1:
				x2 =  (int)(event.getX() * ((double)bitmapMaster.getWidth() / v.getWidth()));
				y2 =  (int)(event.getY() * ((double)bitmapMaster.getHeight() / v.getHeight()));
				canvasMaster.drawCircle(x2, y2, strokeWidth, paint);
				imgPhoto.invalidate();
			break;
			
			case 2:
				x3 =  (int)(event.getX() * ((double)bitmapMaster.getWidth() / v.getWidth()));
				y3 =  (int)(event.getY() * ((double)bitmapMaster.getHeight() / v.getHeight()));
				canvasMaster.drawCircle(x3, y3, strokeWidth, paint);
				imgPhoto.invalidate();
			break;
			
			case 3:
				x4 = (int)(event.getX() * ((double)bitmapMaster.getWidth() / v.getWidth()));
				y4 = (int)(event.getY() * ((double)bitmapMaster.getHeight() / v.getHeight()));
				canvasMaster.drawCircle(x4, y4, strokeWidth, paint);
				imgPhoto.invalidate();
			break;
			
			default: break;
		}

		count++;
		
		// With two points, the first line is drawn and its slope kept for the angle step.
		if (count == 2) {
			canvasMaster.drawLine(x1, y1, x2, y2, paint);
			imgPhoto.invalidate();
			
			mx1 = utils.getMx(x1, y1, x2, y2);
		}

		// With four points, the second line is drawn and the angle between the two slopes is
		// computed.
		if (count == 4) {
			canvasMaster.drawLine(x3, y3, x4, y4, paint);
			imgPhoto.invalidate();

			mx2 = utils.getMx(x3, y3, x4, y4);

			Integer angle = utils.getAngle(mx1, mx2);
			
			switch (angleType) {
			
				case 1:
					txtValueM1M2.setText(utils.formatAngleText(angle));
					angleM1M2 = angle;
				break;
			
				case 2:
					txtValueMF.setText(utils.formatAngleText(angle));
					angleMF = angle;
				break;
				
				case 3:
					// DMMA is measured against the normal of the second line, so its slope becomes
					// the negative reciprocal: mx2 of 2 gives -0.5. In double arithmetic, an mx2
					// of 0 gives an infinite value rather than an exception.
					double mxPerp = -(1/mx2);
					angle = utils.getAngle(mx1, mxPerp);
					txtValueDMMA.setText(utils.formatAngleText(angle));
					angleDMMA = angle;
				break;
			
				default: break;
			}
		}

	}
	
	/**
	 * Returns a magnified crop around the touch with a crosshair drawn on its centre, or null when
	 * (x, y) falls outside width by height. The touch is mapped to bitmap pixels, and the crop's
	 * top-left corner is clamped so the 200x200 window stays inside the bitmap. For a bitmap 1000
	 * wide, sourceX 50 gives imgX 0, 500 gives 400, and 950 gives 800.
	 */
	private BitmapDrawable getImageZoomed(Bitmap source, int x, int y, int scale, 
			int width, int height, 
			int previewWidth, int previewHeight) {
		
		int imgX, imgY;
		int desiredWidth = previewWidth;
		int desiredHeight = previewHeight;
		
		BitmapDrawable drawable = null;
		Matrix matrix = null;
		
		if (x >= 0 && y >=0 && x < width && y < height) {
			
			Bitmap resizedBitmap = null;
			matrix = new Matrix();
			
			matrix.reset();
			// The matrix enlarges the cropped region, so scale 2 gives a result of about 400x400
			// pixels.
			matrix.postScale(scale, scale);
			
			int sourceX = x * bitmapMaster.getWidth() / width;
			int sourceY = y * bitmapMaster.getHeight() / height;

			if (sourceX > (desiredWidth / 2) && sourceX < (bitmapMaster.getWidth() - desiredWidth / 2)) {
				imgX = sourceX - desiredWidth / 2;
			} else if (sourceX >= (bitmapMaster.getWidth() - desiredWidth / 2)) {
				imgX = bitmapMaster.getWidth() - desiredWidth;
			} else {
				imgX = 0;
			}
			
			if (sourceY >= (desiredHeight / 2) && sourceY < (bitmapMaster.getHeight() - desiredHeight / 2)) {
				imgY = sourceY - desiredHeight / 2;
			} else if (sourceY >= (bitmapMaster.getHeight() - desiredHeight / 2)) {
				imgY = bitmapMaster.getHeight() - desiredHeight;
			} else {
				imgY = 0;
			}
			
			if (imgX <= bitmapMaster.getWidth() && imgY <= bitmapMaster.getHeight()) {
				resizedBitmap = Bitmap.createBitmap(source, imgX, imgY, desiredWidth, desiredHeight, matrix, true);
	
				Bitmap mirino = BitmapFactory.decodeResource(getResources(), R.drawable.mirino);
				Bitmap resultBitmap = Bitmap.createBitmap(
											resizedBitmap.getWidth(), 
											resizedBitmap.getHeight(), 
											resizedBitmap.getConfig());
				
				Canvas canvas = new Canvas(resultBitmap);
				canvas.drawBitmap(resizedBitmap, new Matrix(), null);
				// Centring uses the enlarged size, so the crosshair marks the touched point
				// whenever the window was not clamped at an edge.
				canvas.drawBitmap(mirino, 
						((resizedBitmap.getWidth() - mirino.getWidth()) / 2), 
						((resizedBitmap.getHeight() - mirino.getHeight()) / 2), 
						new Paint());
				
				drawable = new BitmapDrawable(resultBitmap);
			}
		}
		
		return drawable;
	}

}
