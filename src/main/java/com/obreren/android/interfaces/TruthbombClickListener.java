package com.obreren.android.interfaces;

/**
 * 
 * This interface is implemented by classes which want to listen to truthbomb clicks
 */
public interface TruthbombClickListener {
	
	/**
	 * Called with the color of the truthbomb that was clicked.
	 */
	public void onTruthbombClicked(String color);

}
