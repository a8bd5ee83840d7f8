/*
 * Listens on the FMBus event bus between start and destroy, and turns player-complete and
 * skip-error-song events into doComplete and doError calls.
 */
package com.talderex.radio.newview.utils;

import com.talderex.radio.utils.FMBus;

public class SongListPlayerProvider implements IPlayerProvider {
    public void start() {
        FMBus.getInstance().register(this);
    }

    public void destroy() {
        FMBus.getInstance().unregister(this);
    }

    /**
     * Event ids other than the two handled below are ignored.
     */
    public void onEventMainThread(FMBus.BusEvent event) {
        switch (event.eventId) {
            case FMBus.BUS_ID_PLAYER_COMPLETE: {
                doComplete();
                break;
            }
            case FMBus.BUS_ID_SKIP_ERROR_SONG: {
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
