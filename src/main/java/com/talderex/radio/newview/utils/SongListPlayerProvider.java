package com.talderex.radio.newview.utils;

import com.talderex.radio.utils.FMBus;

/**
 * Receives FMBus events only between start and destroy. Event 45 goes to doComplete and event 52
 * to doError; other ids are ignored.
 */
public class SongListPlayerProvider implements IPlayerProvider {
    public void start() {
        FMBus.getInstance().register(this);
    }

    public void destroy() {
        FMBus.getInstance().unregister(this);
    }

    public void onEventMainThread(FMBus.BusEvent event) {
        switch (event.eventId) {
            case 45: {
                doComplete();
                break;
            }
            case 52: {
                doError();
                break;
            }
        }
    }

    @Override
    public void doError() {

    }

    @Override
    public void doComplete() {

    }

}
