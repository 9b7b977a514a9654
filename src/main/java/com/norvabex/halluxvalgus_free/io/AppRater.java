/*
 * Keeps its state in the private "apprater" preferences: a launch counter, the time of the first
 * counted launch and a flag that ends prompting. app_launched is meant to be called once per
 * launch; it updates and commits the counter before deciding whether to prompt. It then hands its
 * editor to showRateDialog, so each button writes through that same editor.
 */
package com.norvabex.halluxvalgus_free.io;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.norvabex.halluxvalgus_free.R;

/**
 * Counts the app's launches and, once both enough launches and enough days since the first one
 * have passed, asks the user to rate the app. Rate and "no thanks" stop the prompt for good;
 * "later" starts the count again.
 */
public class AppRater {
	
	/**
	 * Both limits must be met at once; 3 days is 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms.
	 */
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;
	
	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}
		
		SharedPreferences.Editor editor = prefs.edit();
		
		// The first launch counts as 1, so the seventh launch is the earliest that can prompt.
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
		
		long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// 0 means no first launch is recorded yet; only then is the current time stored, so later
		// launches keep the original start.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
		// Committed before the dialog, so the new count is saved even if the user never answers.
		editor.commit();
		
		if (launch_count >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= date_firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(mContext, editor);
		}
	}
	
	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.dlgRate_title);
		dialog.setMessage(R.string.dlgRate_msg);
		
		dialog.setPositiveButton(R.string.dlgRate_rate, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The flag is committed before the store page opens, so the prompt is ended even
				// if the store can't be reached.
				editor.putBoolean("dontshowagain", true).commit();
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
			}
		});
		
		dialog.setNeutralButton(R.string.dlgRate_later, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Restarts both conditions from now: seven more launches and three more days are
				// needed before the next prompt.
				editor.putLong("launch_count", 0).putLong("date_firstlaunch", System.currentTimeMillis()).commit();
			}
		});
		
		dialog.setNegativeButton(R.string.dlgRate_nothanks, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				editor.putBoolean("dontshowagain", true).commit();
			}
		});
		
		dialog.show();
	}
}
