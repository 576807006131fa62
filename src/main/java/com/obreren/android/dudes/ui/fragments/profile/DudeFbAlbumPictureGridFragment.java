/*
 * Picks pictures from one Facebook album as a grid, reusing the shared album grid fragment and
 * changing only its factory and empty-state text. The factory places the album, the preselected
 * position and the resource id into the arguments for the parent fragment.
 */
package com.obreren.android.dudes.ui.fragments.profile;

import android.os.Bundle;

import com.obreren.android.R;
import com.obreren.android.api.facebook.model.photo.FacebookAlbum;
import com.obreren.android.client.ui.fragments.pictures.FbAlbumPictureGridFragment;

import javax.annotation.Nullable;

public class DudeFbAlbumPictureGridFragment extends FbAlbumPictureGridFragment {

    public static DudeFbAlbumPictureGridFragment newInstance(
            @Nullable FacebookAlbum album, int preselectedPostion,
            int selectedResourceId) {
        DudeFbAlbumPictureGridFragment fragment = new DudeFbAlbumPictureGridFragment();
        Bundle args = new Bundle();
        if (album != null) {
            // The album is stored as its toString form, and the key is left out entirely when
            // album is null.
            args.putString("fb_album", album.toString());
        }
        args.putInt("preselected_image_position", preselectedPostion);
        args.putInt("selected_resource_id", selectedResourceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getEmptyText() {
        // Text shown when the album has no pictures.
        return getString(R.string.profile_photos_empty_fb_album);
    }

}
