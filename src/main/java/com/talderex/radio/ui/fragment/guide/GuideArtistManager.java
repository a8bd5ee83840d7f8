/*
 * Keeps one process-wide list of the artists a user has picked in the guide, capped at five, and
 * tells registered listeners the new count after each add or remove that changes the list. An add
 * or remove that asks for a request also starts a background like or unlike call for the artist's
 * id. If that call fails, its task undoes the local change through the private add or remove path
 * with the request flag off, so the rollback sends no further call. Duplicates are detected by
 * equals or by a matching id, and removal falls back to id matching the same way.
 */
package com.talderex.radio.ui.fragment.guide;

import android.text.TextUtils;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GuideArtistManager {

    /**
     * Created lazily on the first getInstance call and held in a static field, so the selection
     * outlives the fragments that show it.
     */
    private static GuideArtistManager guideArtistManager;

    private String TAG = this.getClass().getName();

    /**
     * Listeners receive only the count, not which artist changed; add does no duplicate check, so
     * a listener registered twice fires twice per change.
     */
    private List<OnArtistChangeListener> onArtistChangeListeners = new ArrayList<>();

    private List<GuideUserSelectedArtist> guideUserSelectedArtists = new ArrayList<>();

    public static GuideArtistManager getInstance() {
        if (guideArtistManager == null) {
            guideArtistManager = new GuideArtistManager();
        }
        return guideArtistManager;
    }

    private GuideArtistManager() {

    }
    /**
     * Empties the selection without notifying listeners and without sending any unlike call, so
     * listeners keep the old count until the next change.
     */
    public void clear(){
        guideUserSelectedArtists.clear();
    }

    /**
     * Defaults to sending the like call.
     */
    public void addArtist(final GuideUserSelectedArtist guideUserSelectedArtist) {
        addArtist(guideUserSelectedArtist, true);
    }

    public void addArtist(final GuideUserSelectedArtist guideUserSelectedArtist,
            final boolean isRequest) {
        addArtistAndRequest(guideUserSelectedArtist, isRequest);
    }

    // At most 5 artists can be selected
    private void addArtistAndRequest(final GuideUserSelectedArtist guideUserSelectedArtist,
            final boolean isRequest) {
        // Null, a full list (five already selected) or an artist already present by equals or id
        // is silently ignored, with no listener call and no request. Example: with five selected,
        // a sixth add leaves the size at 5 and nothing fires.
        if (guideUserSelectedArtist != null && guideUserSelectedArtists.size() < 5
                && !isExist(guideUserSelectedArtist)) {
            guideUserSelectedArtists.add(guideUserSelectedArtist);
            // Listeners are told before the request starts, so the count rises at once and may
            // drop back if the like call fails.
            notifyChange();
            if (isRequest) {
                // An artist with an empty or null id still counts as selected locally but is never
                // sent to the server.
                if (!TextUtils.isEmpty(guideUserSelectedArtist.id)) {
                    new LikeArtistTask(guideUserSelectedArtist).execute();
                }
            }
        }
    }

    /**
     * Marks the artist as liked on the server; its only non-empty callback is the failure
     * rollback.
     */
    private class LikeArtistTask extends SafeAsyncTask<Void> {

        private GuideUserSelectedArtist guideUserSelectedArtist;

        public LikeArtistTask(final GuideUserSelectedArtist guideUserSelectedArtist) {
            this.guideUserSelectedArtist = guideUserSelectedArtist;
        }

        @Override
        public Void call() throws Exception {
            setLike();
            return null;
        }

        @Override
        protected void onSuccess(final Void result) throws Exception {

        }

        @Override
        protected void onException(final Exception e) throws RuntimeException {
            // Undoes the add with the request flag off, so no unlike call follows a failed like.
            // Example: adding id "a" gives listeners 1; if the like call fails, the artist is
            // removed and listeners get 0. If the artist was removed in the meantime, isExist is
            // false and nothing happens.
            removeArtistAndRequest(guideUserSelectedArtist, false);
        }

        @Override
        protected void onFinally() throws RuntimeException {

        }

        @Override
        protected void onPreExecute() throws Exception {

        }

        private void setLike() throws ApiError, IOException {
            FMApp.getFMApp().getFmApi().setLikeArtist(guideUserSelectedArtist.id);
        }
    }

    /**
     * True if the list holds an equal object or any entry with the same id; TextUtils.equals
     * treats two null ids as equal, so two id-less artists count as duplicates.
     */
    private boolean isExist(final GuideUserSelectedArtist guideUserSelectedArtist) {
        int size = this.guideUserSelectedArtists.size();
        if (guideUserSelectedArtists != null && size > 0) {
            if (this.guideUserSelectedArtists.contains(guideUserSelectedArtist)) {
                return true;
            }
            return isExist(guideUserSelectedArtist.id);
        }
        return false;
    }

    /**
     * Id-only check by linear scan; because TextUtils.equals is used, a null artistId matches an
     * entry whose id is null.
     */
    public boolean isExist(final String artistId) {
        int size = guideUserSelectedArtists.size();
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(guideUserSelectedArtists.get(i).id, artistId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes by equals when possible; otherwise it removes only the first entry with the same id,
     * so a newly built object with a matching id still removes the stored one.
     */
    private void removeIfExist(final GuideUserSelectedArtist guideUserSelectedArtist) {
        if (!guideUserSelectedArtists.contains(guideUserSelectedArtist)) {
            int size = guideUserSelectedArtists.size();
            for (int i = 0; i < size; i++) {
                if (TextUtils.equals(guideUserSelectedArtists.get(i).id, guideUserSelectedArtist.id)) {
                    guideUserSelectedArtists.remove(i);
                    break;
                }
            }
        } else {
            guideUserSelectedArtists.remove(guideUserSelectedArtist);
        }
    }

    public void removeArtist(final GuideUserSelectedArtist guideUserSelectedArtist) {
        removeArtistAndRequest(guideUserSelectedArtist, true);
    }

    private void removeArtistAndRequest(final GuideUserSelectedArtist guideUserSelectedArtist,
            final boolean isRequest) {
        // Checking existence first means a missing artist causes no notification and no unlike
        // call.
        if (guideUserSelectedArtist != null && isExist(guideUserSelectedArtist)) {
            removeIfExist(guideUserSelectedArtist);
            notifyChange();
            if (isRequest) {
                if (!TextUtils.isEmpty(guideUserSelectedArtist.id)) {
                    new UnLikeArtistTask(guideUserSelectedArtist).execute();
                }
            }
        }
    }

    private class UnLikeArtistTask extends SafeAsyncTask<Void> {

        private GuideUserSelectedArtist guideUserSelectedArtist;

        public UnLikeArtistTask(final GuideUserSelectedArtist guideUserSelectedArtist) {
            this.guideUserSelectedArtist = guideUserSelectedArtist;
        }

        @Override
        public Void call() throws Exception {
            setUnLike();
            return null;
        }

        @Override
        protected void onSuccess(final Void result) throws Exception {

        }

        @Override
        protected void onException(final Exception e) throws RuntimeException {
            // Restores the artist without a request when the unlike call fails. The restore goes
            // through the same five-item cap, so the artist is not restored if the list has filled
            // in the meantime.
            addArtistAndRequest(guideUserSelectedArtist, false);
        }

        @Override
        protected void onFinally() throws RuntimeException {

        }

        @Override
        protected void onPreExecute() throws Exception {

        }

        private void setUnLike() throws ApiError, IOException {
            FMApp.getFMApp().getFmApi().setUnLikeArtist(guideUserSelectedArtist.id);
        }
    }

    /**
     * Sends the size after the change to every listener, in registration order.
     */
    private void notifyChange() {
        if (onArtistChangeListeners != null) {
            for (OnArtistChangeListener onArtistChangeListener : onArtistChangeListeners) {
                onArtistChangeListener.onArtistCountChange(guideUserSelectedArtists.size());
            }
        }
    }

    /**
     * Returns the backing list itself, so changes made through it bypass the cap, the duplicate
     * check and listener notification.
     */
    public List<GuideUserSelectedArtist> getGuideUserSelectedArtists() {
        return guideUserSelectedArtists;
    }

    public interface OnArtistChangeListener {
        void onArtistCountChange(final int count);
    }

    public void registerArtistChangeListener(final OnArtistChangeListener onArtistChangeListener) {
        onArtistChangeListeners.add(onArtistChangeListener);
    }

    /**
     * Unknown listeners are ignored, and List.remove drops only one registration of a listener
     * that was added twice.
     */
    public void unregisterArtistChangeListener(final OnArtistChangeListener onArtistChangeListener) {
        if (onArtistChangeListeners.contains(onArtistChangeListener)) {
            onArtistChangeListeners.remove(onArtistChangeListener);
        }
    }
}
