/*
 * Shows a dialog that lets the user pick what to share in a header and where to share it from a
 * list below, then hands the chosen item to the matching sharing path. newInstance packs the
 * header type and ShareData into arguments, and onCreate reads them back and caches the account
 * and SNS managers. onCreateDialog calls buildView, which fills the header fields, sets
 * shareContentType and builds the list adapter. onActivityCreated then attaches the row click
 * handler. shareContentType is shared state: the header sets it, and the click handler and both
 * background tasks read it. The host activity must implement ShareInterface.
 */
package com.talderex.radio.ui.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.dialogfragment.BaseDialogFragment;
import com.talderex.radio.dialogfragment.ProgressDialogTask;
import com.talderex.radio.manager.AccountManager;
import com.talderex.radio.manager.SnsManager;
import com.talderex.radio.model.ShareData;
import com.talderex.radio.ui.ShareInterface;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import priberix.graphics.BitmapUtils;

@Deprecated
public class ShareDialogFragment extends BaseDialogFragment {
    private static final String TAG = "ShareDialogFragment";
    /**
     * Assigned in buildView during onCreateDialog; onActivityCreated relies on it already being
     * set when it attaches the click listener.
     */
    ListView listView;
    LinearLayout shareSong;
    LinearLayout shareChannel;
    LinearLayout shareProgramme;
    LinearLayout shareArtist;
    LinearLayout shareAlbum;
    /**
     * These two markers show whether the song or the channel option is selected;
     * updateHeaderSelect toggles them.
     */
    ImageView imgShareSong;
    ImageView imgShareChannel;
    ImageView imgShareProgramme;
    /**
     * 0 for the programme header, 1 when channel is selected, 2 for song, 3 for artist, 4 for
     * album; it picks the links, titles and cover image used in every share branch.
     */
    private int shareContentType;
    /**
     * One of the SHARE_HEADER_* values. Without arguments it stays 0, which matches no branch in
     * initHeaderView, so every option stays visible and shareContentType stays 0.
     */
    private int headerType;
    /**
     * These values decide which header containers initHeaderView leaves visible and which initial
     * shareContentType it sets.
     */
    public static final int SHARE_HEADER_CHANNEL_AND_SONG = 1;
    public static final int SHARE_HEADER_PROGRAMME = 2;
    public static final int SHARE_HEADER_SONG = 3;
    public static final int SHARE_HEADER_ARTIST = 4;
    public static final int SHARE_HEADER_ALBUM = 5;

    private SimpleAdapter adapter;
    private AccountManager accountManager;
    private SnsManager snsManager;
    private ShareInterface shareInterface;

    /**
     * Data for sharing
     */
    private ShareData shareData;
    /**
     *  A callback tool for a header View
     */
    private View.OnClickListener headerViewListener = new View.OnClickListener() {

        // Switch the share content type according to the selected header
        @Override
        public void onClick(View view) {
            // Only the song and channel containers change the type; any other clicked view leaves
            // shareContentType and the markers as they were.
            if (view == shareSong) {
                shareContentType = 2;
                updateHeaderSelect(shareContentType);
            } else if (view == shareChannel) {
                shareContentType = 1;
                updateHeaderSelect(shareContentType);
            }
        }

    };

    /**
     * Storing the values in arguments, not fields, lets them survive the fragment being recreated;
     * onCreate reads them back under the same "header_type" and "share_data" keys.
     */
    public static ShareDialogFragment newInstance(int type,
                                                  ShareData shareData) {
        Bundle args = new Bundle();
        args.putInt("header_type", type);
        args.putParcelable("share_data", shareData);
        ShareDialogFragment frag = new ShareDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    /**
     * A null activity is silently ignored and no dialog is shown.
     */
    public static void show(FragmentActivity act, int type, ShareData shareData) {
        if (null != act) {
            ShareDialogFragment frag = ShareDialogFragment.newInstance(type, shareData);
            frag.show(act.getSupportFragmentManager(), "ShareDialogFragment");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The style has to be set before the dialog is created; onCreate runs before
        // onCreateDialog, so setting it here works.
        setStyle(STYLE_NO_TITLE, R.style.guideDialogStyle);
        if (args != null) {
            headerType = getArguments().getInt("header_type");
            shareData = (ShareData) getArguments().getParcelable("share_data");
        }

        // updateItem uses snsManager while onCreateDialog builds the view, so these must be
        // fetched here, ahead of the dialog.
        accountManager = FMApp.getFMApp().getAccountManager();
        snsManager = FMApp.getFMApp().getSnsManager();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // By this point onCreateDialog has already returned the dialog, so getDialog() is not
        // null; color 0 gives a fully transparent window background.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        // Translucent status bar
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the activity does not implement ShareInterface;
        // the weibo branch needs it to request binding.
        shareInterface = (ShareInterface) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        // Building the view here fills listView and the header fields before onActivityCreated
        // uses them.
        dialog.setView(buildView());
        Dialog d = dialog.create();
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    /**
     * Build the View of the contents of the Dialogs
     * @return View
     */
    private View buildView() {
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.share_list, null);
        listView = (ListView) v.findViewById(android.R.id.list);
        // The header becomes list position 0, so every adapter row is offset by
        // getHeaderViewsCount() in the click handler.
        listView.addHeaderView(initHeaderView(inflater));
        // The rows depend on what snsManager reports as installed at the moment the dialog is
        // built.
        adapter = buildAdapter(updateItem());
        listView.setAdapter(adapter);
        return v;
    }

    /**
     * Initialize the header into the View
     * @param inflater, LayoutInflater
     * @return View
     */
    private View initHeaderView(LayoutInflater inflater) {
        View header = inflater.inflate(R.layout.share_header, null);

        shareSong = (LinearLayout) header.findViewById(R.id.share_song_container);
        shareChannel = (LinearLayout) header.findViewById(R.id.share_channel_container);
        shareArtist = (LinearLayout) header.findViewById(R.id.share_artist_container);
        shareAlbum = (LinearLayout) header.findViewById(R.id.share_album_container);
        imgShareSong = (ImageView) header.findViewById(android.R.id.icon1);
        imgShareChannel = (ImageView) header.findViewById(android.R.id.icon2);
        shareProgramme = (LinearLayout) header.findViewById(R.id.share_progrmme_container);
        imgShareProgramme = (ImageView) header.findViewById(android.R.id.icon);
        View divider0 = header.findViewById(R.id.divider0);
        View divider1 = header.findViewById(R.id.divider1);

        // Hiding unwanted options according to the types of headerView
        if (SHARE_HEADER_CHANNEL_AND_SONG == headerType) {
            shareProgramme.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
            shareContentType = 2;
            updateHeaderSelect(shareContentType);
            shareArtist.setVisibility(View.GONE);
            shareAlbum.setVisibility(View.GONE);

        } else if (SHARE_HEADER_PROGRAMME == headerType) {
            shareChannel.setVisibility(View.GONE);
            shareSong.setVisibility(View.GONE);
            divider0.setVisibility(View.GONE);
            shareArtist.setVisibility(View.GONE);
            shareAlbum.setVisibility(View.GONE);
            shareContentType = 0;
        } else if (SHARE_HEADER_SONG == headerType) {
            shareProgramme.setVisibility(View.GONE);
            shareChannel.setVisibility(View.GONE);
            divider0.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
            shareContentType = 2;
            shareArtist.setVisibility(View.GONE);
            shareAlbum.setVisibility(View.GONE);
        } else if(SHARE_HEADER_ARTIST == headerType){
            shareProgramme.setVisibility(View.GONE);
            shareChannel.setVisibility(View.GONE);
            shareSong.setVisibility(View.GONE);
            shareAlbum.setVisibility(View.GONE);
            divider0.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
            shareContentType = 3;
        } else if (SHARE_HEADER_ALBUM == headerType) {
            shareProgramme.setVisibility(View.GONE);
            shareChannel.setVisibility(View.GONE);
            shareSong.setVisibility(View.GONE);
            divider0.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
            shareArtist.setVisibility(View.GONE);
            shareContentType = 4;
        }

        // Listeners are attached even to containers hidden above; a hidden view cannot be clicked,
        // so this is harmless.
        shareSong.setOnClickListener(headerViewListener);
        shareChannel.setOnClickListener(headerViewListener);
        shareProgramme.setOnClickListener(headerViewListener);

        return header;
    }

    /**
     * 2 shows the song marker and 1 shows the channel marker; INVISIBLE keeps the hidden marker's
     * space so the layout does not shift. Any other value changes nothing.
     */
    private void updateHeaderSelect(int type) {
        if (type == 2) {
            imgShareSong.setVisibility(View.VISIBLE);
            imgShareChannel.setVisibility(View.INVISIBLE);
        } else if (type == 1) {
            imgShareSong.setVisibility(View.INVISIBLE);
            imgShareChannel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Three parallel lists stay index-aligned because every block appends to all three together.
     * The douban row always comes first, the two wx rows appear only when supported, and weibo, qq
     * and qzone always follow. With wx installed but no timeline support this gives five rows:
     * douban, wx, weibo, qq, qzone.
     */
    private List<HashMap<String, Object>> updateItem() {
        boolean hasInstalledWeixin = snsManager.isWeixinInstalled();
        boolean hasInstalledWeixinMoment = snsManager.isWeixinSupportTimeline();

        List<String> title = new ArrayList<String>();
        List<Integer> messageId = new ArrayList<Integer>();
        List<Integer> icon = new ArrayList<Integer>();
        title.add(getString(R.string.share_to_douban));
        messageId.add(R.id.share_to_douban);
        icon.add(R.drawable.ic_douban);

        if (hasInstalledWeixin) {
            title.add(getString(R.string.share_to_wx));
            messageId.add(R.id.share_to_wx);
            icon.add(R.drawable.ic_weixin);
        }

        if (hasInstalledWeixinMoment) {
            title.add(getString(R.string.share_to_wx_timeline));
            messageId.add(R.id.share_to_wx_timeline);
            icon.add(R.drawable.ic_weixin_timeline);
        }
        title.add(getString(R.string.share_to_weibo));
        messageId.add(R.id.share_to_weibo);
        icon.add(R.drawable.ic_weibo);

        title.add(getString(R.string.share_to_qq));
        messageId.add(R.id.share_to_qq);
        icon.add(R.drawable.ic_qq);

        title.add(getString(R.string.share_to_qzone));
        messageId.add(R.id.share_to_qzone);
        icon.add(R.drawable.ic_qzone);

        // Each row map stores "title" as a ShareItemData (label plus icon) for display and "id" as
        // the R.id value that the click handler branches on.
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (int index = 0; index < title.size(); index++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            ShareItemData shareItem = new ShareItemData();
            shareItem.title = title.get(index);
            shareItem.icon = icon.get(index);
            map.put("title", shareItem);
            map.put("id", messageId.get(index));
            list.add(map);
        }
        return list;
    }

    /**
     * Only "title" is mapped, to R.id.title; the custom viewBinder is needed because SimpleAdapter
     * cannot put a ShareItemData object into a TextView by itself.
     */
    private SimpleAdapter buildAdapter(List<HashMap<String, Object>> data) {
        String[] from = new String[]{"title"};
        int[] to = new int[]{R.id.title};
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), data, R.layout.share_item, from, to);
        adapter.setViewBinder(viewBinder);
        return adapter;
    }

    private SimpleAdapter.ViewBinder viewBinder = new SimpleAdapter.ViewBinder() {

        @Override
        public boolean setViewValue(View view, Object data, String textRepresentation) {
            TextView textView = (TextView) view;
            ShareItemData d = (ShareItemData) data;
            textView.setText(d.title);
            textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(d.icon), null, null, null);
            return true;
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final int count = adapter.getCount();
                // Header clicks give a negative index and stray positions give one at or past
                // count; both are ignored before any lookup.
                int index = position - listView.getHeaderViewsCount();
                if (index < 0) {
                    return;
                }
                if (index >= count) {
                    return;
                }

                @SuppressWarnings("unchecked")
                final HashMap<String, Object> item = (HashMap<String, Object>) adapter.getItem(position - listView.getHeaderViewsCount());
                final String baseString = ((ShareItemData) item.get("title")).title;
                final int shareId = (Integer) item.get("id");
                // The douban path checks three things in order: login, whether permission is
                // already recorded, and the cached can-share flag. Only when all three pass does
                // it open the share activity directly.
                if (shareId == R.id.share_to_douban) {
                    boolean hasLogin = accountManager.isLogin();
                    boolean hasShareToDoubanPermission = accountManager.containShareToDouban();
                    final boolean canShareToDouBan = accountManager.isCanShareToDouban();
                    Bundle args = new Bundle();
                    args.putParcelable("share_data", shareData);
                    args.putInt("share_type", 0);
                    args.putInt("share_content_type", shareContentType);
                    args.putString("share_title", baseString);
                    if (!hasLogin) {   /// If you are not logged in, sign in,
                        GuideDialogUtils.showLoginDialog(getActivity(), 1, false, args);
                        dismiss();
                        return;
                    }
                    // The check task decides the outcome itself and dismisses the dialog in its
                    // onFinally, which is why this branch returns without calling dismiss().
                    if (!hasShareToDoubanPermission) {
                        // If the authorization is not checked the permissions
                        new CheckCanShareToDouban(getActivity(),
                                R.string.check_can_share_to_douban,
                                args).start();
                        return;
                    }

                    if (!canShareToDouBan) {
                        GuideDialogUtils.showLoginDialog(getActivity(), 1, true, args);
                        dismiss();
                        return;
                    }
                    UIUtils.startShareActivity(getActivity(), 2, args);
                    dismiss();

                } else if (shareId == R.id.share_to_wx || shareId == R.id.share_to_wx_timeline) {

                    // For the wx rows the third argument is 2, and the last argument of getUrl is
                    // "wechat" for friends and "moment" for the timeline.
                    String title = SnsManager.getTitle(getActivity(), shareContentType, 2, shareData);
                    SnsManager.getTail(getActivity(), shareContentType, 2, shareData);
                    String link = SnsManager.getUrl(getActivity(), shareContentType, 2, shareData, shareId == R.id.share_to_wx ? "wechat" : "moment");
                    String musicDataUrl = SnsManager.getWeixinMusicDataUrl(shareData);
                    String summary = SnsManager.getWeixinSongContent(getActivity(), shareContentType, shareData);
                    String imageUrl;
                    boolean sendMusic = false;
                    // The cover depends on the content type. Only the song case, which is also the
                    // fallback for any value other than 0, 1, 3 or 4, sends music data.
                    if (shareContentType == 1 || shareContentType == 0) {  //频道或者节目
                        imageUrl = shareData.playListCover;
                    } else if (shareContentType == 3) { //艺人
                        imageUrl = shareData.avatar;
                    } else if (shareContentType == 4) { //专辑
                        imageUrl = shareData.playListCover;
                    } else { //单曲分享
                        imageUrl = shareData.trackCoverUrl;
                        sendMusic = true;
                    }
                    // The task fetches the cover first and does the actual send, plus the dismiss,
                    // in its onFinally.
                    new ShareToWXTask(getActivity(),sendMusic, R.string.get_covering, shareId, imageUrl, link, musicDataUrl ,title, summary).start();

                } else if (shareId == R.id.share_to_weibo) {
                    // Weibo uses share_type 1. If an account is bound, the share activity opens at
                    // once; otherwise the same args go to the host activity so it can bind and
                    // continue.
                    Bundle args = new Bundle();
                    args.putParcelable("share_data", shareData);
                    args.putInt("share_type", 1);
                    args.putInt("share_content_type", shareContentType);
                    args.putString("share_title", baseString);
                    if (snsManager.isWeiboBind()) {
                        UIUtils.startShareActivity(getActivity(), 2, args);
                    } else {
                        shareInterface.bindWeibo(args);
                    }
                    dismiss();
                } else if (shareId == R.id.share_to_qq || shareId == R.id.share_to_qzone) {
                    // The defaults describe a song. The branches below override them based on
                    // headerType, not shareContentType, so a channel chosen under the
                    // channel-and-song header still shares track details here.
                    QQHelper helper = new QQHelper(getActivity());
                    String title = shareData.trackName + " - " +shareData.artistName;
                    String summary = getActivity().getResources().getString(R.string.share_to_qq_tip);
                    String image = shareData.trackCoverUrl;
                    String sid = shareData.sid;
                    if (headerType == SHARE_HEADER_PROGRAMME) {
                        title = shareData.playListName;
                        summary = shareData.threeSongInSongList;
                        image = shareData.playListCover;
                        // Programme shares use the playlist id instead of the track sid; the other
                        // headers keep the track sid.
                        sid = shareData.playListId + "";
                    } else if (headerType == SHARE_HEADER_ARTIST) {
                        title = getResources().getString(R.string.search_artist_title) + shareData.artistName;
                        summary = shareData.threeSongInSongList;
                        image = shareData.avatar;
                    } else if (headerType == SHARE_HEADER_ALBUM) {
                        title = shareData.albumTitle;
                        summary = shareData.threeSongInSongList;
                        image = shareData.playListCover;
                    }
                    String platform = shareId==R.id.share_to_qq?"qq":"qzone";
                    String target = "";
                    // Each case passes the content type straight through with 4 as the third
                    // argument; any type outside 0 to 4 leaves target as the empty string.
                    switch (shareContentType) {
                        case 0:
                            target = SnsManager.getUrl(getActivity(), 0, 4, shareData,platform);
                            break;
                        case 1:
                            target = SnsManager.getUrl(getActivity(), 1, 4, shareData,platform);
                            break;
                        case 2:
                            target = SnsManager.getUrl(getActivity(), 2, 4, shareData,platform);
                            break;
                        case 3:
                            target = SnsManager.getUrl(getActivity(), 3, 4, shareData,platform);
                            break;
                        case 4:
                            target = SnsManager.getUrl(getActivity(), 4, 4, shareData,platform);
                            break;
                        default:
                            break;
                    }
                    LogUtils.e(TAG, "shareContentType:" + shareContentType + "title:" + title + "summary:" + summary
                            + "imageUrl:" + image + "target:" + target + "songOrPlayListId:" + sid);
                    switch (shareId) {
                        case R.id.share_to_qq:
                            helper.shareToFriends(shareContentType, title, summary, image, target, sid);
                            break;
                        case R.id.share_to_qzone:
                            helper.shareToQzone(shareContentType, title, summary, image, target, sid);
                            break;
                        default:
                            break;
                    }
                    dismiss();
                }
            }

        });
    }

    /**
     * run() asks the API whether sharing is allowed and records the answer through
     * updateCanShareToDouban. onSuccess then opens either the login dialog with its flag true or
     * the share activity, and onFinally always dismisses the share dialog.
     */
    private class CheckCanShareToDouban extends ProgressDialogTask<Boolean> {
        Bundle bundle;

        public CheckCanShareToDouban(FragmentActivity context, int messageId, Bundle bundle) {
            super(context, messageId);
            this.bundle = bundle;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
            e.printStackTrace();
        }

        @Override
        protected Boolean run() throws Exception {
            boolean canShare = FMApp.getFMApp().getFmApi().canShareToDouban();
            accountManager.updateCanShareToDouban(canShare);
            return canShare;
        }

        @Override
        protected void onSuccess(Boolean result) throws Exception {
            if (!result) {
                GuideDialogUtils.showLoginDialog(ShareDialogFragment.this.getActivity(), 1, true, bundle);
            } else {
                UIUtils.startShareActivity(ShareDialogFragment.this.getActivity(), 2, bundle);
            }
            super.onSuccess(result);
        }

        @Override
        protected void onFinally() throws RuntimeException {
            super.onFinally();
            // Dismissal lives here, not in onSuccess, so it does not depend on which result came
            // back.
            ShareDialogFragment.this.dismiss();
        }

    }

    /**
     * run() downloads the cover and encodes it to bytes. onFinally sends the share with whatever
     * bytes exist, which is null when no bitmap was obtained.
     */
    private class ShareToWXTask extends ProgressDialogTask<byte[]> {

        private byte[] bytes;

        private Bitmap bitmap;

        private int id;

        private String imageUrl;

        /**
         * Receives the share link built from getUrl at the call site, separate from musicDataUrl.
         */
        private String musicUrl;

        private String title;

        private String content;

        private String musicDataUrl;

        private boolean sendMusic;

        /**
         * musicUrl comes before musicDataUrl; the call site passes link, then musicDataUrl, in
         * that order.
         */
        public ShareToWXTask(FragmentActivity context,boolean isSendMusic, int messageId, int id, String imageUrl, String musicUrl,String musicDataUrl , String title, String content) {
            super(context, messageId);
            this.id = id;
            this.imageUrl = imageUrl;
            this.musicUrl = musicUrl;
            this.musicDataUrl = musicDataUrl;
            this.title = title;
            this.content = content;
            sendMusic = isSendMusic;
        }

        @Override
        protected byte[] run() throws Exception {
            bitmap = SnsManager.getCoverBitmap(ShareDialogFragment.this.getActivity(), imageUrl);
            if (bitmap != null) {
                // Quality 100 is the highest JPEG setting. When the bitmap is null, bytes stays
                // null.
                bytes = BitmapUtils.generateBitstream(bitmap, Bitmap.CompressFormat.JPEG, 100);
            }
            return bytes;
        }

        @Override
        protected void onFinally() throws RuntimeException {
            super.onFinally();
            // The second shareToWX argument is false for a friend share and true for the timeline;
            // any other id sends nothing.
            if (id == R.id.share_to_wx) {
                snsManager.shareToWX(bytes, false, sendMusic, musicUrl, musicDataUrl,title, content);
            } else if (id == R.id.share_to_wx_timeline) {
                snsManager.shareToWX(bytes, true, sendMusic, musicUrl,musicDataUrl, title, content);
            }
            // The bitmap is no longer needed once the JPEG bytes exist, so recycling it here frees
            // its pixel memory.
            if (bitmap != null) {
                bitmap.recycle();
            }
            ShareDialogFragment.this.dismiss();
            if (shareContentType == 2) {
                // Song shares are also recorded against the user. Integer.parseInt throws
                // NumberFormatException when sid is null or not numeric.
                new ShareUtils().addSongToUserShareSongList(Integer.parseInt(shareData.sid), "", this.id==R.id.share_to_wx ?"wechat-friends":"wechat-timeline");
            }
        }
    }

}
