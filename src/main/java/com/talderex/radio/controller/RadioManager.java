/*
 * Hands out the app's database, channel manager and shared-preferences wrapper, creating each from
 * the app on its first getter call and returning that same instance afterwards.
 */
package com.talderex.radio.controller;

import com.talderex.radio.FmApp;
import com.talderex.radio.model.FMSharedPreferences;
import com.talderex.radio.model.RadioDB;

public class RadioManager {
    private static final String TAG = "RadioManager";

    private ChannelManager cm;
    private RadioDB db;
    private FMSharedPreferences fmsp;
    private FmApp app;

    public RadioManager(FmApp app) {
        this.app = app;
        db = null;
        cm = null;
        fmsp = null;
    }

    public RadioDB getDB(){
        if(db == null)
            db = new RadioDB(app);
        return db;
    }

    public ChannelManager getChannelManager(){
        if(cm == null)
            cm = new ChannelManager(app);
        return cm;
    }

    public FMSharedPreferences getSharedPreferences() {
        if(fmsp == null)
            fmsp = new FMSharedPreferences(app);
        return fmsp;
    }

    /**
     * Closes the database only if getDB has run; db still holds the closed object, so a later
     * getDB returns it rather than opening a new one.
     */
    public void terminate(){
        if(db!= null)
            db.close();
    }


}
