/*
 * Binds a mixed list of three card kinds (server guy profiles, local phone contacts and promo
 * tiles) using one view holder class per layout and one view type per GuyListable.GuyListType.
 * Pages of guys come in through addAllWithSprinkle, which inserts contacts from the list built by
 * loadContacts at fixed intervals. Tapping or favoriting a contact registers it through
 * AddContactToLuluService and swaps the card in place for the returned GuyProfile. Favoriting a
 * guy flips the flag at once and reverts it if the request fails. Hashtag text is cached by
 * position, so any change that shifts or replaces items must also drop the matching cache entries.
 */
package com.obreren.android.ui.adapters.dashboard.girls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.etsy.android.grid.util.DynamicHeightImageView;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.LuluPreferences;
import com.obreren.android.R;
import com.obreren.android.api.model.ClientConfig;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.users.AbstractContactsManager;
import com.obreren.android.client.users.ContactModel;
import com.obreren.android.client.users.HashtagUtils;
import com.obreren.android.client.users.UserComparators;
import com.obreren.android.client.utils.HashingUtils;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.network.JacksonRequest;
import com.obreren.android.network.LuluRequestQueue;
import com.obreren.android.requests.FavoriteGuyRequest;
import com.obreren.android.requests.UnfavoriteGuyRequest;
import com.obreren.android.requests.dashboard.girls.ContactDefaultImageRequest;
import com.obreren.android.requests.dashboard.girls.GuyPageRequest;
import com.obreren.android.services.AddContactToLuluService;
import com.obreren.android.ui.activities.access.ContactsSelectionActivity;
import com.obreren.android.ui.activities.wikidate.GuyProfileActivity;
import com.obreren.android.widget.SpringButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Items are GuyListable objects; getView dispatches on getGuyListType, so every item must return
 * one of the three enum values.
 */
public class GuysListAdapter extends ArrayAdapter<GuysListAdapter.GuyListable> {
    public static final String TAG = GuysListAdapter.class.getSimpleName();

    private final LayoutInflater mLayoutInflater;

    /**
     * Target image width in pixels, read once from GuyPageRequest; it both picks the image URL
     * size and is passed as the custom size string.
     */
    private int mImageWidth;

    /*
     * HashTag texts cached by list position.
     */
    private SparseArray<CharSequence> mHashTagArray;

    /**
     * Lower bound for every card's height-to-width ratio, so wide or landscape images never give
     * cards shorter than 1.2 times their width.
     */
    private static final double MIN_HEIGHT_RATIO = 1.2;

    /**
     * Contacts still eligible to be sprinkled into the list, sorted by loadContacts; entries leave
     * it when they are swapped for a guy or found flagged in preferences.
     */
    private List<ContactModel> mAllContactsList;

    /**
     * Queue consumed from the front by addAllWithSprinkle; it is refilled from mAllContactsList
     * when empty or when sprinkle.e is true, so contacts spread across pages instead of restarting
     * on each page.
     */
    private List<ContactModel> mWorkingContactsList;

    /**
     * Config snapshot taken at construction; only its add-guys switch is read, to turn contact
     * sprinkling off entirely.
     */
    private ClientConfig mClientConfig;

    /**
     * Shared by guy and contact cards because both inflate item_guys_list_guy; the two populate
     * methods set different fields up at inflation time.
     */
    private static class GuyViewHolder {

        View contentRoot;
        DynamicHeightImageView image;
        ImageView shadow;
        TextView name;
        TextView banner;
        SpringButton favorite;
        TextView hashTags;
        TextView score;
        /**
         * Item this holder was last bound to as a contact; the async default-image callback
         * compares against it so a reply never lands in a view recycled for another contact.
         */
        Object boundItem;

    }

    /**
     * List item that shows a fixed message over a background drawable; both are resource ids
     * resolved at bind time.
     */
    public static class GuyListPromo implements GuyListable {

        int messageResource;
        int backgroundResource;
        ActionType type;

        public static enum ActionType {
            ADD_GUYS
        }

        public GuyListPromo(ActionType type, int messageResource, int backgroundResource) {
            super();
            this.type = type;
            this.messageResource = messageResource;
            this.backgroundResource = backgroundResource;
        }

        @Override
        public GuyListType getGuyListType() {
            return GuyListType.PROMO;
        }
    }

    /**
     * Holder cached in the promo view's tag so recycled promo views skip findViewById.
     */
    private static class PromoViewHolder {

        View contentRoot;
        DynamicHeightImageView backgroundImage;
        TextView message;
    }

    /**
     * Current filter applied to the visualization of the GridView
     */
    private GuyPageRequest.GuyPageFilter mCurrentFilter;

    /**
     * Constructor for this adapter
     * 
     * @param context Context to use for inflating views
     */
    public GuysListAdapter(Context context) {
        // The layout passed here is not used for inflation, because getView is overridden and
        // inflates each kind's own layout.
        super(context, R.layout.item_guys_list_guy);
        mLayoutInflater = LayoutInflater.from(context);
        mImageWidth = GuyPageRequest.getImageWidthPx();
        // HashTag: On construction initializes the array
        mHashTagArray = new SparseArray<CharSequence>();
        // Config is read only once, so later config changes do not affect sprinkling until a new
        // adapter is built.
        mClientConfig = ClientConfigProxy.getCachedConfig();
        // Must run before addAllWithSprinkle, which dereferences both contact lists created here.
        loadContacts();
    }

    @Override
    public int getViewTypeCount() {
        // Returns 3, one per GuyListType; the list view recycles convertViews only within a type,
        // which keeps guy, contact and promo setup from leaking between kinds.
        return GuyListable.GuyListType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions fall back to type 0; valid positions use the enum ordinal, which
        // is always below getViewTypeCount.
        int viewType = 0;
        if (position >= 0 && position <= getCount() - 1) {
            viewType = (getItem(position)).getGuyListType().ordinal();
        }
        return viewType;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = null;
        // The default branch handles GUY, the only constant not named in a case.
        switch (getItem(position).getGuyListType()) {
            case PROMO:
                v = populatePromoViewHolder(position, convertView, parent);
                break;
            case CONTACT:
                v = populateContactViewHolder(position, convertView, parent);
                break;
            default:
                v = populateGuyViewHolder(position, convertView, parent);
                break;
        }

        return v;
    }

    private View populatePromoViewHolder(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_guys_list_promo, parent, false);
            PromoViewHolder promoVH = new PromoViewHolder();

            promoVH.contentRoot = convertView.findViewById(R.id.content_root);
            promoVH.backgroundImage = (DynamicHeightImageView)convertView
                    .findViewById(R.id.background_image);
            // Ratio 1 makes the promo background square; it is set once at inflation since promo
            // cards never change shape.
            promoVH.backgroundImage.setHeightRatio(1D);

            promoVH.message = (TextView)convertView.findViewById(R.id.message);

            convertView.setTag(promoVH);
        }

        final PromoViewHolder promo = (PromoViewHolder)convertView.getTag();
        final GuyListPromo guyPromo = (GuyListPromo)getItem(position);
        promo.backgroundImage.setBackgroundResource(guyPromo.backgroundResource);
        // The listener is replaced on every bind because a recycled view may now show a different
        // promo with a different type.
        promo.contentRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (guyPromo.type) {
                    case ADD_GUYS:
                        // getContext() must be an Activity, because of the casts here and in
                        // goToGuyProfile.
                        Intent openAddGuysScreen = new Intent(getContext(),
                                ContactsSelectionActivity.class);
                        ((Activity)getContext()).startActivityForResult(openAddGuysScreen, ContactsSelectionActivity.REQUEST_SHOW);

                        break;
                }
            }
        });

        // getText keeps any styling in the string resource, unlike getString.
        promo.message.setText(getContext().getText(guyPromo.messageResource));

        return convertView;
    }

    private View populateContactViewHolder(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_guys_list_guy, parent, false);
            GuyViewHolder gvh = new GuyViewHolder();

            gvh.contentRoot = convertView.findViewById(R.id.content_root);
            gvh.image = (DynamicHeightImageView)convertView.findViewById(R.id.image);
            gvh.shadow = (ImageView)convertView.findViewById(R.id.shadow);

            gvh.banner = (TextView)convertView.findViewById(R.id.banner);
            // Contact cards always carry the friend label, so it is set once at inflation; the
            // view type split keeps this text from reaching guy cards.
            gvh.banner.setText(getContext().getString(R.string.friend));
            gvh.favorite = (SpringButton)convertView.findViewById(R.id.favorite);
            gvh.score = (TextView)convertView.findViewById(R.id.score);
            // Contacts have no score, and the score view stays hidden for the life of this
            // recycled view.
            gvh.score.setVisibility(View.GONE);
            gvh.name = (TextView)convertView.findViewById(R.id.name);
            gvh.hashTags = (TextView)convertView.findViewById(R.id.hashtags);
            gvh.hashTags.setVisibility(View.INVISIBLE);

            // keeps the layout the same as for the guy items
            gvh.hashTags.setText("|");

            convertView.setTag(gvh);
        }

        final GuyViewHolder gvh = (GuyViewHolder)convertView.getTag();

        final ContactModel contact = (ContactModel)getItem(position);
        // Recorded before any async work so the image callback below can tell whether this view
        // still shows the same contact.
        gvh.boundItem = contact;

        gvh.contentRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position captured here is used later to reinsert the converted guy at the
                // same index.
                onContactSelected(position, contact);

            }
        });

        // Image sources are tried in order: the contact's own photo, then a previously fetched
        // default image, then a network fetch whose result fills the second slot for later binds.
        if (contact.getPhotoUri() != null) {
            gvh.image.setImageURI(Uri.parse(contact.getPhotoUri()));
            // Device photos have no known dimensions here, so the minimum ratio is used.
            gvh.image.setHeightRatio(MIN_HEIGHT_RATIO);
        } else if (contact.getDefaultImage() != null) {
            Image img = contact.getDefaultImage();

            double positionHeightRatio = getHeightRatio(img.getOriginalHeight(),
                    img.getOriginalWidth());
            gvh.image.setHeightRatio(positionHeightRatio);
            LuluImageLoader.INSTANCE.load(img.getCustomSizeUrl(Integer.toString(mImageWidth)),
                    gvh.image);
        } else {
            // Clears any image left from the previous binding while the request is in flight.
            gvh.image.setImageDrawable(null);
            gvh.image.setHeightRatio(MIN_HEIGHT_RATIO);

            ContactDefaultImageRequest request = new ContactDefaultImageRequest(
                    contact.getPhoneNumber(),
                    new Response.Listener<ContactDefaultImageRequest.ContactDefaultImage>() {

                        @Override
                        public void onResponse(ContactDefaultImageRequest.ContactDefaultImage response) {
                            // Cached on the model even when the view has moved on, so the next
                            // bind of this contact takes the default-image branch without another
                            // request.
                            contact.setDefaultImage(response.image);
                            // Compared by identity: if the holder was rebound to another contact
                            // while the request ran, the view is left alone.
                            if (gvh.boundItem != contact) {
                                return;
                            }

                            double positionHeightRatio = getHeightRatio(
                                    response.image.getOriginalHeight(),
                                    response.image.getOriginalWidth());
                            gvh.image.setHeightRatio(positionHeightRatio);
                            LuluImageLoader.INSTANCE.load(
                                    response.image.getCustomSizeUrl(Integer.toString(mImageWidth)),
                                    gvh.image);
                        }
                    }, null);

            // No error listener is given, so on failure the card keeps the empty image and the
            // next bind requests again.
            LuluRequestQueue.getQueue().add(request).setTag(contact.getPhoneNumber());

        }

        // Reset on every bind, so after a failed favorite the notifyDataSetChanged in
        // onContactFavorited clears the selection.
        gvh.favorite.setSelected(false);
        gvh.favorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Selected at once for feedback; the outcome arrives later through
                // onContactFavorited.
                gvh.favorite.setSelected(true);
                onContactFavorited(position, contact);
            }
        });

        // Under GUYS_I_KNOW every card is a known contact, so the friend banner is hidden.
        if (mCurrentFilter == GuyPageRequest.GuyPageFilter.GUYS_I_KNOW) {
            gvh.banner.setVisibility(View.GONE);
        } else {
            gvh.banner.setVisibility(View.VISIBLE);
        }

        gvh.name.setText(contact.getFullName());

        return convertView;
    }

    private View populateGuyViewHolder(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_guys_list_guy, parent, false);

            GuyViewHolder gvh = new GuyViewHolder();

            gvh.contentRoot = convertView.findViewById(R.id.content_root);
            gvh.image = (DynamicHeightImageView)convertView.findViewById(R.id.image);
            gvh.shadow = (ImageView)convertView.findViewById(R.id.shadow);

            gvh.banner = (TextView)convertView.findViewById(R.id.banner);

            gvh.favorite = (SpringButton)convertView.findViewById(R.id.favorite);
            gvh.score = (TextView)convertView.findViewById(R.id.score);
            gvh.name = (TextView)convertView.findViewById(R.id.name);
            gvh.hashTags = (TextView)convertView.findViewById(R.id.hashtags);

            convertView.setTag(gvh);

        }

        GuyViewHolder gvh = (GuyViewHolder)convertView.getTag();

        final GuyProfile guy = (GuyProfile)getItem(position);
        // Unlike contacts, guy profiles are assumed to always carry an image, since its dimensions
        // are read without a null check.
        Image img = guy.getImage();

        gvh.contentRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToGuyProfile(guy.getId());

            }
        });

        double positionHeightRatio = getHeightRatio(img.getOriginalHeight(), img.getOriginalWidth());
        gvh.image.setHeightRatio(positionHeightRatio);
        LuluImageLoader.INSTANCE.load(getImageUrl(img), gvh.image);

        String relevancy = guy.getRelevancyTag();
        if (relevancy != null) {
            // The banner is hidden when it would only repeat the active filter; for example with
            // the NEARBY filter and a relevancy tag equal to the nearby label (ignoring case) it
            // is hidden, while any other tag is shown as text.
            if (mCurrentFilter == GuyPageRequest.GuyPageFilter.NEARBY && relevancy.equalsIgnoreCase(getContext().getString(R.string.nearby))) {
                gvh.banner.setVisibility(View.GONE);
            } else if (mCurrentFilter == GuyPageRequest.GuyPageFilter.GUYS_I_KNOW
                    && relevancy.equalsIgnoreCase(getContext().getString(R.string.friend))) {
                gvh.banner.setVisibility(View.GONE);
            } else {
                gvh.banner.setVisibility(View.VISIBLE);
                gvh.banner.setText(relevancy);
            }
        } else {
            // No relevancy tag means no banner; visibility must be set on every branch because
            // holders are recycled.
            gvh.banner.setVisibility(View.GONE);
        }

        // Activated shows the guy's stored favorite state, which setFavorite flips before its
        // request finishes.
        gvh.favorite.setActivated(guy.isFavorite());
        gvh.favorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setFavorite(guy);

            }
        });

        gvh.name.setText(guy.getFullName());

        // Comes from the per-position cache, so a guy moved to another position would show stale
        // tags unless the cache entry is dropped.
        CharSequence tags = getHashTags(position, guy);
        if (StringUtils.isNotBlank(tags)) {
            gvh.hashTags.setVisibility(View.VISIBLE);
            gvh.hashTags.setText(tags);
        } else {
            // keeps the layout aligned with the items that have hashtags
            gvh.hashTags.setVisibility(View.INVISIBLE);
            // The bar keeps the view's line height so cards with and without tags line up.
            gvh.hashTags.setText("|");
        }

        gvh.score.setText(guy.getReadableOverall());

        return convertView;
    }

    /**
     * Divides height by width and clamps at MIN_HEIGHT_RATIO: 600 by 800 gives 0.75 and returns
     * 1.2, while 1000 by 500 returns 2.0. A zero width gives Infinity, or NaN when height is also
     * zero, and both pass through the clamp unchanged.
     */
    private double getHeightRatio(double originalHeight, double originalWidth) {
        double ratio = originalHeight / originalWidth;
        return ratio < MIN_HEIGHT_RATIO ? MIN_HEIGHT_RATIO : ratio;
    }

    /**
     * Avoids asking for an upscaled image: with a target of 300 px, a 250 px original loads its
     * full-size URL while a 1024 px original loads the custom size "300".
     */
    private String getImageUrl(Image img) {
        if (img.getOriginalWidth() < mImageWidth) {
            return img.getUrl(); // full-size
        } else {
            return img.getCustomSizeUrl(Integer.toString(mImageWidth));
        }
    }

    private CharSequence getHashTags(int position, GuyProfile guy) {
        // HashTag: reuse the value already created for this position
        CharSequence tags = mHashTagArray.get(position);
        if (tags == null) {
            // Each entry maps tag text to a color resource id that is resolved through the
            // context's resources below.
            Map<String, Integer> hashtagNamesConnectors = HashtagUtils.getGuyHashtagsValuesColors(
                    guy, 2);
            // one colored line per hashtag
            for (Map.Entry<String, Integer> entry : hashtagNamesConnectors.entrySet()) {

                final ForegroundColorSpan fcs = new ForegroundColorSpan(getContext().getResources()
                        .getColor(entry.getValue()));
                String source = entry.getKey();
                // The first tag starts the text; each later one is prefixed with a newline and
                // appended with TextUtils.concat, which keeps the spans of both parts.
                if (tags == null) {
                    tags = new SpannableString(source);
                    ((SpannableString)tags).setSpan(fcs, 0, tags.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    final SpannableString ss2 = new SpannableString("\n" + source);
                    ss2.setSpan(fcs, 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tags = TextUtils.concat(tags, ss2);
                }
            }
            // HashTag: save in the array by position in the ListView
            mHashTagArray.put(position, tags);
        }

        return tags;
    }

    /**
     * Launched the activity for going to the guy profile.
     * 
     * @param guyID
     */
    private void goToGuyProfile(String guyID) {
        // GuyProfileActivity reads these two extras; the entry point string marks navigation from
        // this list.
        Intent i = new Intent(getContext(), GuyProfileActivity.class);
        i.putExtra("com.obreren.android.wikidate.guy_id", guyID);
        i.putExtra("com.obreren.android.wikidate.entry_point", "Dashboard");
        ((Activity)getContext()).startActivityForResult(i, GuyProfileActivity.REQUEST_SHOW);
    }

    /**
     * Favorites or Unfavorites the Guy
     * 
     * @param guy GuyProfile to favorite
     */
    private void setFavorite(final GuyProfile guy) {
        // Optimistic update: the flag is flipped and the list redrawn before the request, so the
        // button responds at once.
        final boolean favoriteStatus = !guy.isFavorite();
        JacksonRequest request;
        guy.setIsFavorite(favoriteStatus);
        notifyDataSetChanged();

        if (favoriteStatus) {
            request = new FavoriteGuyRequest(guy.getId(), new Response.Listener<GuyProfile>() {

                @Override
                public void onResponse(GuyProfile response) {
                    // Intentionally ignoring response
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    NetworkResponse response = error.networkResponse;
                    // A missing network response, such as a timeout, counts as a failure and
                    // reverts the flag, while an HTTP 400 keeps the new state.
                    if (response != null && response.statusCode == 400) {
                        // Status 400 keeps the new favorite status
                    } else {
                        // Restores the value held before the tap; favoriteStatus is final, so the
                        // captured value stays correct even if the guy was toggled again.
                        guy.setIsFavorite(!favoriteStatus);
                        notifyDataSetChanged();
                    }

                }
            });
        } else {
            request = new UnfavoriteGuyRequest(guy.getId(), new Response.Listener<Void>() {

                @Override
                public void onResponse(Void response) {
                    // Intentionally ignoring response
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    NetworkResponse response = error.networkResponse;
                    if (response != null && response.statusCode == 400) {
                        // Status 400 keeps the new favorite status
                    } else {
                        guy.setIsFavorite(!favoriteStatus);
                        notifyDataSetChanged();
                    }
                }
            });
        }

        // The request is tagged with the adapter itself, so all its favorite requests share one
        // queue tag.
        LuluRequestQueue.getQueue().add(request).setTag(this);
    }

    /**
     * Add all items in the passed collection adding also the items to insert
     * via the sprinkle algorithm.
     * 
     * @param filter the filter currently applied
     * @param guysList collection of items to be added
     * @param sprinkle {@link GuyPageRequest.GuyPage.Sprinkle}
     * @param currentPage the number of the page added
     * @param totalPages total number of the result pages
     */
    public void addAllWithSprinkle(GuyPageRequest.GuyPageFilter filter, Collection<? extends GuyListable> guysList,
            GuyPageRequest.GuyPage.Sprinkle sprinkle, int currentPage, int totalPages) {
        // Stored for the banner rules in both populate methods; views already on screen pick it up
        // on their next bind.
        mCurrentFilter = filter;

        List<GuyListable> newGuys = new ArrayList<GuyListable>();
        newGuys.addAll(guysList);

        // Sprinkling is skipped when no sprinkle data arrives or the config turns the add-guys
        // feature off; the guys are then appended unchanged.
        if (sprinkle != null && !mClientConfig.isAddGuysFeatureOff()) {
            LogUtils.log(Log.DEBUG, TAG, "sprinkle.e " + sprinkle.e);
            LogUtils.log(Log.DEBUG, TAG, "sprinkle.m " + sprinkle.m);

            // The queue keeps its leftover contacts between pages, unless it is empty or
            // sprinkle.e is set, in which case it restarts from the full sorted list.
            if (mWorkingContactsList.size() == 0 || sprinkle.e) {
                mWorkingContactsList.clear();
                mWorkingContactsList.addAll(mAllContactsList);
            }

            // newGuys grows during the loop, so inserted contacts count toward later positions:
            // five guys with sprinkle.m of 2 become g0 c g1 c g2 c g3 c g4, a contact in every
            // second slot.
            for (int i = 0; i < newGuys.size(); i++) {
                if ((i + 1) % sprinkle.m == 0) {
                    // Contacts are taken from the front until one passes the preference check; if
                    // the queue runs out, nothing is inserted at that slot.
                    while (mWorkingContactsList.size() > 0) {
                        ContactModel contact = mWorkingContactsList.remove(0);

                        if (!LuluPreferences.get().getBoolean(
                                HashingUtils.getMobileHash(contact.getPhoneNumber()), false)) {
                            newGuys.add(i, contact);
                            break;
                        } else {
                            // A contact whose phone hash is set true in preferences is dropped
                            // from the full list too, so later refills skip it.
                            mAllContactsList.remove(contact);
                        }
                    }
                }
            }

            // On the final page with sprinkle.e set, every remaining eligible contact is appended
            // after the guys and the queue is emptied.
            if (sprinkle.e && currentPage == totalPages) {
                for (ContactModel contact : mWorkingContactsList) {
                    if (!LuluPreferences.get().getBoolean(
                            HashingUtils.getMobileHash(contact.getPhoneNumber()), false)) {
                        newGuys.add(contact);
                    }
                }
                mWorkingContactsList.clear();
            }
        }

        // Appends after current items, so positions already cached in mHashTagArray keep pointing
        // at the same guys.
        addAll(newGuys);
    }

    public void loadContacts() {
        mAllContactsList = LuluApplication.get().getContactsManager()
                .getContacts(AbstractContactsManager.ContactsFilter.GUYS);

        // IDs stored under this key are excluded from sprinkling; an absent key yields the empty
        // default set, which keeps every contact.
        Set<String> alreadySelectedContactIds = LuluPreferences.get().getStringSet("SELECTED_CONTACTS_IDS",
                new HashSet<String>());

        mAllContactsList = removeSelected(mAllContactsList, alreadySelectedContactIds);

        // Sorted once here; the working queue is copied from this order, which sets the sequence
        // in which contacts appear.
        Collections.sort(mAllContactsList, new UserComparators.GuysListComparator());

        // Starts empty so the first sprinkle refills it from the full list.
        mWorkingContactsList = new ArrayList<ContactModel>();
    }

    private List<ContactModel> removeSelected(List<ContactModel> contacts,
            Set<String> alreadySelectedContacts) {
        // Builds a new list, leaving the contacts manager's list unchanged; matching is by contact
        // id.
        List<ContactModel> result = new ArrayList<ContactModel>();

        for (ContactModel contact : contacts) {
            if (!alreadySelectedContacts.contains(contact.getId())) {
                result.add(contact);
            }
        }

        return result;
    }

    private void onContactSelected(final int index, final ContactModel contact) {
        // The false argument is the only difference from onContactFavorited; the service reports
        // back through the receiver.
        AddContactToLuluService.startAdd(contact.getId(), contact.getFirstName(),
                contact.getLastName(), contact.getPhoneNumber(), contact.getPhotoUri(),
                contact.getEmail(), false, new ResultReceiver(new Handler()) {

                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {

                        if (resultCode == Activity.RESULT_OK) {
                            GuyProfile guy = (GuyProfile)resultData
                                    .getSerializable("guy_profile");
                            // Must run before navigating so the card already shows the guy when
                            // the user returns to the list.
                            swapContactForGuy(index, contact, guy);
                            goToGuyProfile(guy.getId());
                        } else {
                            // Uses the service's error message when given, else a generic
                            // connection error.
                            String errorMessage = resultData.getString("error_message",
                                    getContext().getString(R.string.error_connection_unavailable));
                            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

    private void onContactFavorited(final int index, final ContactModel contact) {
        AddContactToLuluService.startAdd(contact.getId(), contact.getFirstName(),
                contact.getLastName(), contact.getPhoneNumber(), contact.getPhotoUri(),
                contact.getEmail(), true, new ResultReceiver(new Handler()) {

                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {

                        if (resultCode == Activity.RESULT_OK) {
                            GuyProfile guy = (GuyProfile)resultData
                                    .getSerializable("guy_profile");
                            swapContactForGuy(index, contact, guy);
                        } else {
                            // Rebinding runs populateContactViewHolder again, which clears the
                            // optimistic selected state set by the click.
                            notifyDataSetChanged();
                            String errorMessage = resultData.getString("error_message",
                                    getContext().getString(R.string.error_connection_unavailable));
                            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

    /**
     * Replaces the contact at the position captured at bind time and drops it from
     * mAllContactsList, so later pages never sprinkle it again. No hashtag cache entry is removed,
     * since contact cards never put text into mHashTagArray.
     */
    private void swapContactForGuy(int index, ContactModel contact, GuyProfile guy) {
        remove(contact);
        insert(guy, index);
        mAllContactsList.remove(contact);

        notifyDataSetChanged();
    }

    public interface GuyListable {

        enum GuyListType {
            GUY, PROMO, CONTACT
        };

        GuyListType getGuyListType();
    }

    /**
     * Replaces the guy with the same id in the list
     * 
     * @param newguy
     */
    public void updateGuyProfile(GuyProfile newguy) {
        // Scans in order and replaces only the first item with a matching id, keeping its
        // position.
        for (int i = 0; i < getCount(); i++) {
            GuyListable gl = getItem(i);
            if (gl instanceof GuyProfile) {
                GuyProfile guyItem = (GuyProfile)gl;
                if (guyItem.getId().equals(newguy.getId())) {
                    // The cached hashtag text for this position belongs to the old profile and is
                    // dropped so it is rebuilt from newguy on the next bind.
                    mHashTagArray.remove(i);
                    remove(guyItem);
                    insert(newguy, i);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public void clear() {
        super.clear();
        // Positions restart at zero after a clear, so cached tags keyed by the old positions must
        // go too.
        mHashTagArray.clear();
    }
}
