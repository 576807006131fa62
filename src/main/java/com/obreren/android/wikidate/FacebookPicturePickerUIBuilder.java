package com.obreren.android.wikidate;

import android.content.Context;

import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.facebook.model.photo.FacebookAlbum;
import com.obreren.android.api.facebook.model.photo.FacebookAlbumsList;
import com.obreren.android.api.facebook.model.photo.FacebookPhoto;
import com.obreren.android.api.facebook.model.photo.FacebookPhotosList;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.client.ui.pictures.PicturePickerUIElements.FbAlbumRow;
import com.obreren.android.client.ui.pictures.PicturePickerUIElements.PicturePickerRow;
import com.obreren.android.client.ui.pictures.PicturePickerUIElements.PicturesRow;
import com.obreren.android.client.ui.pictures.PicturePickerUIElements.TitleHeaderRow;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Deprecated builder that given a list of Facebook pictures' URLs, populate a
 * list of UI rows to put in a ListView.
 */
@Deprecated
@ThreadSafe
public class FacebookPicturePickerUIBuilder {

    private final Context mContext = LuluApplication.get();
    private final GuyProfile mGuyProfile;
    private final List<FacebookPhoto> mPicturesUrls;
    private final FacebookAlbumsList mFbAlbums;

    /**
     * Any argument may be null. A null photos list leaves the whole picture section out.
     */
    public FacebookPicturePickerUIBuilder(@CheckForNull final GuyProfile guyProfile,
            @CheckForNull FacebookPhotosList photosList,
            @Nullable final FacebookAlbumsList fbAlbums) {

        mGuyProfile = guyProfile;
        mPicturesUrls = (photosList != null) ? photosList.getList() : null;
        mFbAlbums = fbAlbums;
    }

    /**
     * Builds a ordered list of rows to populate a ListView.
     *
     * @return a List of rows
     */
    @Nonnull
    public synchronized List<PicturePickerRow> build() throws Exception {
        // The final list of ordered rows
        final ArrayList<PicturePickerRow> rowsList = new ArrayList<PicturePickerRow>();

        // Add a TitleHeader to the rows list if there is at least one picture
        // to show
        if (mPicturesUrls != null && mPicturesUrls.size() > 0) {
                String guyName = null;
                String header = null;

                if (mGuyProfile != null) {
                    guyName = mGuyProfile.getFirstName();
                }

                // With no profile, or no first name, the header row is still added, but with a
                // null title.
                if (guyName != null) {
                    header = mContext.getString(R.string.wikidate_profile_picture_photos_of, guyName);
                    rowsList.add(new TitleHeaderRow(header));
                } else {
                    rowsList.add(new TitleHeaderRow(header));
                }

                // Populate rows from the picture URLs list
                populatePicturesRows(mPicturesUrls, rowsList);
        }

        // Add FB albums rows
        if (mFbAlbums != null) {
            // An empty album list adds neither the header nor any album rows.
            List<FacebookAlbum> albumsList = mFbAlbums.getList();
            if (albumsList.size() != 0) {
                String header = mContext.getString(R.string.wikidate_my_fb_albums);
                rowsList.add(new TitleHeaderRow(header));
                for (int i = 0; i < albumsList.size(); i++) {
                    // i is the album's position in albumsList, not its position in rowsList.
                    rowsList.add(new FbAlbumRow(i, albumsList.get(i)));
                }
            }
        }

        return rowsList;
    }

    /**
     * Appends rows of up to three pictures to rowsList, which is not cleared first. For example, 7
     * pictures give [0,1,2], [3,4,5], [6,null,null], and 5 give [0,1,2], [3,4,null]. An empty list
     * adds nothing.
     */
    static void populatePicturesRows(@Nonnull final List<FacebookPhoto> picturesUrls,
            @Nonnull final List<PicturePickerRow> rowsList) {

        int totalPictures;
        List<FacebookPhoto> rowItems;

        // Number of items to show in each row
        rowItems = new ArrayList<FacebookPhoto>(3);
        totalPictures = picturesUrls.size();

        for (int i = 0; i < totalPictures; i++) {
            final FacebookPhoto picture = picturesUrls.get(i);

            // rowItems holds the pictures of the open row: none at i % 3 == 0, one at 1 and two at
            // 2. So the get calls below always find the pictures cached on earlier passes.
            switch (i % 3) {
                case 0:
                    if (i == totalPictures - 1) {
                        // Add single picture to row
                        rowsList.add(new PicturesRow(picture, null, null));
                        rowItems.clear();
                    } else {
                         // Cache row item
                        rowItems.add(picture);
                    }
                    break;

                case 1:
                    if (i == totalPictures - 1) {
                        // Add two pictures to row
                        rowsList.add(new PicturesRow(rowItems.get(0), picture, null));
                        rowItems.clear();
                    } else {
                        // Cache row item
                        rowItems.add(picture);
                    }
                    break;

                case 2:
                    // Add three pictures to row
                    rowsList.add(new PicturesRow(rowItems.get(0), rowItems.get(1), picture));
                    rowItems.clear();
                    break;

                // Never reached, because i is never negative, so i % 3 is always 0, 1 or 2.
                default:
                    break;
            }
        }
    }


}
