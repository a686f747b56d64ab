/*
 * Base for screens that pass a screen name and title to the host; the subclasses shown call
 * setCurrentScreenAndTitleName from onCreateView.
 */
package ua.bridera.clientandroie.fragments;

import com.actionbarsherlock.app.SherlockFragment;

import ua.bridera.clientandroie.activities.ActPrivateOffice;

public abstract class FrBasic extends SherlockFragment {
	
	protected abstract String getScreenName();
	protected abstract String getTitleName();
	
	/**
	 * Does nothing when detached or when the host is any activity other than ActPrivateOffice.
	 */
	protected void setCurrentScreenAndTitleName() {
		if (getActivity() != null && getActivity() instanceof ActPrivateOffice) {
			ActPrivateOffice actPrivateOffice = (ActPrivateOffice) getActivity();
			actPrivateOffice.setCurrentScreenName(getScreenName());
			actPrivateOffice.setTitle(getTitleName());
		}
	}
}
