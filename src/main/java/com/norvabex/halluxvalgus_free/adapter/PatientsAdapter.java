package com.norvabex.halluxvalgus_free.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvabex.halluxvalgus_free.R;
import com.norvabex.halluxvalgus_free.core.Patient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists patients. shownPatients is what is shown and is narrowed by filter, while allPatients
 * keeps every patient given at construction that has not been removed.
 */
public class PatientsAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater inflater;
	private List<Patient> shownPatients = null;
	private ArrayList<Patient> allPatients;
	private PatientAdapter.OnViewButtonClickedListener listener;
	
	public PatientsAdapter(Context context, List<Patient> patients) {
		mContext = context;
		this.shownPatients = patients;
		inflater = LayoutInflater.from(mContext);
		this.allPatients = new ArrayList<Patient>();
		// allPatients is a separate copy, so filter can restore the full set. The passed list itself
		// is cleared and refilled by filter, so the caller's list changes too.
		this.allPatients.addAll(patients);
		
		
		
	}

	public class ViewHolder {
		TextView patientName;
		TextView birthDate;
		ImageView stripe;
		ImageView overflow;
	}

	@Override
	public int getCount() {
		return shownPatients.size();
	}

	@Override
	public Patient getItem(int position) {
		return shownPatients.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions in the current filtered list, so they shift after filtering.
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled row already has its holder in the tag, so findViewById runs only once per
		// inflated row.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.row_patient, null);
			// Locate the views in row_patient.xml
			holder.stripe = (ImageView) view.findViewById(R.id.stripe);
			holder.patientName = (TextView) view
					.findViewById(R.id.txtPatientName);
			holder.birthDate = (TextView) view.findViewById(R.id.txtBirthDate);
			holder.overflow = (ImageView) view.findViewById(R.id.overflow);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		final Patient patient = shownPatients.get(position);
		holder.patientName.setText(patient.getPatientName());
		holder.birthDate.setText(patient.getDateOfBirth());
		
		String gender = patient.getGender();
		Integer color;
		// "M" gives cyan, "F" gives pink, and any other value gives white.
		if (gender.equals("M")) {
			color = R.color.cyan;
		} else if (gender.equals("F")) {
			color = R.color.pink;
		} else {
			color = R.color.white;
		}
		holder.stripe.setBackgroundResource(color);
		
		// The listener is set again on every bind, so a recycled row reports its current patient
		// and position.
		holder.overflow.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(final View v) {
				listener.Clicked(patient.getId(), position);
	        }
	    });
		
		return view;
	}

	// Filters the list by last name
	public void filter(String charText) {
		// Last names are matched case-insensitively by substring, so "ros" matches "Rossi". Empty
		// text shows everyone again.
		charText = charText.toLowerCase(Locale.getDefault());
		shownPatients.clear();
		if (charText.length() == 0) {
			shownPatients.addAll(allPatients);
		} else {
			for (Patient patient : allPatients) {
				if (patient.getLastname().toLowerCase(Locale.getDefault())
						.contains(charText)) {
					shownPatients.add(patient);
				}
			}
		}
		notifyDataSetChanged();
	}

	// Removes the patient at a shown position from both lists
	public void remove(int position) {
		allPatients.remove(shownPatients.remove(position));
	}

	public void setOnViewButtonClickedListener(PatientAdapter.OnViewButtonClickedListener listener) {
        this.listener = listener;
    }

}
