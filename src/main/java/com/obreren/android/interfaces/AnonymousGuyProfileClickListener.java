package com.obreren.android.interfaces;

/**
 * 
 * This interface is implemented by classes which want to listen to clicks on
 * the username of an anonymous guy
 */
public interface AnonymousGuyProfileClickListener {

	/**
	 * Called when the anonymous guy profile was clicked.
	 */
	public void onGuyProfileClicked();

}
