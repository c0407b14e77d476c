/*
 * Makes every subclass run refresh() each time the fragment resumes, after the base onResume.
 */
package com.fenvolio.wxapp.frame.superclass;

import android.support.v4.app.Fragment;

abstract public class BaseFragment extends Fragment {

	@Override
	public void onResume() {
		super.onResume();
		 refresh();
	}

	public abstract void refresh();
}
