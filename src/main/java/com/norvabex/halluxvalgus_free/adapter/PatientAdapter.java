package com.norvabex.halluxvalgus_free.adapter;

/**
 * Holds the callback of a patient row's button.
 */
public class PatientAdapter {

	public interface OnViewButtonClickedListener {
		void Clicked(Integer id, int position);
	}

}
