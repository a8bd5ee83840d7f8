/*
 * Shows a grid of share targets for one piece of content and carries out the share the user picks.
 * The constructor maps the caller's header type to a numeric content type, seeds an analytics JSON
 * object and sets static fields in ShareSuccessUtils. onCreate then builds the target list, which
 * depends on the WeChat features SnsManager reports, and binds it to a four-column grid. Each tap
 * goes through onItemClick. Depending on the target, it opens a share screen, hands off to a
 * background task (a cover download for WeChat or a permission check for Douban), calls the QQ
 * helper, or copies a link. It then records the channel and logs a share_click event.
 */
package com.talderex.radio.newview.view;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bosch.myspin.serversdk.maps.MySpinJavaScriptHandler;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.dialogfragment.ProgressDialogTask;
import com.talderex.radio.manager.AccountManager;
import com.talderex.radio.manager.SnsManager;
import com.talderex.radio.model.ShareData;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.view.adapter.ShareAdapter;
import com.talderex.radio.ui.ShareInterface;
import com.talderex.radio.ui.share.QQHelper;
import com.talderex.radio.ui.share.ShareItemData;
import com.talderex.radio.ui.share.ShareUtils;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.ShareSuccessUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;
import com.talderex.radio.utils.Utils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import priberix.graphics.BitmapUtils;

/**
 * The hosting Context must be a FragmentActivity that implements ShareInterface, because onCreate
 * and several share paths cast it to those types.
 */
public class ShareDialog extends Dialog implements OnItemClickListener {

    /**
     * Header types accepted by the constructor. getShareType maps them, in this order, to content
     * types 2, 0, 2, 3, 4 and 5, so the channel-and-song type and the song type share one path.
     */
    public final static int SHARE_HEADER_CHANNEL_AND_SONG = 1;
    public final static int SHARE_HEADER_PROGRAMME = 2;
    public final static int SHARE_HEADER_SONG = 3;
    public final static int SHARE_HEADER_ARTIST = 4;
    public final static int SHARE_HEADER_ALBUM = 5;
    public final static int SHARE_HEADER_WEB = 6;
    private static final String TAG = "ShareDialog";

    private Context context;
    private RecyclerView recyclerView;
    /**
     * Number of columns in the target grid; with all seven possible targets this gives a row of
     * four and a row of three.
     */
    private final int spanCount = 4;
    private ShareAdapter adapter;
    private TextView btnCancel;
    private RelativeLayout rlDown;
    private RelativeLayout rlContainer;

    /**
     * Targets shown in the grid, in the same order as the adapter's rows, so onItemClick can look
     * a target up by its position.
     */
    private List<ShareItemData> data;
    private ShareData shareData;
    private int type;
    private ShareInterface shareInterface;
    private AccountManager accountManager;
    private SnsManager snsManager;
    /**
     * Derived from type in getShareType: 0 playlist, 2 track, 3 artist, 4 album, 5 web page. It
     * stays 0 for a type outside 1 to 6. Later branches on it choose the cover image, the URL and
     * whether WeChat sends a music message.
     */
    private int shareContentType;
    /**
     * Analytics payload built over the dialog's life. The constructor adds the click type and id,
     * and each tap adds or overwrites share_click_channel before the event is logged.
     */
    private JsonObject jsonObject;


    public ShareDialog(@NonNull Context context, ShareData shareData, int type) {
        super(context, R.style.guideDialogStyle);
        this.context = context;
        this.shareData = shareData;
        this.type = type;
        jsonObject = new JsonObject();
        // Runs in the constructor, before show, so ShareSuccessUtils already holds the type and id
        // even if the user never taps a target.
        getShareType();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_share_dialog);
        btnCancel = findViewById(R.id.btnCancel);
        rlDown = findViewById(R.id.rlDown);
        rlContainer = findViewById(R.id.rlContainer);
        recyclerView = findViewById(R.id.recyclerView);
        // The managers are fetched here rather than in the constructor, and updateItem below reads
        // snsManager, so this step must come first.
        accountManager = FMApp.getFMApp().getAccountManager();
        snsManager = FMApp.getFMApp().getSnsManager();
        setCanceledOnTouchOutside(true);
        adapter = new ShareAdapter(context);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        recyclerView.setLayoutManager(layoutManager);

        // The target list is built once per onCreate, so WeChat availability is checked only when
        // the dialog is created.
        List<ShareItemData> data = updateItem();
        this.data = data;

        buildView();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Tapping the area around the panel closes the dialog, just as the cancel button does.
        rlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        adapter.setOnItemClickListener(this::onItemClick);
        // Throws ClassCastException if the Context does not implement ShareInterface. The Weibo
        // branch uses this reference to start account binding.
        shareInterface = (ShareInterface) context;
        Window window = getWindow();
        if (null != window) {
            // Lets the dialog draw behind a transparent status bar with dark status icons, using a
            // full-screen layout.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(context, android.R.color.transparent));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public void show() {
        // A user who is not logged in gets the login dialog instead and this dialog is not shown,
        // so onCreate does not run for that call.
        AccountManager accountManager = FMApp.getFMApp().getAccountManager();
        if (!accountManager.isLogin()) {
            GuideDialogUtils.showLoginDialog(context, 0, false, null);
        } else {
            super.show();
        }
    }

    private void buildView() {
        adapter.setData(data);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds three parallel lists with one entry per target, then zips them by index into
     * ShareItemData objects. Douban, Weibo, QQ, Qzone and copy-link are always present. WeChat
     * chat and Moments are added only when SnsManager reports them, and the two checks are
     * independent. The list therefore holds five to seven items, for example seven when both
     * checks hold.
     */
    private List<ShareItemData> updateItem() {

        boolean weixinInstalled = snsManager.isWeixinInstalled();
        boolean isWeixinSupportTimeline = snsManager.isWeixinSupportTimeline();


        List<String> titleList = new ArrayList<>();
        List<Integer> idList = new ArrayList<Integer>();
        List<Integer> imgList = new ArrayList<Integer>();


        titleList.add(getContext().getString(R.string.share_to_douban));


        idList.add(R.id.share_to_douban);
        imgList.add(R.drawable.ic_douban);


        if (weixinInstalled) {
            titleList.add(getContext().getString(R.string.share_to_wx));
            idList.add(R.id.share_to_wx);
            imgList.add(R.drawable.ic_weixin);
        }

        if (isWeixinSupportTimeline) {
            titleList.add(getContext().getString(R.string.share_to_wx_timeline));
            idList.add(R.id.share_to_wx_timeline);
            imgList.add(R.drawable.ic_weixin_timeline);
        }

        titleList.add(getContext().getString(R.string.share_to_weibo));
        idList.add(R.id.share_to_weibo);
        imgList.add(R.drawable.ic_weibo);


        titleList.add(getContext().getString(R.string.share_to_qq));
        idList.add(R.id.share_to_qq);
        imgList.add(R.drawable.ic_qq);


        titleList.add(getContext().getString(R.string.share_to_qzone));
        idList.add(R.id.share_to_qzone);
        imgList.add(R.drawable.ic_qzone);

        titleList.add(getContext().getString(R.string.share_to_url));
        idList.add(R.id.share_to_url);
        imgList.add(R.drawable.ic_share_url);

        List<ShareItemData> data = new ArrayList<>();
        for (int i = 0; i < titleList.size(); i ++) {

            ShareItemData shareItemData = new ShareItemData();
            shareItemData.title = titleList.get(i);
            shareItemData.icon = imgList.get(i);
            shareItemData.shareId = idList.get(i);
            data.add(shareItemData);

        }
        return data;
    }

    /**
     * Sets shareContentType, the click-type and id properties, and the ShareSuccessUtils fields,
     * all from type. The web type adds no id and leaves ShareSuccessUtils.shareId as it was. A
     * type outside 1 to 6 changes nothing, so the content type stays 0.
     */
    private void getShareType() {
        if (type == SHARE_HEADER_CHANNEL_AND_SONG) {
            shareContentType = 2;
            jsonObject.addProperty("share_click_type", "单曲");
            jsonObject.addProperty("id", shareData.sid);
            ShareSuccessUtils.shareType = "单曲";
            ShareSuccessUtils.shareId = shareData.sid;

        } else if (type == SHARE_HEADER_PROGRAMME) {
            shareContentType = 0;
            jsonObject.addProperty("share_click_type", "歌单");
            jsonObject.addProperty("id", shareData.playListId);
            ShareSuccessUtils.shareType = "歌单";
            // playListId is turned into a string here, while the other ids are assigned as they
            // are.
            ShareSuccessUtils.shareId = String.valueOf(shareData.playListId);

        } else if (type == SHARE_HEADER_SONG) {
            shareContentType = 2;
            jsonObject.addProperty("share_click_type", "单曲");
            jsonObject.addProperty("id", shareData.sid);
            ShareSuccessUtils.shareType = "单曲";
            ShareSuccessUtils.shareId = shareData.sid;

        } else if (type == SHARE_HEADER_ARTIST) {
            shareContentType = 3;
            jsonObject.addProperty("share_click_type", "艺术家");
            jsonObject.addProperty("id", shareData.artistId);
            ShareSuccessUtils.shareType = "艺术家";
            ShareSuccessUtils.shareId = shareData.artistId;

        } else if (type == SHARE_HEADER_ALBUM) {
            shareContentType = 4;
            jsonObject.addProperty("share_click_type", "专辑");
            jsonObject.addProperty("id", shareData.albumId);
            ShareSuccessUtils.shareType = "专辑";
            ShareSuccessUtils.shareId = shareData.albumId;
        } else if (type == SHARE_HEADER_WEB) {
            shareContentType = 5;
            jsonObject.addProperty("share_click_type", "web");
            ShareSuccessUtils.shareType = "web";
        }
    }

    @Override
    public void onItemClick(int position, View view) {
        // position indexes data, which is the same list handed to the adapter in buildView.
        String title = data.get(position).title;
        int id = data.get(position).shareId;
        // Douban has four outcomes. If the user is not logged in, the login dialog opens carrying
        // the share bundle. With no cached Douban permission, CheckCanShareToDouban decides later.
        // If the cached permission is denied, the login dialog opens in its second mode. If it is
        // granted, the share screen opens. The channel is recorded for every outcome.
        if (id == R.id.share_to_douban) {
            boolean isLogin = accountManager.isLogin();
            boolean containShareToDouban = accountManager.containShareToDouban();
            boolean canShareToDouban = accountManager.isCanShareToDouban();
            Bundle bundle = new Bundle();
            bundle.putParcelable("share_data", shareData);
            // share_type 0 marks Douban in the bundle; the Weibo branch puts 1 here instead.
            bundle.putInt("share_type", 0);
            bundle.putInt("share_content_type", shareContentType);
            bundle.putString("share_title", title);
            if (!isLogin) {
                GuideDialogUtils.showLoginDialog(context, 1, false, bundle);
                this.dismiss();
            } else {
                if (!containShareToDouban) {
                    // The dialog stays open on this path; the task closes it when it finishes.
                    CheckCanShareToDouban task = new CheckCanShareToDouban((FragmentActivity) context, R.string.check_can_share_to_douban, bundle);
                    task.start();
                } else {
                    if (!canShareToDouban) {
                        GuideDialogUtils.showLoginDialog(context, 1, true, bundle);
                        this.dismiss();
                    } else {
                        UIUtils.startShareActivity((FragmentActivity) context, 2, bundle);
                        this.dismiss();
                    }
                }
            }
            jsonObject.addProperty("share_click_channel", "豆瓣");
            ShareSuccessUtils.shareChannel = "豆瓣";
        } else if (id == R.id.share_to_wx || id == R.id.share_to_wx_timeline) {
            String shareTitle = SnsManager.getTitle(context, shareContentType, 2, shareData);
            SnsManager.getTail(context, shareContentType, 2, shareData);
            // The link carries wechat for chat and moment for Moments, so the two targets get
            // distinct URLs.
            String url = SnsManager.getUrl(context, shareContentType, 2, shareData, id == R.id.share_to_wx ? "wechat" : "moment");
            String musicUrl = SnsManager.getWeixinMusicDataUrl(shareData);
            String songContent = SnsManager.getWeixinSongContent(context, shareContentType, shareData);
            String imgUrl;
            boolean sendMusic = false;
            // Picks the cover image per content type. The fallback branch covers tracks (content
            // type 2) and is the only branch that sets sendMusic, so WeChat sends a music message
            // just for tracks.
            if (shareContentType == 1 || shareContentType == 0) {
                imgUrl = shareData.playListCover;
            } else if (shareContentType == 3) {
                imgUrl = shareData.avatar;
            } else if (shareContentType == 4) {
                imgUrl = shareData.playListCover;
            } else if (shareContentType == 5) {
                imgUrl = shareData.img;
            } else {
                //单曲
                imgUrl = shareData.trackCoverUrl;
                sendMusic = true;
            }

            if (id == R.id.share_to_wx) {
                jsonObject.addProperty("share_click_channel", "微信");
                ShareSuccessUtils.shareChannel = "微信";
            } else {
                jsonObject.addProperty("share_click_channel", "朋友圈");
                ShareSuccessUtils.shareChannel = "朋友圈";
            }
            // The task's constructor takes imageUrl, musicUrl, musicDataUrl, title and content in
            // that order. Here url fills musicUrl and musicUrl fills musicDataUrl, and onFinally
            // forwards them to shareToWX in that same order.
            ShareToWXTask task = new ShareToWXTask((FragmentActivity) context, sendMusic, R.string.get_covering, id, imgUrl, url, musicUrl, shareTitle, songContent);
            // The share itself and the dismissal both happen in the task's onFinally, after the
            // cover has been fetched.
            task.start();


        } else if (id == R.id.share_to_weibo) {

            Bundle bundle = new Bundle();
            bundle.putParcelable("share_data", shareData);
            bundle.putInt("share_type", 1);
            bundle.putInt("share_content_type", shareContentType);
            bundle.putString("share_title", title);
            // With a bound Weibo account the share screen opens directly; otherwise the host
            // activity starts binding with the same bundle.
            boolean weiboBind = snsManager.isWeiboBind();
            if (weiboBind) {
                UIUtils.startShareActivity((FragmentActivity) context, 2, bundle);
            } else {
                shareInterface.bindWeibo(bundle);
            }
            jsonObject.addProperty("share_click_channel", "微博");
            ShareSuccessUtils.shareChannel = "微博";

            dismiss();

        } else if (id == R.id.share_to_qq || id == R.id.share_to_qzone) {
            // The defaults describe a track: title "track - artist", a fixed tip text, the track
            // cover and the track sid. The playlist, artist, album and web types override them,
            // but the artist and album types keep the track sid.
            QQHelper qqHelper = new QQHelper(context);
            String shareTitle = shareData.trackName + " - " + shareData.artistName;
            String extra = context.getResources().getString(R.string.share_to_qq_tip);
            String imgUrl = shareData.trackCoverUrl;
            String sid = shareData.sid;
            if (type == SHARE_HEADER_PROGRAMME) {
                shareTitle = shareData.playListName;
                extra = shareData.threeSongInSongList;
                imgUrl = shareData.playListCover;
                sid = shareData.playListId + "";
            } else if (type == SHARE_HEADER_ARTIST) {
                shareTitle = context.getResources().getString(R.string.search_artist_title) + shareData.artistName;
                extra = shareData.threeSongInSongList;
                imgUrl = shareData.avatar;
            } else if (type == SHARE_HEADER_ALBUM) {
                shareTitle = shareData.albumTitle;
                extra = shareData.threeSongInSongList;
                imgUrl = shareData.playListCover;
            } else if (type == SHARE_HEADER_WEB) {
                shareTitle = shareData.title;
                extra = shareData.title;
                imgUrl = shareData.img;
            }

            String channal = "qq";
            if (id == R.id.share_to_qzone) {
                channal = "qzone";
            }

            // Content types 0 to 4 build the link through SnsManager with mode 4 and the channel.
            // For example, a playlist shared to Qzone calls getUrl(context, 0, 4, shareData,
            // "qzone"). Web content uses its own url, and any other value leaves an empty string.
            String url = "";
            if (shareContentType == 0) {
                //歌单
                url = SnsManager.getUrl(context, 0, 4, shareData, channal);

            } else if (shareContentType == 1) {
                url = SnsManager.getUrl(context, 1, 4, shareData, channal);

            } else if (shareContentType == 2) {
                //单曲
                url = SnsManager.getUrl(context, 2, 4, shareData, channal);

            } else if (shareContentType == 3) {
                url = SnsManager.getUrl(context, 3, 4, shareData, channal);

            } else if (shareContentType == 4) {
                url = SnsManager.getUrl(context, 4, 4, shareData, channal);
            } else if (shareContentType == 5) {
                url = shareData.url;
            }

            if (id == R.id.share_to_qq) {
                qqHelper.shareToFriends(shareContentType, shareTitle, extra, imgUrl, url, sid);
            } else if (id == R.id.share_to_qzone) {
                qqHelper.shareToQzone(shareContentType, shareTitle, extra, imgUrl, url, sid);

            }
            // QQ and Qzone are both logged under the same channel name.
            jsonObject.addProperty("share_click_channel", "QQ");
            ShareSuccessUtils.shareChannel = "QQ";
            dismiss();

        } else if (id == R.id.share_to_url) {

            String shareUrl = getShareUrl();
            // Uses the application context's clipboard. If the service is unavailable nothing is
            // copied, but the success toast below still appears.
            ClipboardManager cm = (ClipboardManager) FMApp.getFMApp().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                cm.setPrimaryClip(ClipData.newPlainText(null, shareUrl));
                if (cm.hasPrimaryClip()) {
                    cm.getPrimaryClip().getItemAt(0).getText();
                }
            }

            // The dialog closes first; the toast uses the activity context, so it still shows
            // afterwards.
            dismiss();
            CustomToasts.MakeText(context, context.getString(R.string.share_to_url_success)).show();
            jsonObject.addProperty("share_click_channel", "链接");
            ShareSuccessUtils.shareChannel = "链接";
        }

        // Logged for every tap, including taps that only lead to a login prompt.
        sendShareEventMsg();


    }

    private void sendShareEventMsg() {
        StaticsUtils.recordEvent(getContext(), "share_click", jsonObject);
    }


    /**
     * Loads the cover as bytes off the UI thread, then sends the WeChat message and closes the
     * dialog.
     */
    private class ShareToWXTask extends ProgressDialogTask<byte[]> {
        private byte[] bytes;
        private boolean sendMusic;

        private int id;
        private String imageUrl;
        private String musicUrl;
        private String title;
        private String content;
        private String musicDataUrl;
        private Bitmap bitmap;

        public ShareToWXTask(FragmentActivity activity, boolean sendMusic, int msgId, int id, String imageUrl, String musicUrl, String musicDataUrl, String title, String content) {
            super(activity, msgId);
            this.id = id;
            this.imageUrl = imageUrl;
            this.musicUrl = musicUrl;
            this.musicDataUrl = musicDataUrl;
            this.title = title;
            this.content = content;
            this.sendMusic = sendMusic;
        }


        /**
         * A value that is empty or the literal "null" falls back to the launcher icon; any other
         * http value is downloaded as a bitmap. Bitmaps become JPEG bytes at quality 100. If no
         * bitmap is obtained, bytes stays null.
         */
        @Override
        protected byte[] run() throws Exception {
            // a non-http image is Base64-encoded image data
            if (!TextUtils.isEmpty(imageUrl) && !"null".equals(imageUrl) && !imageUrl.startsWith("http")) {
                bytes = Base64.decode(imageUrl.getBytes(), Base64.DEFAULT);
                return bytes;
            }
            // The cover is fetched through the activity returned by MySpinJavaScriptHandler, not
            // through the dialog's context.
            if (!TextUtils.isEmpty(imageUrl) && !"null".equals(imageUrl))
                bitmap = SnsManager.getCoverBitmap(MySpinJavaScriptHandler.getActivity(), imageUrl);
            else
                bitmap = SnsManager.getCoverBitmap(MySpinJavaScriptHandler.getActivity(), Utils.getResourcesUri(R.drawable.ic_launcher));

            if (bitmap != null) {
                bytes = BitmapUtils.generateBitstream(bitmap,
                        Bitmap.CompressFormat.JPEG, 100);
            }

            return bytes;
        }

        /**
         * Reads the bytes field rather than a result argument, so the share is sent even when
         * bytes is null. id chooses between Moments and chat. The bitmap is recycled only after
         * shareToWX, because its JPEG bytes were already taken in run.
         */
        @Override
        protected void onFinally() throws RuntimeException {
            super.onFinally();
            if (id == R.id.share_to_wx) {
                snsManager.shareToWX(bytes, false, sendMusic, musicUrl, musicDataUrl, title, content);
            } else if (id == R.id.share_to_wx_timeline) {
                snsManager.shareToWX(bytes, true, sendMusic, musicUrl, musicDataUrl, title, content);

            }
            if (bitmap != null) {
                bitmap.recycle();
            }
            ShareDialog.this.dismiss();

            // For tracks, the sid is parsed as an int and added to the user's shared-song list
            // with a wechat-friends or wechat-timeline tag. A non-numeric sid throws
            // NumberFormatException here.
            if (shareContentType == 2) {
                ShareUtils shareUtils = new ShareUtils();
                shareUtils.addSongToUserShareSongList(Integer.parseInt(ShareDialog.this.shareData.sid), "", id == R.id.share_to_wx ? "wechat-friends" : "wechat-timeline");
            }

        }

    }

    /**
     * Asks the server whether the account may post to Douban, then routes the same way as the
     * cached branch of onItemClick: a denial opens the login dialog, a grant opens the share
     * screen.
     */
    private class CheckCanShareToDouban extends ProgressDialogTask<Boolean> {
        Bundle bundle;

        public CheckCanShareToDouban(FragmentActivity activity, int msgId, Bundle bundle) {
            super(activity, msgId);
            this.bundle = bundle;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
            e.printStackTrace();
        }

        @Override
        protected Boolean run() throws Exception {
            boolean canShareToDouban = FMApp.getFMApp().getFmApi().canShareToDouban();
            // Stores the answer in AccountManager before returning it; onItemClick reads it back
            // through isCanShareToDouban.
            accountManager.updateCanShareToDouban(canShareToDouban);
            return canShareToDouban;
        }

        @Override
        protected void onSuccess(Boolean canShareToDouban) throws Exception {

            if (!canShareToDouban)
                GuideDialogUtils.showLoginDialog(ShareDialog.this.getContext(), 1, true, bundle);
            else {
                UIUtils.startShareActivity((FragmentActivity) ShareDialog.this.getContext(), 2, bundle);
            }
            super.onSuccess(canShareToDouban);
        }

        /**
         * Closes the dialog once the task finishes, since the Douban branch left it open for this
         * task.
         */
        @Override
        protected void onFinally() throws RuntimeException {
            super.onFinally();
            ShareDialog.this.dismiss();
        }

    }



    /**
     * Same mapping as the QQ branch but with the channel copy. Types 0 to 4 go through SnsManager
     * with mode 4, web content uses its stored url, and anything else gives an empty string.
     */
    private String getShareUrl() {
        String shareUrl = "";
        if (shareContentType == 0) {
            //歌单
            shareUrl = SnsManager.getUrl(context, 0, 4, shareData, "copy");
        } else if (shareContentType == 1) {
            shareUrl = SnsManager.getUrl(context, 1, 4, shareData, "copy");
        } else if (shareContentType == 2) {
            //单曲
            shareUrl = SnsManager.getUrl(context, 2, 4, shareData, "copy");
        } else if (shareContentType == 3) {
            //艺术家
            shareUrl = SnsManager.getUrl(context, 3, 4, shareData, "copy");
        } else if (shareContentType == 4) {
            //专辑
            shareUrl = SnsManager.getUrl(context, 4, 4, shareData, "copy");
        } else if (shareContentType == 5) {
            shareUrl = shareData.url;
        }
        return shareUrl;
    }

}
