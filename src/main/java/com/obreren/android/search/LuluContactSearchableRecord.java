/*
 * Wraps a local phone contact as a search record whose base score is always LOCAL_CONTACT alone,
 * ignoring the favorite and Lulu flags. createFromLocalContact copies the name, ids and hashed
 * phone number from the contact and keeps the contact for its photo.
 */
package com.obreren.android.search;

import com.obreren.android.client.users.ContactModel;

public class LuluContactSearchableRecord 
extends BaseSearchableRecord
{	
	
	
	private ContactModel localContact;
	
	public void setLocalContact(ContactModel localContact)
	{
		this.localContact = localContact;
	}
	
	@Override
	public String getPhotoUri()
	{
		// Throws if no local contact was set; createFromLocalContact always sets one.
		return localContact.getPhotoUri();
	}
	
	

	public static LuluContactSearchableRecord createFromLocalContact(
			ContactModel luluGuy) {
		
		LuluContactSearchableRecord contact = new LuluContactSearchableRecord();
		contact.setId("LL" + luluGuy.getId());
		contact.setLuluId(luluGuy.getId());
		contact.setOnLulu(false);
		contact.setIsActive(false);
		contact.setDisplayText(luluGuy.getFullName());
		contact.setSearchText(luluGuy.getFullName());
		contact.setFavorite(false);
		contact.setLocalContact(luluGuy);
		contact.setMobileHash(luluGuy.getHashedPhoneNumber());
		contact.setNeedsGuyProfile(false);

		return contact;		
	}
	
	
	
	
	
	
	@Override
	public int getBaseScore() {
		return SearchScoreFlags.LOCAL_CONTACT;
	}



	public ContactModel getLocalContact() {
		return localContact;
	}
}
