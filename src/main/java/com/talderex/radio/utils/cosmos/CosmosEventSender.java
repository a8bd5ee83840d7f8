/*
 * Sends JSON messages from the app to the Cosmos web page by calling window.onCosmosMessage inside
 * a registered WebView. One process-wide instance holds the WebView and a Handler supplied through
 * registerWebView. Each send method builds a model object, serialises it with the app's Gson and
 * passes it to sendMessageToWeb. That method drops the message when nothing is registered or the
 * JSON is empty; otherwise it posts a javascript: URL load to the Handler. Messages cover client
 * environment data, playback state, guide state, like/collect reactions and entity cards.
 */
package com.talderex.radio.utils.cosmos;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.talderex.api.Utils;
import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.model.clientenv.ClientEnv;
import com.talderex.radio.model.clientenv.ClientEnvData;
import com.talderex.radio.model.clientenv.ClientEnvDataApiParams;
import com.talderex.radio.model.clientenv.ClientEnvDataSecrets;
import com.talderex.radio.model.clientenv.ClientEnvDataSettings;
import com.talderex.radio.model.cosmos.audio.AudioReaction;
import com.talderex.radio.model.cosmos.audio.AudioReactionData;
import com.talderex.radio.model.cosmos.card.menu.MenuCard;
import com.talderex.radio.model.cosmos.card.menu.MenuCardData;
import com.talderex.radio.model.cosmos.card.menu.MenuCardDataSource;
import com.talderex.radio.model.user.UserReaction;
import com.talderex.radio.model.user.UserReactionData;
import com.talderex.radio.utils.ConfigParamsUtils;
import com.talderex.radio.utils.DesUtil;
import com.talderex.radio.utils.L;
import com.talderex.radio.utils.MusicApiUtils;
import com.talderex.radio.utils.ServiceUtils;

public class CosmosEventSender {
    private String TAG = this.getClass().getName();
    private WebView mWebView;
    private Handler mHandler;
    /**
     * The %s receives the raw JSON, so the serialised object becomes a JavaScript object literal
     * passed as the function's argument.
     */
    private final String strMessageFormat = "javascript:window.onCosmosMessage(%s)";
    private static CosmosEventSender mCosmosEventSender;

    private CosmosEventSender () {

    }

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static CosmosEventSender getInstance () {
        if (mCosmosEventSender == null) {
            synchronized (CosmosEventSender.class) {
                if (mCosmosEventSender == null) {
                    mCosmosEventSender = new CosmosEventSender();
                }
            }
        }
        return mCosmosEventSender;
    }

    public void sendClientEnvToCosmos () {
        L.d(TAG, "sendClientEnvToCosmos()");
        L.d(TAG, "postClientEnvToWebView()");
        sendMessageToWeb(getClientEnvJsonString());
    }

    public void sendSongStatusToCosmos () {
        L.e(TAG, "sendSongStatusToCosmos");
        // Uses the dispatcher's current AudioReactionData; getAudioReaction returns "" when either
        // that data or the current song is null, and then nothing is sent.
        sendMessageToWeb(getAudioReaction(CosmosEventDispatcher.getInstance().getAudioReactionData()));
    }

    public void sendPersonalMHzStatus () {
        L.d(TAG, "sendPersonalMHzStatus()");
        // Guide states 0, 1 and 2 map to "unknow", "disabled" and "enabled". Any other value
        // leaves guideState empty, and the empty message is dropped. A valid state is sent as a
        // bare JSON string, e.g. 2 becomes "enabled" in quotes, not as an object with an id.
        int state = FMApp.getFMApp().getAccountManager().getGuideStateValue();
        String guideState = "";
        switch (state) {
            case 0:
                guideState = "unknow";
                break;
            case 1:
                guideState = "disabled";
                break;
            case 2:
                guideState = "enabled";
                break;
        }

        sendMessageToWeb(TextUtils.isEmpty(guideState) ? "" : FMApp.getFMApp().getGson().toJson(guideState));
    }

    /**
     * The four public reaction senders differ only in the entity type taken from
     * CosmosConst.Share.
     */
    public void sendUserReactionArtist (String source, boolean isHeart) {
        sendUserReaction(source, CosmosConst.Share.artist, isHeart);
    }

    public void sendUserReactionRecording (String source, boolean isHeart) {
        sendUserReaction(source, CosmosConst.Share.recording, isHeart);
    }

    public void sendUserReactionSongList (String source, boolean isCollect) {
        sendUserReaction(source, CosmosConst.Share.songList, isCollect);
    }

    public void sendUserReactionRelease (String source, boolean isCollect) {
        sendUserReaction(source, CosmosConst.Share.release, isCollect);
    }

    /**
     * The boolean becomes action "like" when true and "unlike" when false, so collect and
     * uncollect reuse the like/unlike wording.
     */
    private void sendUserReaction (String source, String type, boolean isHeart) {
        L.d(TAG, "sendUserReaction()-> source:" + source + " type:" + type + " like:" + isHeart);
        sendMessageToWeb(getUserReaction(source, type, isHeart));
    }

    private void showCard (String type, String id) {
        sendMessageToWeb(getCardEntity(type, id));
    }

    public void showCardArtist (String id) {
        showCard(CosmosConst.UserActionType.artist, id);
    }
    public void showCardRecording (String id) {
        showCard(CosmosConst.UserActionType.recording, id);
    }
    public void showCardRelease (String id) {
        showCard(CosmosConst.UserActionType.release, id);
    }


    //===========================================================================================================================
    //返回给cosmos数据相关
    //===========================================================================================================================
    private String getCardEntity (String type, String id) {
        // Nests MenuCard (id show-card) around MenuCardData (type entity) around
        // MenuCardDataSource, which holds the caller's id and type. The whole tree is serialised
        // in one Gson call.
        MenuCard menuCard = new MenuCard();
        MenuCardData menuCardData = new MenuCardData();
        MenuCardDataSource menuCardDataSource = new MenuCardDataSource();
        menuCard.id = "show-card";
        menuCard.data = menuCardData;
        menuCardData.type = "entity";
        menuCardData.source = menuCardDataSource;
        menuCardDataSource.id = id;
        menuCardDataSource.type = type;
        return FMApp.getFMApp().getGson().toJson(menuCard);
    }

    /**
     * @Description: 获取UserReaction json 串
     */
    private String getUserReaction (String source, String type, boolean isHeart) {
        UserReaction userReaction = new UserReaction();
        UserReactionData userReactionData = new UserReactionData();
        userReactionData.id = source;
        userReactionData.type = type;
        userReactionData.action = isHeart ? "like" : "unlike";
        userReaction.id = CosmosConst.Id.userReaction;
        userReaction.data = userReactionData;
        return FMApp.getFMApp().getGson().toJson(userReaction);
    }

    private String getAudioReaction (AudioReactionData audioReactionData) {
        Songs.Song song = ServiceUtils.getSongInfo();
        boolean isPlaying = ServiceUtils.isPlaying();

        if (audioReactionData != null && song != null) {
            // Writes playId, action and paused directly into the passed object; paused is always
            // the inverse of isPlaying.
            audioReactionData.playId = song.sid;
            audioReactionData.action = isPlaying ? CosmosConst.ActionType.play : CosmosConst.ActionType.pause;
            audioReactionData.paused = !isPlaying;

            // For non-channel sources, srcId is parsed as a URI and replaced by its last path
            // segment, e.g. "songlist/123" becomes "123". A plain "123" stays "123", so repeated
            // calls keep the same id. For channel sources srcId is kept and overrides the song's
            // sid as playId.
            if (!CosmosConst.SrcType.channel.equals(audioReactionData.srcType)) {
                audioReactionData.srcId = Uri.parse(audioReactionData.srcId).getLastPathSegment();
            } else {
                audioReactionData.playId = audioReactionData.srcId;
            }
        } else {
            // The empty result makes sendMessageToWeb skip the send.
            return "";
        }

        AudioReaction audioReaction = new AudioReaction();
        audioReaction.id = "audio-reaction";
        audioReaction.audioReactionData = audioReactionData;

        return FMApp.getFMApp().getGson().toJson(audioReaction);
    }

    /**
     * @Description: 获取ClientEnv json 串
     */
    private String getClientEnvJsonString () {
        // setting
        ClientEnvDataSettings setting = new ClientEnvDataSettings();
        // Only the current online streaming bitrate goes into the settings block.
        setting.kbps = FMApp.getFMApp().getQualityManager().getOnlineKbps();
        // api params
        ClientEnvDataApiParams apiParams = new ClientEnvDataApiParams();
        apiParams.alt = "json";
        apiParams.apikey = "YOUR_API_KEY";
        apiParams.user_accept_play_third_party = ConfigParamsUtils.getInstance().useThirdPartnerSourceInt();
        int version =  Integer.parseInt("674".toString());
        apiParams.version = version;
        apiParams.client = MusicApiUtils.buildClientInfo();
        // Both udid fields are filled by separate calls to Utils.generateUUID with the application
        // context.
        apiParams.udid = Utils.generateUUID(FMApp.getFMApp());
        apiParams.douban_udid = Utils.generateUUID(FMApp.getFMApp());
        apiParams.app_name = "radio_android";
        // secrets
        ClientEnvDataSecrets secrets = new ClientEnvDataSecrets();
        // If decryption throws, the error is only logged and the message is still sent. It carries
        // only the passphrase fields set before the failure: none, or just the first.
        try {
            DesUtil desUtil = new DesUtil();
            secrets.cosmos_passphrase_1 = desUtil.decrypt("86415276204b5f399bce7bc0f17d3ab121073dbc337d2dff4def3231bf1f7f14950a79b2631c7788");
            secrets.cosmos_passphrase_2 = desUtil.decrypt("940fe60236af0b73a862a4e9caf5aafae9bbe8e6973d9dbeb25c6feae03d420e7ff0be591b7b0249ef9da081178f96200426a112e29be70274fba95d8da4693f390ba074ad47e879");
        } catch (Exception e) {
            L.e(TAG, "解密出错");
        }
        // data
        ClientEnvData clientEnvData = new ClientEnvData();
        clientEnvData.settings = setting;
        clientEnvData.apiParams = apiParams;
        clientEnvData.secrets = secrets;
        clientEnvData.httpHeaders = MusicApiUtils.getExtraHeaders();
        // client env
        ClientEnv clientEnv = new ClientEnv();
        clientEnv.id = "client-env";
        clientEnv.data = clientEnvData;
        return FMApp.getFMApp().getGson().toJson(clientEnv);
    }

    /**
     * @Description: 注册webView
     */
    public void registerWebView (WebView mWebView, Handler mHandler) {
        // Both values must be non-null for isReady. WebView methods must run on the thread that
        // created the view, so the Handler has to post to that thread's Looper.
        this.mWebView = mWebView;
        this.mHandler = mHandler;
    }
    
    /**
     * From here on, every send is dropped until registerWebView is called again.
     */
    public void unregisterWebView () {
        this.mWebView = null;
        this.mHandler = null;
    }

    private boolean isReady () {
        if (mWebView != null && mHandler != null) {
            return true;
        }
        return false;
    }

    /**
     * @Description: 发送消息到cosmos
     */
    private void sendMessageToWeb (final String message) {
        // Messages sent before registration are not queued; they are lost. The log text is the
        // same for an empty message.
        if (!isReady() || TextUtils.isEmpty(message)) {
            L.d(TAG, "please registerWebView");
            return;
        }
        // Only the length is logged, as messages may carry secrets
        L.d(TAG, "toWebMessage====>" + message.length());
        // Copying the field into a local lets the posted Runnable still reach the view if
        // unregisterWebView clears mWebView before the Runnable runs.
        final WebView webView = mWebView;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(String.format(strMessageFormat, message));
            }
        });
    }
}
