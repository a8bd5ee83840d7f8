/*
 * Bridges the app and a paired watch over PassThroughManager. Building the singleton registers a
 * receive listener. Incoming messages with result code 0 and non-empty text are parsed as JSON,
 * and their integer "operation" is routed either to a WatchUtils action (play, pause, like,
 * unlike, skip, lyrics, cover, channel switch, current song) or to an analytics event. sendData
 * pushes a string to the watch package as bytes and only logs the send result. unRegDataRecver
 * removes the listener.
 */
package com.talderex.radio.utils;

import android.content.Context;
import android.util.Log;

import com.tencent.tws.api.PassThroughManager;

import org.json.JSONObject;

public class TWSPassThroughTool {

    private static TWSPassThroughTool mTwsPassThroughTool;
    private static String WATCH_RECEIVER_PKG_NAME = "com.talderex.radio_tos_watch";

    private String TAG = getClass().getName();
    private TWSPassThroughTool(Context context) {
        m_oContext = context;
        init();
    }

    private Context m_oContext = null;

    /**
     * The first call's context is stored and used for every later PassThroughManager and
     * WatchUtils lookup, whatever context later calls pass.
     */
    public static TWSPassThroughTool getInstance(Context context) {
        if (mTwsPassThroughTool == null) {
            synchronized (context) {
                mTwsPassThroughTool = new TWSPassThroughTool(context);
            }
        }
        return mTwsPassThroughTool;
    }

    public void init() {
        PassThroughManager.getInstance(m_oContext).regDataRecver(new PassThroughManager.PassThroughReceiveDataListener() {
            @Override
            public void onReceivePassThroughResult(int i, String s) {
                String data = s;
                int result = i;
                LogUtils.e(TAG, "onReceivePassThroughResult data---->" + data + " code:" + result);
                // A non-zero code only logs, and empty data with code 0 is ignored.
                if (result == 0) {
                    if (!android.text.TextUtils.isEmpty(data)) {
                        LogUtils.e(TAG, "onReceivePassThroughResult SUCCESS");
                        TWSPassThroughTool.this.disPathchData(data  );
                    }
                } else {
                    LogUtils.e(TAG, "onReceivePassThroughResult FAIL");
                }
            }
        });
    }

    /**
     * A JSON error, a missing "operation", or an exception thrown by the chosen action is caught
     * and logged here. Codes not listed, such as 1 or 3 to 7, are ignored.
     */
    private void disPathchData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);

            int operation = jsonObject.getInt("operation");
            switch (operation) {
                case 0:
                    //启动应用
                   StaticsUtils.recordEvent(m_oContext, "tws_watch_start");
                    break;
                case 2:
                    //查询当前歌曲封面
                    WatchUtils.getInstance(m_oContext).getCover();
                    break;
                case 8:
                    //暂停
                    WatchUtils.getInstance(m_oContext).pause();
                    break;
                case 9:
                    //播放
                    WatchUtils.getInstance(m_oContext).play();
                    break;
                case 10:
                    //加红心
                    WatchUtils.getInstance(m_oContext).addRedHeart();
                    break;
                case 11:
                    //取消红心
                    WatchUtils.getInstance(m_oContext).cancelRedHeart();
                    break;
                case 12:
                    //跳过当前歌曲
                    WatchUtils.getInstance(m_oContext).next();
                    break;
                case 13:
                    //获取歌词
                    WatchUtils.getInstance(m_oContext).getLyric();
                    break;
                case 14:
                    //切换channel频道
                    int channel = jsonObject.getInt("channel");
                    WatchUtils.getInstance(m_oContext).switchChannel(channel);
                    break;
                case 15:
                    //查询当前歌曲
                    WatchUtils.getInstance(m_oContext).getCurrentSong();
                    break;
            }
        } catch (Exception e) {
            Log.e("Exception---->", e.toString());
        }

    }

    public void unRegDataRecver() {
        PassThroughManager.getInstance(m_oContext).unRegDataRecver();
    }

    public void sendData(String data) {
        LogUtils.e(TAG,"Send Data----->"+ data );
        // getBytes uses the platform default charset. The result listener only logs the code, so
        // callers cannot learn whether delivery succeeded.
        PassThroughManager.getInstance(m_oContext).sendData(data.getBytes(), WATCH_RECEIVER_PKG_NAME, new PassThroughManager.PassThroughSendDataResultListener() {
            @Override
            public void onReceiveSendDataResult(int i) {
                LogUtils.d(TAG, "onReceiveSendDataResult->" + i);
            }
        });
    }
}
