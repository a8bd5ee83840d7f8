/*
 * Runs an offline sync of liked songs through a message Handler: start() schedules a start message
 * five seconds later, and each download message takes the oldest pending row of download_task and
 * runs it in an AsyncTask. When no row is pending, it asks the API for heart songs, and the reply
 * saves them and loops back to downloading. A successful download copies the audio through a temp
 * file into the song store and records its byte range in finished_task, dropping rows that range
 * overlaps. The syncing and isDownloading flags stop work from being started twice. stop() posts a
 * stop message that clears queued messages, resets both flags and broadcasts the new state.
 */
package fm.douban.controller;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.talderex.radio.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.utils.StorageUtils;

import fm.douban.Consts;
import fm.douban.FmApp;
import fm.douban.api.Api;
import fm.douban.model.RadioDB;
import fm.douban.model.SongStore;
import fm.douban.model.SongTask;
import fm.douban.model.SongTaskState;
import fm.douban.model.Token;
import com.talderex.radio.util.DBLog;
import com.talderex.radio.util.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongTaskManager {

    private static final String TAG = "SongTaskManager";
    /**
     * Chunk size, in bytes, for each read of the audio stream in download().
     */
    private static final int BUFFER_SIZE = 1024;
    /**
     * Message of the exception download() throws when the saved file size differs from
     * Content-Length; the catch block matches on it.
     */
    private static final String EXCEPTION_LENGTH_NOT_MATCHED = "length_not_matched";
    /**
     * Each download message that finds manager.checkTasks() true raises errCount; the seventh such
     * message sees 6 > 5, resets the count and stops the sync.
     */
    private static final int MAX_ERROR_COUNT = 5;
    private int errCount = 0;

    /**
     * Message codes handled by the handler below, so every state change of the loop runs on the
     * handler's thread.
     */
    private static final int MSG_START = 100;
    private static final int MSG_GET_TASK_LIST = 101;
    private static final int MSG_DOWNLOAD_TASK = 102;
    private static final int MSG_STOP = 103;

    private SongStore store;
    private RadioDB db;
    private SongManager manager;
    private RadioManager rm;
    private Api api;
    private Context context;

    /**
     * Kept so that MSG_STOP can cancel the running download.
     */
    private DownloadTask down;
    /**
     * Set by start() under the lock and cleared only by MSG_STOP; it also blocks a second start()
     * while a sync is pending or running.
     */
    private boolean syncing;
    private boolean isDownloading; //表示是否正在下载的标志,下载完成后会发送消息去下一个任务

    /**
     * Only collects collaborators from the radio manager; nothing runs until start() is called.
     */
    public SongTaskManager(Context context) {
        this.context = context;

        rm = FmApp.getRadioManager(context);
        db = rm.getDB();
        store = rm.getSongStore();
        api = rm.getApi();
        manager = rm.getSongManager();
        down = null;
        syncing = false;
    }
    /**
     * Handles the reply to api.getHearts. If r is 0 and songs is not empty, the songs are saved
     * and the download loop resumes; an empty list, a nonzero r or a parse error stops the sync. A
     * null body is ignored.
     */
    private AsyncHttpResponseHandler listHandler = new JsonHttpResponseHandler(){

        @Override
        public void onSuccess(JSONObject json) {
            DBLog.d(TAG, "onSuccess");
            DBLog.d(TAG, "********list json:" + json);
            if (json != null) {
                try {
                    int result = json.getInt("r");
                    if (result == 0) {
                        JSONArray songs = json.getJSONArray("songs");
                        if(songs.length() == 0){
                            stop();
                        }else{
                            manager.saveSongs(songs);
                            // MSG_DOWNLOAD_TASK is posted only after saveSongs returns.
                            handler.sendEmptyMessage(MSG_DOWNLOAD_TASK);
                        }
                    } else {
                        DBLog.d(TAG, json.getString("err"));
                        stop();
                    }
                } catch (JSONException e) {
                    // A parse error ends the sync like any other list failure.
                    e.printStackTrace();
                    stop();
                }
            }
        }

        @Override
        public void onFailure(Throwable e) {
            DBLog.d(TAG, "onFailure");
            e.printStackTrace();
            stop();
        }
    };
    /**
     * Set by MSG_START so that the start toast shows once per sync, on the first download actually
     * launched.
     */
    private boolean startSyncFlag = false;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    DBLog.d(TAG, "MSG_START");
                    startSyncFlag = true;
                    handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_TASK));
                    break;
                case MSG_GET_TASK_LIST:
                    DBLog.d(TAG, "MSG_GET_TASK_LIST"); //获取红心歌曲列表.
                    // The ids the manager already holds are sent with the chosen audio format,
                    // which defaults to "aac". The broadcast that follows marks the listing phase
                    // while the request is in flight.
                    ArrayList<String> ids = manager.getSongIds();
                    String audio_format = rm.getSharedPreferences().getString("audio_format", "aac");
                    api.getHearts(ids, audio_format, listHandler);
                    updateState(true, syncing, null);
                    break;
                case MSG_DOWNLOAD_TASK:
                    DBLog.d(TAG, manager.info());

                    if(manager.checkTasks()){
                        if(errCount > MAX_ERROR_COUNT){
                            errCount = 0;
                            stop();
                            break;
                        }
                        errCount++;
                    }

                    // canStart is checked again on every message, so turning off the preference,
                    // logging out, running low on storage or filling the store ends a sync midway.
                    if(canStart()){
                        SongTask task = getNextTask();

                        // A null task means no row has is_finish = 0, or the query failed; either
                        // way a new list is requested.
                        if (task == null) {
                            DBLog.d(TAG, "MSG_GET_TASK_LIST");
                            handler.sendMessage(handler.obtainMessage(MSG_GET_TASK_LIST));
                            break;
                        }

                        // Several messages can arrive while one download is running, for example
                        // from MSG_START and a list reply. Only the first one starts a task; later
                        // ones are dropped, and onPostExecute posts the next message.
                        if (!isDownloading) {//没有下载的时候才开始
                            isDownloading = true;
                            DBLog.d(TAG, "MSG_DOWNLOAD_TASK");
                            if(startSyncFlag) {
                                Utils.showToast(context, R.string.heart_sync_start);
                                startSyncFlag = false;
                            }
                            updateState(false, syncing, task.song_id);
                            down = new DownloadTask(task);
                            down.execute();
                            DBLog.d(TAG, "start download SongTask " + task.song_id);
                        }
                    }else{
                        stop();
                    }

                    break;
                case MSG_STOP:
                    DBLog.d(TAG, "MSG_STOP");
                    // Queued messages are removed first so that none posted before the stop can
                    // restart the loop.
                    handler.removeMessages(MSG_START);
                    handler.removeMessages(MSG_GET_TASK_LIST);
                    handler.removeMessages(MSG_DOWNLOAD_TASK);

                    if(down != null) {
                        // down is never cleared after it finishes, so it is cancelled only while a
                        // sync is marked as running; cancel(true) may interrupt the worker thread.
                        if (syncing) {
                            down.cancel(true);
                        }
                    }

                    syncing = false;
                    isDownloading = false;
                    updateState(false, syncing, null);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Caches a cover picture under the cache directory in "offline_picture", named as the md5 of
     * the URL plus the text from its last dot; for example ".../a.jpg" becomes md5 + ".jpg". An
     * existing file or a null stream returns without writing. If the URL has no dot, substring(-1)
     * throws, and that is caught and printed. When the directory cannot be created, nothing
     * happens.
     */
    private void downloadImage(String pictureUrl) throws IOException{

        File parentPath = new File(StorageUtils.getCacheDirectory(context),"offline_picture");
        boolean dirExists = true;
        if (!parentPath.exists()) {
            if (!parentPath.mkdirs()) {
                dirExists = false;
            }
        }
        if (dirExists) {
        	InputStream is=null;
            FileOutputStream fos=null;
            File saveFile = null;
        	try{
	            String saveName = Utils.md5(pictureUrl) + pictureUrl.substring(pictureUrl.lastIndexOf("."));
	            saveFile = new File(parentPath, saveName);
	            if (saveFile.exists()) {
	    			if (is!=null){
	    				is.close();	
	    			}
		            if (fos!=null) {
			            fos.close();
			        }
	                return;
	            }
	            is = Utils.downloadImage(pictureUrl);
	            if(is==null){
	            	if (is!=null){
	    				is.close();	
	    			}
		            if (fos!=null) {
			            fos.close();
			        }
                	return;
                }
	            fos = new FileOutputStream(saveFile);
	            
	            byte[] buffer=new byte[1024];
	            int len = 0;  
                while ((len = is.read(buffer)) != -1) {  
                    fos.write(buffer, 0, len);  
                }
	    		

        	}catch(Exception e){
        		e.printStackTrace();
        		// A non-null fos means the file was already created, so the partial file is
        		// deleted; otherwise the exists() check would later treat it as cached.
        		if (fos != null && saveFile != null) {
        			saveFile.delete();
        		}
        	}finally{
        		if (is!=null){
    				is.close();	
    			}
	            if (fos!=null) {
		            fos.close();
		        }
        	}
        }
    }

    /**
     * Downloads the picture and then the audio off the main thread. A picture IOException is only
     * printed and does not change the result.
     */
    private class DownloadTask extends AsyncTask<Void, Void, Boolean> {
        SongTask task;

        DownloadTask(SongTask task) {
            this.task = task;
        }

        @Override
        public Boolean doInBackground(Void... v) {
            try {
				downloadImage(task.pictureUrl());
			} catch (IOException e) {
				e.printStackTrace();
			}
        	
            return download(task);
        }

        @Override
        public void onPostExecute(Boolean result) {
            // The broadcast and the reset of isDownloading come before the next message is posted.
            // On a false result no message is posted, because download() has already called stop()
            // in that case.
            updateState(false, true, task.song_id);
            isDownloading = false;
            if (result) {//下载成功后继续下一个任务
                handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_TASK));
            }
        }

    }

    /**
     * Sync may start only when the "offline_switch" preference is 0 (also its default), a user is
     * logged in, the store is not full or needSync() is true, and more than 6 MiB is free.
     */
    private boolean canStart(){
        boolean flag = true;

        // check sync switch
        boolean switchoffline = (rm.getSharedPreferences().getInt("offline_switch", 0) == 0);

        DBLog.d(TAG, "canStart store isFull=" + store.isFull() + " , need sync=" + needSync());
        if (!switchoffline || !Token.isLogin(rm)
                || (store.isFull() && !needSync())
                || !checkSDCardStorage()) {
            flag = false;
        }

        return flag;
    }


    /**
     * Synchronized so that two callers cannot both see syncing as false. is_sync is written as
     * true right away, although MSG_START is delivered only after 5000 ms.
     */
    public synchronized void start() {
        DBLog.d(TAG, "start syning=" + syncing);
        if (!canStart() || syncing) {
            return;
        }

        syncing = true;
        DBLog.d(TAG, "send SYNC START MSG");
        rm.getSharedPreferences().putBoolean("is_sync", true);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_START), 5000L);
    }


    /**
     * Called from the handler, from the list handler and from download() on the worker thread. It
     * only queues MSG_STOP, so the flags are reset on the handler thread.
     */
    public synchronized void stop(){
        DBLog.d(TAG, "stop");
        api.stop(context);
        handler.sendMessage(handler.obtainMessage(MSG_STOP));
    }

    /**
     * Delegates to the store and returns its result.
     */
    public boolean cleanup(){
    	return store.cleanStore();
    	
    }

    /**
     * Returns true after a success and also after a skip, so the loop goes on; it returns false
     * only after an exception, which also stops the sync. If the server sends no length,
     * getContentLength gives -1, which passes the size check, and the file size can never equal
     * -1, so the mismatch exception ends the sync.
     */
    private boolean download(SongTask task) {
        DBLog.d(TAG, "download " + task.song_id + " " + task.url);
        boolean result = true;
        HttpURLConnection conn = null;
        InputStream is = null;
        BufferedOutputStream bos = null;
        try {
            URL url = new URL(task.url);
            conn = (HttpURLConnection) url.openConnection();
            setConnection(conn, 0, 0);
            conn.connect();
            int code = conn.getResponseCode();
            long length = conn.getContentLength();
            DBLog.d(TAG, "code=" + code + " , length=" + length);
            // 6291456 is 6 * 1024 * 1024. A song of that size or larger, a non-200 code or low
            // storage marks the task as skipped and does not stop the sync.
            if (code != 200 || !checkSDCardStorage() || length >= 6291456L) {
                DBLog.d(TAG, "skip task song_id=" + task.song_id);
                skip(task);
                return result;
            }

            is = conn.getInputStream();
            File tempFile = store.getTempFile();
            // The temp file is opened in append mode, so it is deleted first to keep a previous
            // song's bytes out of this one.
            tempFile.delete();
            bos = new BufferedOutputStream(new FileOutputStream(tempFile, true));

            byte[] buffer = new byte[BUFFER_SIZE];
            int bytes = 0;
            long total = 0;
            while (true) {
                bytes = is.read(buffer, 0, buffer.length);
                // read returns -1 at the end of the stream; any value of 0 or less ends the copy.
                if (bytes <= 0)
                    break;
                bos.write(buffer, 0, bytes);
                total += bytes;
            }

            bos.flush();
            DBLog.d(TAG, "download song_id=" + task.song_id + ", bytes=" + total
                    + "; length=" + length + "; file length=" + tempFile.length());
            // The size is checked after flush so that buffered bytes are counted.
            if (tempFile.length() != length) {
                DBLog.d(TAG, "download:Exception:Length not matched!*****");
                throw new Exception(EXCEPTION_LENGTH_NOT_MATCHED);
            }

            // The store picks where a file of this length goes. write returns the end offset, and
            // a negative value is treated as failure.
            long start = store.getStart(length);
            long end = store.write(start, tempFile);
            if (end < 0) {
                throw new IOException("song store write failed");
            }
            finish(task, start, end);

        } catch (Exception e) {
            e.printStackTrace();
            result = false;
            // A length mismatch is logged separately; every error stops the whole sync.
            if(EXCEPTION_LENGTH_NOT_MATCHED.equals(e.getMessage())){
                DBLog.d(TAG, "download " + EXCEPTION_LENGTH_NOT_MATCHED + " exception catched");
                stop();
            }
            else{
                stop();
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }

            try {
                if (is != null)
                    is.close();
                if (bos != null)
                    bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return result;
    }

    /**
     * Sets an 8 s connect timeout and a 10 s read timeout. A Range header is added only when start
     * or end is positive; download() passes 0 and 0, so the whole body is requested.
     */
    private void setConnection(HttpURLConnection conn, long start, long end) throws IOException {
        conn.setAllowUserInteraction(true);
        conn.setConnectTimeout(8000);
        conn.setReadTimeout(10000);

        if (start > 0 || end > 0) {
            conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
        }
    }

    /**
     * Records a stored range in one transaction. An SQLiteException skips
     * setTransactionSuccessful, so endTransaction rolls back every change.
     */
    private void finish(SongTask task, long start, long end) {
        DBLog.d(TAG, "finish task song_id=" + task.song_id + ", start=" + start + ", end=" + end);
        SQLiteDatabase db = this.db.getDB(false);
        Cursor cursor = null;
        try {
            db.beginTransaction();

            //delete the task that has the same start position.
            String[] params = new String[1];
            params[0] = Long.toString(start);
            cursor = db.rawQuery("select song_id from finished_task where start_pos=?", params);
            // Only a single row with the same start is replaced, and its download_task row is
            // removed along with it.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                String oldSongId = cursor.getString(0);
                Object[] obj = { oldSongId };
                db.execSQL("delete from finished_task where song_id=?", obj);
                db.execSQL("delete from download_task where song_id=?", obj);
            }

            Object[] obj = { task.song_id, start, end };
            db.execSQL("replace into finished_task(song_id, start_pos, end_pos, rtime) values(?, ?, ?, datetime('now','localtime'))", obj);

            //mark the task finished in download_task
            Object[] obj2 = { "1", task.song_id };
            db.execSQL("update download_task set is_finish=? where song_id = ?", obj2);

            // Rows starting strictly inside (start, end) are then dropped; the new row, which
            // starts at start, survives. For example, with a range of 1000-5000, a row starting at
            // 3000 is removed but one starting at 5000 is kept. download_task is cleaned first
            // because its subquery reads the finished_task rows deleted next.
            obj = new Object[] { start, end };

            //then delete tasks whose start position lies inside the new range.
            db.execSQL("delete from download_task where song_id in " +
                    "(select s.song_id from finished_task as s where s.start_pos > ? and s.start_pos < ?)", obj);
            //delete those tasks in 'finished_task' as well
            db.execSQL("delete from finished_task where start_pos > ? and start_pos < ?",obj);

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            db.endTransaction();
        }
    }

    /**
     * Sets is_finish to 2, so getNextTask, which selects only 0, never returns this task again.
     */
    private void skip(SongTask task) {
        SQLiteDatabase db = this.db.getDB(false);

        try {
            Object[] obj = { "2", task.song_id };
            db.execSQL("update download_task set is_finish=? where song_id = ?", obj);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sync is needed when at most one range is stored, or when more than two thirds are played.
     * With all = 9, played = 6 gives 18 > 18, which is false, so no sync; played = 7 gives 21 >
     * 18, so sync. A failed query leaves all at 0 and returns true.
     */
    private boolean needSync(){
        boolean need = true;
        int all = 0;
        int played = 0;
        SQLiteDatabase db = this.db.getDB();
        Cursor cursor = null;
        try{
            String sql = "select count(1) from finished_task";
            cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            all = cursor.getInt(0);
            cursor.close();

            sql = "select count(1) from finished_task where played = 1";
            cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            played = cursor.getInt(0);

        }catch(SQLiteException e){
            e.printStackTrace();
        }finally{
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            DBLog.d(TAG, "all = " + all + " played = " + played);
        }
        if(all <= 1 || (played * 3 > all * 2)){
            need = true;
        }else{
            need = false;
        }

        return need;
    }

/*
 * only sync songs while more than 6M is free in the external storage
 */
	private boolean checkSDCardStorage() {
		// The check needs strictly more than 6291456 bytes free; exactly 6 MiB returns false.
		boolean ret_val = true;
    	File rootFile=Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(rootFile.getPath());
		long blockSize=stat.getBlockSize();
		long availableBlocks=stat.getAvailableBlocks();
		if((availableBlocks*blockSize) <= 6291456L)
		{
			ret_val = false;
		}
		
		return ret_val;
	}


    /**
     * Returns the pending row with the lowest ROWID, that is the one saved first, or null when
     * there is none or the query fails.
     */
    private SongTask getNextTask() {
        SongTask task = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.db.getDB();
        String[] params = { "0" };
        String sql = "select song_id, url, picture from download_task"
                + " where is_finish = ?"
                + " order by ROWID limit 1";

        try {
            cursor = db.rawQuery(sql, params);
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                task = new SongTask(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        "0");
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return task;
    }


    /**
     * The parameter syncing hides the field. Whatever value is passed is written to "is_sync" and
     * broadcast in a SongTaskState under the "state" extra.
     */
    private void updateState(boolean listing, boolean syncing, String song_id) {
        SongTaskState state = new SongTaskState(listing, syncing, song_id);
        rm.getSharedPreferences().putBoolean("is_sync", syncing);
        Intent intent = new Intent(Consts.INTENT_TASK_STATE);
        intent.putExtra("state", state);
        context.sendBroadcast(intent);
    }
}
