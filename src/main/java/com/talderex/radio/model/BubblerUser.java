/*
 * Exposes a user's icon, display name and homepage through getters, adding public id and homepage
 * fields to the inherited user fields.
 */
package com.talderex.radio.model;

import com.talderex.fm.model.User;

public class BubblerUser extends User {
    public String id;
    public String homepage;

    public String getIcon() {
        return icon;
    }

    /** The name shown for the user. */
    public String getTitle() {
        return name;
    }

    public String getHomepage() {
        return homepage;
    }
}
