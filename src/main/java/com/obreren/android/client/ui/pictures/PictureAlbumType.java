package com.obreren.android.client.ui.pictures;

/**
 * 
 * Represents a particular type of albums.
 * 
 */
public enum PictureAlbumType {
	// ObreRen album containing the pictures used for user's profile pics
	LULU_PROFILE_PICS,

}
