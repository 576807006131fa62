package com.obreren.android.client.ui.adapters.pictures;

import android.support.v4.app.FragmentManager;

import com.obreren.android.api.model.image.Picture;
import com.obreren.android.client.ui.adapters.LuluListPagerAdapter;
import com.obreren.android.client.ui.fragments.pictures.FullPictureFragment;

import java.util.List;

import javax.annotation.Nonnull;

public class FullPicturePagerAdapter extends
        LuluListPagerAdapter<Picture> {
    @SuppressWarnings("unused")
    private static final String TAG = FullPicturePagerAdapter.class.getSimpleName();

    public FullPicturePagerAdapter(FragmentManager fm,
            List<Picture> pictures) {
        super(fm, pictures);
    }

    /**
     * A new fragment is created for the picture at this position on every call.
     */
    @Override
    @Nonnull
    public FullPictureFragment getItem(int position) {
        Picture picture = getListItem(position);
        return FullPictureFragment.newInstance(picture);
    }

    /**
     * Retrieves the index of the Picture with the given ID
     * @param pictureID The ID of the picture to look for
     * @return The index of the picture for that ID, or -1 in case no picture
     * with such ID is present in the list
     */
    public int getPictureIdPosition(@Nonnull String pictureID) {
        // This is a linear scan. Null entries are skipped, and if IDs repeat the first match wins.
        for (int i = 0; i < mItemsList.size(); ++i) {
            Picture pic = mItemsList.get(i);
            if (pic != null && pictureID.equals(pic.getId())) {
                return i;
            }
        }
        return -1;
    }

}
