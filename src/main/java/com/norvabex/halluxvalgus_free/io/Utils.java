/*
 * Gathers helpers for the app's screens: modal alert dialogs, mail intents carrying one patient's
 * record and photos or a database file, decoding, sampling and EXIF rotation of bitmaps, and the
 * line geometry behind angle readings. Angles flow from getMx, which gives a line's slope from two
 * points, into getAngle, which turns two slopes into whole degrees in 0..90, and formatAngleText
 * adds the degree sign. The class has no fields, so its methods share no state and need no call
 * order.
 */
package com.norvabex.halluxvalgus_free.io;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.Html;

import com.norvabex.halluxvalgus_free.R;
import com.norvabex.halluxvalgus_free.core.Patient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {

	/**
	 * Shows a modal dialog whose message is a string resource; with setCancelable(false) only the
	 * OK button, whose listener does nothing beyond the default dismiss, closes it.
	 */
	public void showAlert(Activity activity, int title, int message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message); 
		builder.setTitle(title); 
		builder.setCancelable(false); 
		builder.setPositiveButton(R.string._OK, 
				new DialogInterface.OnClickListener() {				
			public void onClick(DialogInterface dialog, int which) { }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Same dialog as the overload above, but the message is passed as a ready string;
	 * showDialogAngle uses this form.
	 */
	public void showAlert(Activity activity, int title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message); 
		builder.setTitle(title); 
		builder.setCancelable(false); 
		builder.setPositiveButton(R.string._OK, 
				new DialogInterface.OnClickListener() {				
			public void onClick(DialogInterface dialog, int which) { }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
    /**
     * Builds, but does not start, a share intent for one patient; the settings switches, each
     * false by default, choose which sections and attachments go in, so with all of them off the
     * text is an empty HTML page with no attachments.
     */
    public Intent sendEmail_Patient(Context ctx, Patient patient, List<String> photo_filePaths, List<String> photoRx_filePaths ) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		boolean switch_registry = prefs.getBoolean("switch_registry",false);
		boolean switch_diagnosis = prefs.getBoolean("switch_diagnosis",false);
		boolean switch_angles = prefs.getBoolean("switch_angles",false);
		boolean switch_photo = prefs.getBoolean("switch_photo",false);
		boolean switch_photorx = prefs.getBoolean("switch_photorx",false);
    	
    	Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE, Uri.parse("mailto:"));
    	shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(ctx.getResources().getString(R.string.email_subject1), patient.getPatientName()));
    	shareIntent.setType("text/plain");
    	
        final StringBuilder msg = new StringBuilder().append("<html><body>");
        
        // Each block is appended in a fixed order (registry, diagnosis, angles), so the mail reads
        // in that order whichever subset is enabled.
        if (switch_registry) {
        	 msg.append("<h4>").append(String.format("<b>%s</b> %s <b>%s</b>", patient.getPatientName(),
     				ctx.getResources().getString(R.string.email_text1), patient.getDateOfBirth()))
     				.append("</h4>");
        }
        
        if (switch_diagnosis) {
        	msg.append("<p><b>"+ctx.getResources().getString(R.string.diagnosis)+":</b></p>")
				.append("<p>"+ patient.getDiagnosis() + "</p>");
        }
       
        // Lists the three angles three times, as pre, post and diff values, each followed by a
        // degree sign.
        if (switch_angles) {
	        msg.append("<p><b><u>"+ctx.getResources().getString(R.string.email_text2)+":</u></b> </br></p>")
			.append("<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>- "+ ctx.getResources().getString(R.string.angleM1M2) +":</b> "+ patient.getM1M2_pre() + "° </p>")
			.append("<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>- "+ ctx.getResources().getString(R.string.angleMF) +":</b> "+ patient.getMF_pre() + "° </p>")
			.append("<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>- "+ ctx.getResources().getString(R.string.angleDMMA) +":</b> "+ patient.getDMMA_pre() + "° </p>")
			.append("<p><b><u>"+ctx.getResources().getString(R.string.email_text3)+":</u></b> </br></p>")
			.append("<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>- "+ ctx.getResources().getString(R.string.angleM1M2) +":</b> "+ patient.getM1M2_post() + "° </p>")
			.append("<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>- "+ ctx.getResources().getString(R.string.angleMF) +":</b> "+ patient.getMF_post() + "° </p>")
			.append("<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>- "+ ctx.getResources().getString(R.string.angleDMMA) +":</b> "+ patient.getDMMA_post() + "° </p>")
			.append("<p><b><u>"+ctx.getResources().getString(R.string.email_text4)+":</u></b> </br></p>")
			.append("<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>- "+ ctx.getResources().getString(R.string.angleM1M2) +":</b> "+ patient.getM1M2_diff() + "° </p>")
			.append("<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>- "+ ctx.getResources().getString(R.string.angleMF) +":</b> "+ patient.getMF_diff() + "° </p>")
			.append("<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>- "+ ctx.getResources().getString(R.string.angleDMMA) +":</b> "+ patient.getDMMA_diff() + "° </p>");
        }
		
		msg.append("</body></html>");
		
		// EXTRA_STREAM is added only when a photo switch is on. Paths with no file behind them are
		// dropped from the attachments.
		if (switch_photo || switch_photorx) {
	    	ArrayList<Uri> uris = new ArrayList<Uri>();
	    	// A photo list is read only when its switch is on, so it must be non-null in that
	    	// case.
	    	if (switch_photo) {
		 		for (String file : photo_filePaths) {
		    		File fileIn = new File(file);
		    		if (fileIn.exists()) {
		    			uris.add(Uri.fromFile(fileIn));
		    		}
		    	}
	    	}
	    	if (switch_photorx) {
		    	for (String file : photoRx_filePaths) {
		    		File fileIn = new File(file);
		    		if (fileIn.exists()) {
		    			uris.add(Uri.fromFile(fileIn));
		    		}
		    	}
	    	}
	    	shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		
    	// Html.fromHtml turns the assembled markup into styled text, so the mail app receives
    	// formatted text rather than raw tags.
    	shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(msg.toString()));
        
        return shareIntent;
 	}

    /**
     * Formats the current moment as a short date and short time in the device locale; sendEmail_DB
     * puts it into the mail text.
     */
    public String getCurrentDate() {
		DateFormat f = DateFormat.getDateTimeInstance(
			DateFormat.SHORT,
			DateFormat.SHORT,
			Locale.getDefault());
		
    	return f.format(new Date());
	}
   
    /**
     * Attaches the single file at dbPath, a file in the app's cache, through the FileProvider with
     * a read grant for the mail app, and fills in the recipient.
     */
    public Intent sendEmail_DB(Context ctx, String recipient, String dbPath) {
    	
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE, Uri.parse("mailto:"));
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, ctx.getResources().getString(R.string.email_subject2));
		shareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { recipient } ); 
		shareIntent.setType("text/plain");
		
		String s = String.format(ctx.getString(R.string.email_text5), getCurrentDate());
		
    	ArrayList<Uri> uris = new ArrayList<Uri>();
    	
		File fileIn = new File(dbPath);
		// The authority is the package name plus ".fileprovider", so a provider with that
		// authority whose paths cover dbPath must exist, or getUriForFile throws
		// IllegalArgumentException.
		uris.add(FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", fileIn));
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    	shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    	shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<html><body>"+s+"</body></html>"));
    	return shareIntent;
    }
    
    /**
     * Maps angleType 1, 2 or 3 to its explanation text; any other value still shows the dialog,
     * with an empty message.
     */
    public void showDialogAngle(Activity activity, int angleType) {
		String message = "";
		
		switch (angleType) {
	 		case 1:
	 			 message = activity.getString(R.string.msg_dlg_intermetatarsale);
	 			 break;
	 		case 2:
	 			 message = activity.getString(R.string.msg_dlg_metatarso_falangeo);
				 break;
	 		case 3:
	 			 message = activity.getString(R.string.msg_dlg_dmaa);
				 break;
		}

		showAlert(activity, R.string.app_name, message);
	}

	/**
	 * Decodes twice: first only the bounds, to learn the size, then the pixels with a sample size
	 * chosen so the image is near 1.2 megapixels; a read failure is printed and can leave the
	 * result null.
	 */
	public Bitmap decodeFile(FragmentActivity activity, File f) {
		Bitmap b = null;
		final int IMAGE_MAX_SIZE = 1200000; //1.2MP
		BitmapFactory.Options o = new BitmapFactory.Options();
	    o.inJustDecodeBounds = true;
	 
	    try {
	        FileInputStream fis = new FileInputStream(f);
	        b = BitmapFactory.decodeStream(fis, null, o);
	        fis.close();
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	 
	    int scale = 1;
	    // Finds the smallest scale with width × height ÷ scale² at or below the limit; for 4000 ×
	    // 3000 (12,000,000 pixels) scale 3 gives about 1,333,333, still too many, and scale 4
	    // gives 750,000, so the loop stops at 4.
	    while (o.outWidth * o.outHeight * (1 / Math.pow(scale, 2)) > IMAGE_MAX_SIZE) {
	        scale++;
	    }
	 
	    // Steps back one from the scale the loop found, so 4000 × 3000 is decoded with
	    // inSampleSize 3, and an image already under the limit keeps scale 1.
	    if (scale > 1) {
	        scale--;
	    }
	    
	    o = new BitmapFactory.Options();
	    o.inSampleSize = scale;
	    try {
	        FileInputStream fis = new FileInputStream(f);
	        b = BitmapFactory.decodeStream(fis, null, o);
	        fis.close();
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    
	    return b;
	}
	
	/**
	 * Returns a new bitmap of the source turned by angle degrees, with filtering on for smoother
	 * edges; the source bitmap is left as it is.
	 */
	private Bitmap rotateImage(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	public Bitmap adjustImageRotation(Bitmap bitmap, String picturePath) throws IOException {
		// Reads the orientation tag from the file at picturePath, so the bitmap should be the
		// image decoded from that same file; a missing tag counts as normal.
		ExifInterface exif = new ExifInterface(picturePath);
		int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, 
					ExifInterface.ORIENTATION_NORMAL);
		Bitmap bmp = bitmap;

		// Only the normal, 90, 180 and 270 tags are handled. Any other orientation returns the
		// bitmap unchanged.
		switch (orientation) {
			case ExifInterface.ORIENTATION_NORMAL:
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				bmp = rotateImage(bitmap, 90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				bmp = rotateImage(bitmap, 180);						
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				bmp = rotateImage(bitmap, 270);
				break;
		}
		return bmp;
	}
		
	/**
	 * Slope of the line through the two points; with equal x values the double division gives an
	 * infinite slope, or NaN if the points coincide, instead of throwing.
	 */
	public double getMx(double x1, double y1, double x2, double y2) {
		return (y2 - y1) / (x2 - x1);
	}

	/**
	 * Angle between two lines from their slopes: the difference of their inclinations, atan m1 −
	 * atan m2, folded into 0..90. For m1 = 1 and m2 = 0 this gives 45. A vertical line's infinite
	 * slope is an inclination of 90. The result is truncated to an int.
	 */
	public Integer getAngle(double m1, double m2) {
		double angle  = Math.toDegrees(Math.atan(m1) - Math.atan(m2));
		if(angle < 0) angle *= -1;
		// atan keeps each inclination within ±90, so the absolute difference lies in 0..180 and
		// this folds it to the acute angle; for m1 = 2 and m2 = −2 the difference is about 126.87,
		// which becomes 53.13 and is returned as 53.
		if(angle > 90) angle = 180 - angle;
		return (int) angle;
	}
	
	/**
	 * Loads a full-size photo by file name from the HalluxValgus folder on external storage,
	 * returning null when the file does not exist.
	 */
	public Bitmap getPhoto(String fname) {
    	Bitmap bmp = null;
		String root = Environment.getExternalStorageDirectory().toString();
    	File myDir = new File(root +"/HalluxValgus");
    	
		File f = new File(myDir, fname);
		if (f.exists()) {
			bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
		}
    	return bmp;
    }
	
	public Bitmap getPhotoPreview(String fname) {
    	Bitmap bmp = null;
		String root = Environment.getExternalStorageDirectory().toString();
    	File myDir = new File(root +"/HalluxValgus");
    	
		File f = new File(myDir, fname);
		if (f.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 8 keeps every eighth pixel in each direction, so a 4000 × 3000
			// photo decodes to 500 × 375, one sixty-fourth of the pixels.
			options.inSampleSize = 8;
			bmp = BitmapFactory.decodeFile(f.getAbsolutePath(), options);

		}
    	return bmp;
    }
	
	public String formatAngleText(Integer angle) {
		// A null angle is formatted as "null°".
		return String.format("%s°", angle);
	}
}
