/*
 * Bridges the player and a paired watch in both directions. Outgoing playback events (channel,
 * like, play and pause, song, lyric status and lines, progress, cover) are each packed into a JSON
 * string with a "type" key, or for the cover a Base64 JPEG, and handed to
 * TWSPassThroughTool.sendData. Incoming watch commands arrive through the public no-argument
 * methods and switchChannel. Each either posts an FMBus event or calls into WatchUtilsHelper, and
 * most also record a statistics event. A single shared instance is created lazily and keeps the
 * first Context it was given.
 */
package com.talderex.radio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.util.Base64;

import com.talderex.radio.apimodel.Lyric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchUtils implements WatchInterface{
    private static final String TAG = "WatchUtils";

    private TWSPassThroughTool twsPassThroughTool = null;
    private static WatchUtils watchUtils;
    private Context mContext;

    private WatchUtils(Context context){
        mContext = context;
        twsPassThroughTool = TWSPassThroughTool.getInstance(context);
    }

    /**
     * Lazily creates the singleton without synchronization; the Context from the first call is
     * kept and the argument of any later call is ignored.
     */
    public static WatchUtils getInstance(Context context){
        if (watchUtils == null){
            watchUtils = new WatchUtils(context);
        }
        return watchUtils;
    }

    @Override
    public void onChannelChanged(int type,String channelName) {
        LogUtils.d(TAG, "onChannelChanged:type:" + type + "channelName:" + channelName);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type","operation");
            jsonObj.put("operation_type","channel");
            jsonObj.put("operation_extra",type);
            twsPassThroughTool.sendData(jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRedHeartChanged(boolean isRedHeart){
        LogUtils.d(TAG, "onRedHeartChanged:isRedHeart:"+isRedHeart);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type","operation");
            jsonObj.put("operation_type","like");
            jsonObj.put("like",isRedHeart);
            twsPassThroughTool.sendData(jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        LogUtils.d(TAG, "onPause:");
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type","operation");
            jsonObj.put("operation_type","pause");
            twsPassThroughTool.sendData(jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlay() {
        LogUtils.d(TAG,"onPlay:");
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type","operation");
            jsonObj.put("operation_type","play");
            twsPassThroughTool.sendData(jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a "song" message with id, title, artist, channel title and like state; type is not
     * written to the message.
     */
    @Override
    public void onSongChanged(String songId,String songTitle,String artist,int type,String channelTitle,boolean isLiked) {
        LogUtils.d(TAG,"onSongChanged:songId:"+songId+"songTitle:"+songTitle+"artist:"
            +artist+"channelTitle:"+channelTitle);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type","song");
            jsonObj.put("id",songId);
            jsonObj.put("title",songTitle);
            jsonObj.put("artist",artist);
            jsonObj.put("channel",channelTitle);
            jsonObj.put("like",isLiked);
            twsPassThroughTool.sendData(jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports lyric_suc without the text itself; the lyric is only logged. WatchUtilsHelper also
     * calls this with null each time its lyric timer starts, which takes the "lyric is NULL" log
     * branch.
     */
    @Override
    public void onLyricsDownloadedSuccess(Lyric lyric) {
        if (lyric != null){
            LogUtils.d(TAG,"onLyricsDownloadedSuccess:"+((lyric.lyric != null)?lyric.lyric:null));
        }else{
            LogUtils.d(TAG,"onLyricsDownloadedSuccess:lyric is NULL");
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type","operation");
            jsonObj.put("operation_type","lyric_suc");
            twsPassThroughTool.sendData(jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLyricsDownloadedFail() {
        LogUtils.d(TAG,"onLyricsDownloadedFail:");
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type","operation");
            jsonObj.put("operation_type","lyric_fail");
            twsPassThroughTool.sendData(jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A null sentence leaves its key out of the message, since JSONObject.put with a null value
     * removes the key. The helper passes "" as the next line when the current one is the last.
     */
    @Override
    public void onLyricsSentenceChanged(String sentence, String nextSentence) {
        LogUtils.d(TAG,"sentence:"+sentence+" nextSentence:"+nextSentence);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type","lyric");
            jsonObj.put("lyric_now",sentence);
            jsonObj.put("lyric_next",nextSentence);
            twsPassThroughTool.sendData(jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void playingProgress(long position, long total) {
        LogUtils.d(TAG,"playingProgress:"+position+"/"+total);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type","progress");
            jsonObj.put("position",position);
            jsonObj.put("total",total);
            twsPassThroughTool.sendData(jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSongCoverLoaded(Bitmap bmp) {
        LogUtils.d(TAG,"onSongCoverLoaded:"+bmp);
        if (bmp != null){
            try {
                int width  = bmp.getWidth();
                int height = bmp.getHeight();
                // Target box for the watch. setRectToRect with CENTER scales uniformly to fit
                // inside it, up or down. For example, 1000x800 is scaled by 0.5 to 500x400, and
                // 250x250 by 2 to 500x500.
                int newWidth  = 500;
                int newHeight = 500;

                RectF inRect  = new RectF(0, 0, width, height);
                RectF outRect = new RectF(0, 0, newWidth, newHeight);
                Matrix m = new Matrix();
                m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);
                // createBitmap applies the matrix with filtering and sizes the result to the
                // mapped bounds, so the centering offset adds no padding.
                Bitmap newbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
                //压缩为JPEG并以Base64发送
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 keeps the JPEG close to the source. Base64.DEFAULT wraps the output
                // with newlines, and the string is sent bare rather than inside a JSON object,
                // unlike every other message here.
                newbmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                String imgString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                twsPassThroughTool.sendData(imgString);
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the bytes a bitmap occupies, using the API available on the running version. Before
     * Honeycomb MR1 it is row bytes times height, and before KitKat it is getByteCount. From
     * KitKat on it is getAllocationByteCount, which counts the whole buffer even when a reused
     * bitmap is smaller than it.
     */
    public static int sizeOf(Bitmap data) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return data.getRowBytes() * data.getHeight();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return data.getByteCount();
        } else {
            return data.getAllocationByteCount();
        }
    }


    /**
     * 接收到监听音频暂停的时候执行
     */
    public void pause(){
        // The command becomes an FMBus event for whatever listens on the bus, followed by a
        // statistics event recorded with the Context captured at creation.
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_WATCH_PAUSE));
        StaticsUtils.recordEvent(mContext, "tws_watch_pause");
    }

    /**
     * 接收到监听音频播放的时候执行
     */
    public void play(){
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_WATCH_PLAY));
        StaticsUtils.recordEvent(mContext, "tws_watch_play");
    }

    /**
     * 接收到监听音频下一首的时候执行
     */
    public void next(){
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_WATCH_NEXT));
        StaticsUtils.recordEvent(mContext, "tws_watch_skip");
    }

    /**
     * 接收到添加红心的时候执行
     */
    public void addRedHeart(){
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_WATCH_ADD_RED_HEART));
        StaticsUtils.recordEvent(mContext, "tws_watch_like");
    }

    /**
     * 接收到取消红心的时候执行
     */
    public void cancelRedHeart(){
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_WATCH_CANCEL_RED_HEART));
        StaticsUtils.recordEvent(mContext, "tws_watch_unlike");
    }

    /**
     * 接收到获取歌词的时候执行
     */
    public void getLyric(){
        // Starts an asynchronous lyric load; the watch gets the outcome later as a lyric_suc or
        // lyric_fail message, not as a return value.
        WatchUtilsHelper.getInstance(mContext).startLoadLyric();
        StaticsUtils.recordEvent(mContext, "tws_watch_show_lyric");
    }

    /**
     * 接收到获得播放进度的时候执行
     */
    public void getPosition(){
        WatchUtilsHelper.getInstance(mContext).getPlayingProgress();
    }

    /**
     * 接收到获取当前歌曲的时候执行
     */
    public void getCurrentSong(){
        // Replies with a "song" message, or with nothing if any song field is missing.
        WatchUtilsHelper.getInstance(mContext).getCurrentSong();
        StaticsUtils.recordEvent(mContext, "tws_watch_get_current_song");
    }

    /**
     * 接收到切换频道的时候执行
     *  @param type  只处理 1 和 -10
     */
    public void switchChannel(int type){

        // Only 1, the watch code for player playlist 0, and -10 are acted on; the helper checks
        // the same two values again.
        if (type != 1 && type != -10){
            return ;
        }
        WatchUtilsHelper.getInstance(mContext).switchChannel(type);

    }

    public void getCover() {
        // Replies with the current cover as a Base64 JPEG; when the cover is null nothing is sent.
        WatchUtilsHelper.getInstance(mContext).getCover();
    }
}
