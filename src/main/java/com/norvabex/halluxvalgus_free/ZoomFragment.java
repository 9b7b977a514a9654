/*
 * Shows one stored patient photo and lets the user mark two lines on it by tapping four points,
 * then reports an angle between them. Taps are turned into bitmap pixels and drawn straight onto
 * the decoded bitmap through a canvas. After the second tap the first line is drawn and its getMx
 * value is taken, and after the fourth tap the same is done for the second line. utils.getAngle
 * then combines both values into a toast, with count as the shared step counter.
 */
package com.norvabex.halluxvalgus_free;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.norvabex.halluxvalgus_free.io.Utils;

public class ZoomFragment extends SherlockFragment implements View.OnTouchListener {
	ImageView mImageView;
	float x1 = 0, y1 = 0, x2 = 0, y2 = 0, x3 = 0, y3 = 0, x4 = 0, y4 = 0;
	double mx1 = 0, mx2 = 0;
	Utils utils;
	Bitmap bitmap;
	Canvas canvas;
	/**
	 * Taps counted so far; it is reset only when the view is created.
	 */
	int count;
	Paint paint;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_zoom, container,
				false);

		mImageView = (ImageView) rootView.findViewById(R.id.imgZoom);

		utils = new Utils();

		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(3);

		String root = Environment.getExternalStorageDirectory().toString();
		String path = root + "/HalluxValgus/" + "patient_7_1_1.jpg";

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The bitmap must be mutable for the Canvas below to draw on it; otherwise a decoded
		// bitmap is immutable.
		opt.inMutable = true;

		bitmap = BitmapFactory.decodeFile(path, opt);
		// With no photo there is nothing to draw on, and the screen stays empty.
		if (bitmap == null)
			return rootView;
		canvas = new Canvas(bitmap);

		mImageView.setImageBitmap(bitmap);
		mImageView.setOnTouchListener(this);

		count = 0;
		return rootView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		switch (action) {
		// Only the finger lift counts, so a drag adds a single point where it ends. View
		// coordinates are turned into bitmap pixels, as the photo is stretched over the view.
		case MotionEvent.ACTION_UP:
			switch (count) {
			case 0:
				// Example: a tap at x 100 in a 500 px wide view over a 1000 px wide bitmap lands
				// on bitmap x 200.
				x1 = event.getX() * bitmap.getWidth() / v.getWidth();
				y1 = event.getY() * bitmap.getHeight() / v.getHeight();
				canvas.drawCircle(x1, y1, 10, paint);
				mImageView.invalidate();
				break;
			case 1:
				x2 = event.getX() * bitmap.getWidth() / v.getWidth();
				y2 = event.getY() * bitmap.getHeight() / v.getHeight();
				canvas.drawCircle(x2, y2, 10, paint);
				mImageView.invalidate();
				break;
			case 2:
				x3 = event.getX() * bitmap.getWidth() / v.getWidth();
				y3 = event.getY() * bitmap.getHeight() / v.getHeight();
				canvas.drawCircle(x3, y3, 10, paint);
				mImageView.invalidate();
				break;
			case 3:
				x4 = event.getX() * bitmap.getWidth() / v.getWidth();
				y4 = event.getY() * bitmap.getHeight() / v.getHeight();
				canvas.drawCircle(x4, y4, 10, paint);
				mImageView.invalidate();
				break;

			}

			// From the fifth tap on no case matches, so count keeps rising but nothing more is
			// drawn or computed.
			count++;
			if (count == 2) {
				canvas.drawLine(x1, y1, x2, y2, paint);
				mImageView.invalidate();
				mx1 = utils.getMx(x1, y1, x2, y2);
			}

			if (count == 4) {
				canvas.drawLine(x3, y3, x4, y4, paint);
				mImageView.invalidate();
				mx2 = utils.getMx(x3, y3, x4, y4);

				Toast.makeText(getActivity(), "Angolo: " + utils.getAngle(mx1, mx2),
						Toast.LENGTH_LONG).show();
			}

			break;

		default:
			break;
		}
		// Returning true also consumes ACTION_DOWN; otherwise the view would not receive the later
		// ACTION_UP.
		return true;
	}
}
