/*
 * Models a list section header as a ContactModel whose id, first and last name all hold the title.
 */
package com.obreren.android.client.users;

import javax.annotation.Nonnull;

public class ContactHeader extends ContactModel {

    public ContactHeader(@Nonnull String title) {
        super(title, title, title, null, null, null, null, 0, 0);
    }

    /**
     * The title is the id, so headers with the same title are equal under ContactModel.equals.
     */
    public String getTitle() {
        return getId();
    }

}
