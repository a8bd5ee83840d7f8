package com.talderex.push.model;

import android.os.Parcelable;

import com.talderex.push.ServiceConst;

/**
 * Base of the push message models: parsed by Gson from the message JSON and passed on in Parcels.
 */
public abstract class BaseModel implements Parcelable, ServiceConst {

    @Override
    public int describeContents() {
        return 0;
    }
}
