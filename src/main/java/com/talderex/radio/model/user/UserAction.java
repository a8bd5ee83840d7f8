/*
 * Event that adds a UserActionData payload to the type and id from BaseCosmosEvent.
 */
package com.talderex.radio.model.user;

import com.talderex.radio.model.cosmos.audio.BaseCosmosEvent;
import com.google.gson.annotations.Expose;

public class UserAction extends BaseCosmosEvent {
    @Expose
    public UserActionData data;
}
