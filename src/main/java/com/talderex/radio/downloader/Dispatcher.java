/*
 * Queues download work for songs on a dedicated background thread. The public dispatch methods
 * only post messages, and handleMessage runs the matching do-method on that thread, which creates,
 * pauses, resumes or removes one Hunter per song and submits it to a DouExecutorService. Hunters
 * live in one map keyed by song sid, guarded by the Dispatcher's own lock because getHunter,
 * getHunterCount and shutDown can be called from other threads. dispatchHunterStateChange and
 * dispatchHunterUpdateProgress forward to the main-thread handler; state changes also loop back so
 * hunters in state 3, 4 or 5 leave the map.
 */
package com.talderex.radio.downloader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.talderex.radio.FMApp;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.RejectedExecutionException;

/**
 * 在此类中实现对Future进行任务分配，并将相关的更新操作转发到
 * 回调的handler中进行状态更新
 */
public class Dispatcher<T extends OfflineSong> implements Handler.Callback {
    /**
     * Message codes for the worker handler; each one maps to one branch in handleMessage.
     */
    private static final int MSG_SUBMIT = 0;
    private static final int MSG_SUBMIT_ALL = 1;
    private static final int MSG_PAUSE = 2;
    private static final int MSG_PAUSE_ALL = 3;
    private static final int MSG_REMOVE = 4;
    private static final int MSG_RESUME = 5;
    private static final int MSG_RESUME_ALL = 6;
    private static final int MSG_STATE_CHANGED = 7;

    private final Context context;

    /**
     * Holds one hunter per song sid. A sid already present blocks a new submit, and an entry stays
     * after a pause so that resume can reuse it.
     */
    private final HashMap<String, Hunter> mapHunter;

    private final HandlerThread handlerThread;
    private final Handler handler;
    private final DouExecutorService service;
    /**
     * Receives what 0 after the set of queued hunters changes, what 1 with an error message and
     * playlist on a state change, and what 2 with the song on progress.
     */
    private final Handler mainThreadHandler;
    private final String threadName;

    public Dispatcher(Context context, String threadName, Handler mainThreadHandler) {
        this.context = context;
        this.mapHunter = new HashMap<String, Hunter>();
        this.handlerThread = new HandlerThread(threadName);
        this.threadName = threadName;
        // The thread must be started before getLooper, which otherwise returns null and the
        // handler could not be built.
        handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper(), this);
        this.service = new DouExecutorService();
        this.mainThreadHandler = mainThreadHandler;
    }

    public String getThreadName() {
        return threadName;
    }

    /**
     * 关闭正在运行的任务
     */
    public void shutDown() {
        LogUtils.e("DouDownloader", "shut down download service");
        // Cancelling runs before shutdownNow because doUpdateAll skips everything once the service
        // reports shut down. Clearing both handlers drops queued work and pending notices, and
        // after quit later dispatch messages are not delivered.
        synchronized (this) {
            doCancelAll();
            mapHunter.clear();
            handler.removeCallbacksAndMessages(null);
            mainThreadHandler.removeCallbacksAndMessages(null);
            handlerThread.quit();
            service.shutdownNow();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on handlerThread, so the do-methods run one at a time in posting order; the casts
        // assume each message was built by the matching dispatch method.
        switch (msg.what) {
            case Dispatcher.MSG_SUBMIT:
                doSubmit((T) msg.obj, msg.arg1);
                return true;
            case Dispatcher.MSG_SUBMIT_ALL:
                doSubmitAll((List<T>) msg.obj, msg.arg1);
                return true;
            case Dispatcher.MSG_PAUSE:
                doPause((T) msg.obj);
                return true;
            case Dispatcher.MSG_PAUSE_ALL:
                // dispatchPauseAll() sends no object, which means every hunter; the list overload
                // sends only the songs to pause.
                if (msg.obj == null) {
                    doPauseAll();
                } else {
                    doPauseAll((List<T>) (msg.obj));
                }
                return true;
            case Dispatcher.MSG_REMOVE:
                doRemove((T) msg.obj);
                return true;
            case Dispatcher.MSG_RESUME:
                doResume((T) msg.obj);
                return true;
            case Dispatcher.MSG_RESUME_ALL:
                doResumeAll();
                return true;
            case Dispatcher.MSG_STATE_CHANGED:
                Bundle b = msg.getData();
                T offline = (T) b.get("offline");
                int playlistId = b.getInt("playlist");
                doStateChanged(offline, playlistId);
                return true;
            default:
                // Unknown codes return false so the Handler's own handleMessage may take them.
                return false;
        }
    }

    public void dispatchSubmit(T offline, int playlistId) {
        Message message = handler.obtainMessage(Dispatcher.MSG_SUBMIT);
        message.obj = offline;
        // playlistId travels in arg1 and is passed on to the Hunter.
        message.arg1 = playlistId;
        handler.sendMessage(message);
    }

    public void dispatchSubmitAll(List<T> offlines, int playlistId) {
        Message message = handler.obtainMessage(Dispatcher.MSG_SUBMIT_ALL);
        message.obj = offlines;
        message.arg1 = playlistId;
        handler.sendMessage(message);
    }

    public void dispatchPause(T offline) {
        handler.sendMessage(handler.obtainMessage(Dispatcher.MSG_PAUSE, offline));
    }

    public void dispatchPauseAll() {
        handler.sendEmptyMessage(Dispatcher.MSG_PAUSE_ALL);
    }

    public void dispatchPauseAll(List<T> offlines) {
        handler.sendMessage(handler.obtainMessage(Dispatcher.MSG_PAUSE_ALL, offlines));
    }

    public void dispatchResume(T offline) {
        handler.sendMessage(
                handler.obtainMessage(Dispatcher.MSG_RESUME, offline));
    }

    public void dispatchRemove(T offline) {
        handler.sendMessage(handler.obtainMessage(Dispatcher.MSG_REMOVE, offline));
    }

    public void dispatchHunterStateChange(T offline, String errorMsg, int playlistId) {
        // The main thread is told first, with the error text. The worker then gets the same song
        // and playlist under MSG_STATE_CHANGED so that doStateChanged can drop the hunter from the
        // map.
        Message message = mainThreadHandler.obtainMessage(1, offline);
        Bundle bundle = new Bundle();
        bundle.putString("error_message", errorMsg);
        bundle.putInt("playlist", playlistId);
        message.setData(bundle);
        mainThreadHandler.sendMessage(message);
        Message m = handler.obtainMessage(Dispatcher.MSG_STATE_CHANGED);
        Bundle b = new Bundle();
        b.putInt("playlist", playlistId);
        // Stored as a Parcelable; handleMessage reads it back with b.get and a cast to T.
        b.putParcelable("offline", offline);
        m.setData(b);
        handler.sendMessage(m);
    }

    public void dispatchHunterUpdateProgress(T offline) {
        Message message = mainThreadHandler.obtainMessage(2, 0, 0, offline);
        mainThreadHandler.sendMessage(message);
    }

    private void doStateChanged(T offline, int playlistId) {
        //当前sid的任务已经结束
        if (offline == null) {
            return;
        }

        // State 3 is the value doPause and doPauseAll set. In any of these three states the hunter
        // leaves the map, which also lets its sid be submitted again, and the download manager is
        // given the song and playlist.
        if (offline.state == 4 || offline.state == 5
                || offline.state == 3) {
            Dispatcher.this.doRemove(offline);
            FMApp.getFMApp().getDownloaderManagerNew().updateSong(offline, playlistId);
        }
    }

    private boolean submitSong(T offline, int playlistId) {
        try {
            // A sid already in the map is skipped and reports false, so a song is never queued
            // twice; a rejected submit also reports false and leaves the map unchanged.
            if (!service.isShutdown() && !contain(offline.sid)) {
                Hunter hunter = new Hunter(context, Dispatcher.this, playlistId, offline);
                // state 1 before the hunter runs: set after, it could overwrite RUNNING
                hunter.setState(1);
                hunter.future = service.submit(hunter);
                mapHunter.put(offline.sid, hunter);
                return true;
            }
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void doSubmit(T offline, int playlistId) {
        synchronized (this) {
            if (submitSong(offline, playlistId)) {
                // Notifies the main thread only when a new hunter was added.
                mainThreadHandler.sendEmptyMessage(0);
            }
        }
    }

    private void doSubmitAll(List<T> offlines, int playlistId) {
        synchronized (this) {
            if (!service.isShutdown()) {
                // Songs are added one by one with duplicates skipped, and the main thread is
                // notified once afterwards even if none were new. For example, three songs with
                // one already queued add two hunters and send one notice.
                for (T offline : offlines) {
                    submitSong(offline, playlistId);
                }
                mainThreadHandler.sendEmptyMessage(0);
            }
        }
    }

    private void doPause(T offline) {
        synchronized (this) {
            if (!service.isShutdown()) {
                Hunter hunter = mapHunter.get(offline.sid);
                // State 3 is set only when cancel() succeeds. The hunter keeps its map entry, so
                // doResume can resubmit it later.
                if (hunter != null && hunter.cancel()) {
                    hunter.setState(3);
                }
            }
        }
    }

    private void doPauseAll(List<T> offlines) {
        synchronized (this) {
            for (T offline : offlines) {
                doPause(offline);
            }
        }
    }

    private void doUpdateAll(int state) {
        synchronized (this) {
            if (!service.isShutdown()) {
                Iterator<Entry<String, Hunter>> entries = mapHunter.entrySet().iterator();
                Entry<String, Hunter> entry;
                Hunter hunter;
                while (entries.hasNext()) {
                    entry = entries.next();
                    hunter = entry.getValue();
                    // Hunters whose cancel() returns false keep their current state.
                    if (hunter.cancel()) {
                        hunter.setState(state);
                    }
                }
            }
        }
    }

    private void doPauseAll() {
        doUpdateAll(3);
    }

    private void doCancelAll() {
        doUpdateAll(6);
    }


    private void doRemove(T offline) {
        synchronized (this) {
            if (!service.isShutdown()) {
                Hunter hunter = mapHunter.get(offline.sid);
                if (hunter != null) {
                    hunter.cancel();
                    // The hunter is cancelled and then dropped, which frees its sid for a later
                    // submit; an unknown sid does nothing and sends no notice.
                    mapHunter.remove(offline.sid);
                    mainThreadHandler.sendEmptyMessage(0);
                }
            }
        }
    }

    private void doResume(T offline) {
        synchronized (this) {
            if (!service.isShutdown()) {
                Hunter hunter = mapHunter.get(offline.sid);
                if (hunter != null) {
                    // Resubmits a hunter that was cancelled or is in state 5, and the new future
                    // replaces the old one; any other hunter is left alone.
                    if (hunter.isCancelled() || hunter.getState() == 5) {
                        hunter.setState(1);
                        hunter.future = service.submit(hunter);

                    }
                }
            }
        }
    }

    private void doResumeAll() {
        synchronized (this) {
            if (!service.isShutdown()) {
                Iterator<Entry<String, Hunter>> entries = mapHunter.entrySet().iterator();
                Entry<String, Hunter> entry;
                Hunter hunter;
                while (entries.hasNext()) {
                    entry = entries.next();
                    hunter = entry.getValue();
                    // Same rule as doResume, applied to every hunter in the map.
                    if (hunter.isCancelled() || hunter.getState() == 5) {
                        hunter.setState(1);
                        hunter.future = service.submit(hunter);
                    }
                }
            }
        }
    }

    private boolean contain(String sid) {
        return mapHunter.containsKey(sid);
    }

    public Hunter getHunter(String sid) {
        synchronized (this) {
            // Returns null after shutdown as well as for an unknown sid.
            if (!service.isShutdown()) {
                return mapHunter.get(sid);
            } else {
                return null;
            }
        }
    }

    public int getHunterCount() {
        synchronized (this) {
            // Counts every hunter still in the map, paused ones included.
            if (!service.isShutdown()) {
                return mapHunter.size();
            } else {
                return 0;
            }
        }
    }
}
