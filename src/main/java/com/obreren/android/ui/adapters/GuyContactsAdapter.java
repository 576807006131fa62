/*
 * Binds a mixed list of section headers and contact rows into a RecyclerView, choosing the header
 * or contact layout for each position by whether its model is a ContactHeader. Tapping a contact
 * row records its id in a selected set, refreshes the options menu, starts an invite or an add
 * through AddContactToLuluService depending on the cached client config, and tells the activity if
 * it implements ContactSelectedListener. The selected set, and a map from failed ids to error
 * messages, decide how updateSelection draws each row. A failed add reported back through a
 * ResultReceiver goes into that map and triggers a full rebind.
 */
package com.obreren.android.ui.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.R;
import com.obreren.android.api.model.ClientConfig;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.users.ContactHeader;
import com.obreren.android.client.users.ContactModel;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.services.AddContactToLuluService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class loads up contact information for a contacts list
 *
 */
public class GuyContactsAdapter extends RecyclerView.Adapter<GuyContactsAdapter.BaseViewHolder>{

    public static final String TAG = GuyContactsAdapter.class.getSimpleName();

    // Layout view types
    private static final int ITEM_TYPE_HEADER = 0;
    /**
     * The view type ints come from getItemViewType and are read back in onCreateViewHolder, where
     * any value other than the header type yields a contact holder.
     */
    private static final int ITEM_TYPE_CONTACT = 1;

    private Activity mActivityContext;
    private List<ContactModel> mContactsList;
    /**
     * Ids of tapped contacts. Nothing here removes an id, so tapping a selected row again does not
     * deselect it.
     */
    private Set<String> mSelectedContacts = new HashSet<String>();
    /**
     * Contact id mapped to the error message from a failed add. updateSelection checks this map
     * before the selected set, so a contact that is both selected and failed is drawn as failed.
     */
    private Map<String, String> mFailedContacts = new HashMap<String, String>();

    /**
     * The config is read once, at construction, so later config changes do not switch this adapter
     * between invite and add.
     */
    private ClientConfig mClientConfig;

    /**
     * The list is held by reference, not copied, and every count and bind reads it directly.
     */
    public GuyContactsAdapter(Activity context, List<ContactModel> contactList){
        mActivityContext = context;
        mContactsList = contactList;
        mClientConfig = ClientConfigProxy.getCachedConfig();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == ITEM_TYPE_HEADER ? 
                new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_header, parent, false))
            :   new ContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item, parent, false));
    
    }

    @Override
    public int getItemViewType(int position) {
        ContactModel contact = mContactsList.get(position);
        return (contact instanceof ContactHeader) ? ITEM_TYPE_HEADER : ITEM_TYPE_CONTACT;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        ContactModel contact = mContactsList.get(position);
    
        // The casts hold because the holder was created from getItemViewType for the same
        // position, which makes the same instanceof test.
        if(contact instanceof ContactHeader){
            onBind((HeaderViewHolder) holder, position);
        } else {
            onBind((ContactViewHolder) holder, position);
        }
    }

    private void onBind(final ContactViewHolder holder, int position){
        final ContactModel contact = mContactsList.get(position);
        holder.contactName.setText(contact.getFullName());
        holder.contactInitials.setText(contact.getInitials());
    
        // Load image
        holder.contactPhoto.setImageResource(R.color.light_gray);
        if(contact.hasPicture()){
            LuluImageLoader.INSTANCE.load(contact.getThumbnailUri(), holder.contactPhoto);
            holder.contactInitials.setVisibility(View.GONE);
        } else {
            holder.contactInitials.setVisibility(View.VISIBLE);
        }
    
        // updateSelection may hide the initials again for a selected row, overriding the
        // visibility just set from hasPicture.
        updateSelection(holder, contact);
    
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap on a contact starts the service and notifies the activity;
                // later taps just redraw the row.
                if (!mSelectedContacts.contains(contact.getId())) {
                    mSelectedContacts.add(contact.getId());
                    // Invalidate the options menu so that the invite button will refresh
                    mActivityContext.invalidateOptionsMenu();
                    onContactSelected(contact);

                    if(mActivityContext instanceof ContactSelectedListener){
                        ((ContactSelectedListener) mActivityContext).onContactSelected(contact);
                    }
                }
                // Runs on every tap, so the checkmark appears immediately, without waiting for a
                // rebind.
                updateSelection(holder, contact);
            }
        };

        holder.rootView.setOnClickListener(clickListener);
    }

    /**
     * When isAddGuysFeatureOff is true, this sends only the id, name and phone to startInvite and
     * tracks Favorited&Added as false. Otherwise it calls startAdd with photo and email as well,
     * plus a result receiver, and tracks true.
     */
    public void onContactSelected(final ContactModel contact){
        if(mClientConfig.isAddGuysFeatureOff()){
            // No result receiver is passed here, so invite failures never reach mFailedContacts.
            AddContactToLuluService.startInvite(contact.getId(),
                    contact.getFirstName(),
                    contact.getLastName(),
                    contact.getPhoneNumber());

            LuluTrackingEvent.createEvent("Page Actioned")
            .addProperty("Q: Action Type", "Add Contact")
            .addProperty("Favorited&Added", false).prepare();
        } else {
            // Pass a result receiver to check for errors in adding
            AddContactToLuluService.startAdd(contact.getId(),
                    contact.getFirstName(),
                    contact.getLastName(),
                    contact.getPhoneNumber(),
                    contact.getPhotoUri(),
                    contact.getEmail(),
                    true, 
                    new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // new Handler() binds to the looper of the thread that builds it, here the
                    // thread running the click listener, so this callback is delivered there. Any
                    // result code other than RESULT_OK counts as a failure. Bundle.getString
                    // returns null when the "error_message" key is absent.
                    if(resultCode != Activity.RESULT_OK){
                        String errorMessage = resultData.getString("error_message");
                        mFailedContacts.put(contact.getId(), errorMessage);

                        // The contact's position is not tracked, so the whole list is rebound, and
                        // updateSelection then paints the error state.
                        notifyDataSetChanged();
                    }
                }
            });

            LuluTrackingEvent.createEvent("Page Actioned")
            .addProperty("Q: Action Type", "Add Contact")
            .addProperty("Favorited&Added", true).prepare();
        }
    }

    private void onBind(HeaderViewHolder holder, int position){
        ContactHeader header = (ContactHeader) mContactsList.get(position);
        holder.headerTitle.setText(header.getTitle());
    }

    /**
     * There are three states, in priority order: failed, selected, default. The name color is
     * reset to white first because only the failed branch changes it, and a recycled row could
     * otherwise keep the grey.
     */
    private void updateSelection(ContactViewHolder holder, ContactModel contact){
        Resources resources = mActivityContext.getResources();
        holder.contactName.setTextColor(resources.getColor(R.color.white));

        if(mFailedContacts.containsKey(contact.getId())){
            // Show an error for this contact
            holder.rootView.setBackgroundResource(R.color.black);
            holder.contactName.setTextColor(resources.getColor(R.color.grey_40));
            // The overlay stays visible but transparent, which clears any checkmark a recycled row
            // still shows.
            holder.contactSelectionOverlay.setImageResource(android.R.color.transparent);
            holder.contactSelectionOverlay.setVisibility(View.VISIBLE);
            holder.addedView.setVisibility(View.VISIBLE);
            holder.addedView.setText(mFailedContacts.get(contact.getId()));
            holder.addedView.setTextColor(resources.getColor(R.color.red));
        } else if (mSelectedContacts.contains(contact.getId())) {
            LogUtils.log(Log.DEBUG, TAG, "selected contact: "+contact.getFullName());

            holder.rootView.setBackgroundResource(R.color.black);
            holder.contactSelectionOverlay.setImageResource(R.drawable.checkmark_white);
            holder.contactSelectionOverlay.setVisibility(View.VISIBLE);

                holder.addedView.setVisibility(View.VISIBLE);
                holder.addedView.setText(resources.getString(R.string.contact_added_label));
                // Initials are hidden for selected rows. The default branch leaves them as onBind
                // set them from hasPicture.
                holder.contactInitials.setVisibility(View.GONE);
            holder.addedView.setTextColor(resources.getColor(R.color.grey_40));
    
        } else {
            // Resets the background and hides both indicators, so a recycled row drops any
            // selected or failed look.
            holder.rootView.setBackgroundResource(R.drawable.selectable_black_darkest_grey);
            holder.contactSelectionOverlay.setVisibility(View.GONE);
            holder.addedView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mContactsList.size();
    }

    /**
     * Failed contacts are still counted, because a failure adds to mFailedContacts without
     * removing the id from this set.
     */
    public int getSelectedCount(){
        return mSelectedContacts.size();
    }

    /**
     * Replaces the set by reference, so later taps modify the caller's set. No notify is issued
     * here, and rows already bound keep their old look until they are rebound.
     */
    public void setSelectedContacts(Set<String> selectedContacts) {
        mSelectedContacts = selectedContacts;
    }

    /**
     * Replaces the map by reference. As with setSelectedContacts, nothing is redrawn until the
     * next bind.
     */
    public void setFailedContacts(Map<String, String> failedContacts){
        mFailedContacts = failedContacts;
    }

    /**
     * Callback for notifying the parent class whenever a contact is selected
     */
    public interface ContactSelectedListener {
        /**
         * Called after the adapter has added the id to its selected set and started the service.
         */
        public void onContactSelected(ContactModel contact);
    }

    /**
     * A class to bind contact data to a contact list item
     */
    public static class ContactViewHolder extends BaseViewHolder {
        /**
         * The whole item view takes the click listener and the state backgrounds.
         */
        View rootView;
        ImageView contactPhoto;
        TextView contactName;
        ImageView contactSelectionOverlay;
        // Shown in place of the photo when the contact has none
        TextView contactInitials;
        /**
         * Shows either the "added" label in grey or a failure message in red.
         */
        TextView addedView;
    
        public ContactViewHolder(View mainLayoutView) {
            super(mainLayoutView);
            rootView = mainLayoutView;
            contactPhoto = (ImageView) mainLayoutView.findViewById(R.id.contact_photo);
            contactName = (TextView) mainLayoutView.findViewById(R.id.contact_name);
            contactSelectionOverlay = (ImageView) mainLayoutView.findViewById(R.id.contact_selection_indicator);
            contactInitials = (TextView) mainLayoutView.findViewById(R.id.contact_initials);
            addedView = (TextView) mainLayoutView.findViewById(R.id.contact_added_text);
        }
    }

    /**
     * A class to bind header data to a header list item
     */
    public static class HeaderViewHolder extends BaseViewHolder {
        View rootView;
        TextView headerTitle;
    
        public HeaderViewHolder(View mainLayoutView) {
            super(mainLayoutView);
            rootView = mainLayoutView;
            headerTitle = (TextView) mainLayoutView.findViewById(R.id.header_title);
        }
    }

    /**
     * Common holder type that lets one adapter generic parameter cover both header and contact
     * rows.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
