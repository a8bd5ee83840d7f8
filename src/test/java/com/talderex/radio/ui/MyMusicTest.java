package com.talderex.radio.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.BoxingMediaLoader;
import com.bilibili.boxing.loader.IBoxingCallback;
import com.google.gson.Gson;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.talderex.radio.FMApp;
import com.talderex.radio.Jobs;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.ProgrammeCreations;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.album.AlbumItem;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.newview.activity.EditSongListTagActivity;
import com.talderex.radio.newview.fragment.MyFavAlbumFragment;
import com.talderex.radio.newview.interfaces.ServiceConnectedListener;
import com.talderex.radio.newview.utils.PermissionUtils;
import com.talderex.radio.newview.view.adapter.MyFavAlbumAdapter;
import com.talderex.radio.ui.fragment.collect.CollectProgrammeFragment;
import com.talderex.radio.ui.fragment.local.LocalSongsFragment;
import com.talderex.radio.ui.fragment.make.EditSongListFragment;
import com.talderex.radio.ui.programme.AddSongsToSongListActivity;
import com.talderex.radio.ui.programme.ProgrammeInfoActivity;
import com.talderex.radio.ui.setting.LoginActivity;
import com.talderex.radio.utils.AccountUtils;
import com.talderex.radio.utils.BoxingCameraHelper;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.UIUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The user's own pages: the play history lists and counts the songs played, the favourites what the user collected (an
 * uncollected album leaves the list, the one pressed even when an earlier uncollect answers meanwhile), the
 * followed artists each artist, the banned songs all but an unbanned one (with no network, its text and no error); the Me tab's red-heart card opens the
 * red-heart list, its song lists' cards lie in the window together and open their lists, its entries are named and
 * open their pages (signed out, their login prompt's button opens the sign-in); a new song list keeps its chosen tags,
 * shown as chips above the tag rows, and its picked cover whole (or the photo taken while its editor was re-created), and its empty page offers to add songs below its
 * header, whose title and menu answer a touch, and offers them again, drawn, once its songs are removed;
 * the messages are the user's; the play-history picker of a user who played nothing says so; a picked picture's raw
 * preview, scaled to its bounds, loads; the local songs page offers its rescan again once its scan ends; the collected song lists' page lists and
 * counts them.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MyMusicTest {

    private FMApp app;
    private FragmentActivity host;

    @Before
    public void start() throws Exception {
        app = Jobs.start();
        Jobs.signIn(app, "fan");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void stop() {
        Jobs.stop();
    }

    @Test
    public void historyListsThePlayedSong() throws Exception {
        // the player reports the end of a song with the next playlist request
        app.getFmApi().getPlaylist("e", "1003", 0, 8, 128, 128, "", "", "");
        UIUtils.startMyHistoryActivity(host, false);
        Activity page = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(page).contains("Quiet Sky | Ada Reed"));
        assertTrue(Jobs.shown(page).contains("已听 1 首歌曲"));
    }

    @Test
    public void historyReloadedBySignInListsEachSongOnce() throws Exception {
        app.getFmApi().getPlaylist("e", "1003", 0, 8, 128, 128, "", "", "");
        UIUtils.startMyHistoryActivity(host, false);
        Activity page = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(page).contains("已听 1 首歌曲"));
        // another song played, then a sign-in, as the login screen announces it, reloads the list
        app.getFmApi().getPlaylist("e", "1000", 0, 8, 128, 128, "", "", "");
        AccountUtils.broadLogin(app);
        Jobs.waitUntil(() -> Jobs.shown(page).contains("已听 2 首歌曲"));
        String shown = Jobs.shown(page);
        assertEquals(shown, shown.indexOf("Quiet Sky"), shown.lastIndexOf("Quiet Sky"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void historyPickerWithNoHistorySaysSo() throws Exception {
        // a song list's add-songs screen; its play-history source, touched where it lies, opens the picker
        UIUtils.startAddSongToSongList(host, "1", new ArrayList<>());
        Activity add = Jobs.open(host);
        Jobs.touch(add, add.findViewById(R.id.shadow_my_history_view));
        Activity pick = Jobs.open(add);
        // nothing played yet: the picker says there is no song to pick
        Jobs.waitUntil(() -> Jobs.shown(pick).contains(pick.getString(R.string.empty_view_not_select_song)));
    }

    @Test
    public void messagesListTheUsersMessage() throws Exception {
        UIUtils.startMessageActivity(host);
        Activity page = Jobs.open(host);
        // a row for the message (the adapter draws every message with the same sample texts)
        Jobs.waitUntil(() -> Jobs.shown(page).contains("杰伦的最新歌单"));
    }

    @Test
    public void favouritesListTheCollectedAlbumAndSongList() throws Exception {
        app.getFmApi().collectAlbum("2001");
        app.getFmApi().collectProgramme("1");
        UIUtils.startMyFavActivity(host, 0, false);
        Activity page = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(page).contains("Favourite albums | Paper Sessions | Ada Reed"));
        Jobs.waitUntil(() -> Jobs.shown(page).contains("Favourite song lists | 1 song lists | Rainy Day"));
    }

    @Test
    public void uncollectedAlbumBelowTheFirstLeavesTheList() throws Exception {
        app.getFmApi().collectAlbum("2000");
        app.getFmApi().collectAlbum("2001");
        app.getFmApi().collectAlbum("2002");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MyFavAlbumFragment.newInstance(false)).commitNow();
        RecyclerView rows = host.findViewById(R.id.rv_fav_album);
        Jobs.waitUntil(() -> Jobs.shown(host).contains("Golden Stories"));
        rows.getChildAt(1).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the rows below it move up, drawn at their new places
        Jobs.waitUntil(() -> !Jobs.shown(host).contains("Paper Sessions"));
        assertTrue(Jobs.shown(host).contains("Quiet Stories | Ada Reed | 2010 | Golden Stories"));
    }

    @Test
    public void albumUncollectConfirmedAfterAnEarlierOneAnsweredTakesThePressedAlbum() throws Exception {
        app.getFmApi().collectAlbum("2000");
        app.getFmApi().collectAlbum("2001");
        app.getFmApi().collectAlbum("2002");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MyFavAlbumFragment.newInstance(false)).commitNow();
        RecyclerView rows = host.findViewById(R.id.rv_fav_album);
        Jobs.waitUntil(() -> Jobs.shown(host).contains("Golden Stories"));
        List<AlbumItem> shown = ((MyFavAlbumAdapter) rows.getAdapter()).getData();
        // the first album's uncollect is confirmed, and the second is pressed before the first answers
        rows.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rows.getChildAt(1).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        // the first answers while the second's question is open; then the second is confirmed
        Jobs.waitUntil(() -> shown.size() == 2);
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.waitUntil(() -> shown.size() == 1);
        // the third album is the one left, on the page and on the server
        assertEquals("2002", shown.get(0).id);
        assertEquals("2002", app.getFmApi().getCollectAlbums(0, 30).albums.get(0).id);
    }

    @Test
    public void followedArtistsAreListed() throws Exception {
        app.getFmApi().setLikeArtist("a0");
        app.getFmApi().setLikeArtist("a1");
        UIUtils.startMyLoveArtistActivity(host, false);
        Activity page = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(page).contains("Ada Reed | Bo Lin"));
    }

    @Test
    public void bannedSongsWithNoNetworkSayOnlyThat() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UIUtils.startMyBanSongsActivity(host, false);
        Activity page = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(page).contains(page.getString(R.string.error_no_net)));
        // nothing came back: no error is reported beside the no-network text
        assertFalse(ShadowToast.showedToast(page.getString(R.string.error_unknown)));
    }

    @Test
    public void unbannedSongLeavesTheList() throws Exception {
        app.getFmApi().getPlaylist("b", "1001", 0, 0, 128, 128, "", "", "");
        app.getFmApi().getPlaylist("b", "1002", 0, 0, 128, 128, "", "", "");
        UIUtils.startMyBanSongsActivity(host, false);
        Activity page = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(page).contains("River Road | Ada Reed | Delete | Neon Heart"));
        ArrayList<View> dels = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(dels, "Delete", View.FIND_VIEWS_WITH_TEXT);
        dels.get(0).performClick();
        Jobs.waitUntil(() -> !Jobs.shown(page).contains("River Road"));
        assertEquals(1, app.getFmApi().getBanSongs(0, 30, 128).total);
    }

    @Test
    public void secondUnbanBeforeTheFirstAnswersLeavesBothSongsOut() throws Exception {
        app.getFmApi().getPlaylist("b", "1001", 0, 0, 128, 128, "", "", "");
        app.getFmApi().getPlaylist("b", "1002", 0, 0, 128, 128, "", "", "");
        UIUtils.startMyBanSongsActivity(host, false);
        Activity page = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(page).contains("River Road | Ada Reed | Delete | Neon Heart"));
        ArrayList<View> dels = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(dels, "Delete", View.FIND_VIEWS_WITH_TEXT);
        dels.get(0).performClick();
        dels.get(1).performClick();
        Jobs.waitUntil(() -> !Jobs.shown(page).contains("River Road") && !Jobs.shown(page).contains("Neon Heart"));
        assertEquals(0, app.getFmApi().getBanSongs(0, 30, 128).total);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void songListCardsOpenTheirLists() throws Exception {
        for (String name : new String[] {"Morning", "Evening"}) {
            ProgrammeCreations.ProgrammeCreation creation = new ProgrammeCreations.ProgrammeCreation();
            creation.title = name;
            creation.cover = "";
            app.getFmApi().makeSongList(creation);
        }
        UIUtils.startMeActivity(host, true);
        Activity me = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(me).contains("My song lists | Red-heart songs"));
        ArrayList<View> title = new ArrayList<>();
        me.getWindow().getDecorView().findViewsWithText(title, "Red-heart songs", View.FIND_VIEWS_WITH_TEXT);
        Jobs.tap(me, title.get(0));
        assertEquals(RedHeartActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        // laid out at the window's size, both lists' rows lie in the window; a name, touched where it lies, opens its list
        me.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ArrayList<View> names = new ArrayList<>();
        for (String name : new String[] {"Morning", "Evening"}) {
            me.getWindow().getDecorView().findViewsWithText(names, name, View.FIND_VIEWS_WITH_TEXT);
        }
        assertEquals(2, names.size());
        for (View name : names) {
            int[] at = new int[2];
            name.getLocationInWindow(at);
            assertTrue(at[1] + name.getHeight() <= 1920);
        }
        Jobs.tap(me, names.get(1));
        assertEquals(ProgrammeInfoActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void meEntryOpensItsPage() throws Exception {
        UIUtils.startMeActivity(host, true);
        Activity me = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(me).contains("My favourites | Downloads | Play history | Settings"));
        Jobs.tap(me, me.findViewById(R.id.ll_history));
        assertEquals(MyHistoryActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        // signed out, it shows the login prompt, laid out at the window's size; its button, touched where it lies, opens the sign-in
        app.getAccountManager().clearAccount();
        me.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Jobs.touch(me, me.findViewById(R.id.ll_history));
        Dialog prompt = ShadowDialog.getLatestDialog();
        Jobs.touch(prompt.getWindow(), prompt.findViewById(R.id.tv_confirm));
        assertEquals(LoginActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void newSongListTakesTheChosenTags() throws Exception {
        UIUtils.startMakeProgrammertActivity(host);
        Activity editor = Jobs.open(host);
        ((EditText) editor.findViewById(R.id.et_title)).setText("Late Songs");
        editor.findViewById(R.id.ll_tag).performClick();
        Activity tags = Jobs.open(editor);
        // the tag chips side by side, nothing between them
        Jobs.waitUntil(() -> Jobs.shown(tags).contains("Rock | Jazz | Folk | Electronic"));
        ArrayList<View> jazz = new ArrayList<>();
        tags.getWindow().getDecorView().findViewsWithText(jazz, "Jazz", View.FIND_VIEWS_WITH_TEXT);
        ((View) jazz.get(0).getParent()).performClick();
        // the picked tag's chip above the tag rows, nothing else in the header
        assertTrue(Jobs.shown(tags).contains("OK | Jazz | Rock | Jazz | Folk | Electronic"));
        tags.findViewById(R.id.tv_cancel).performClick();
        shadowOf(editor).receiveResult(new Intent(editor, EditSongListTagActivity.class),
                shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        // the picker hands back a 300x200 picture for the cover
        File picture = new File(app.getCacheDir(), "cover.png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        ((FragmentActivity) editor).getSupportFragmentManager().findFragmentById(R.id.rlContainer).onActivityResult(
                EditSongListFragment.COMPRESS_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(Boxing.EXTRA_RESULT, new ArrayList<BaseMedia>(List.of(new ImageMedia(picture)))));
        editor.findViewById(R.id.tvRight).performClick();
        Jobs.waitUntil(() -> editor.isFinishing());
        ProgrammeCreations.ProgrammeCreation made = app.getFmApi().getCreations(0, 10).songlists.get(0);
        assertEquals("Late Songs", made.title);
        assertEquals("Jazz", made.tags.get(0).name);
        // the cover is kept as cropped: the whole picture
        BufferedImage cover = ImageIO.read(new URL(made.cover));
        assertEquals("300x200", cover.getWidth() + "x" + cover.getHeight());
        // the new list's page, empty, offers "Add songs" once; touched where it lies, it opens the song picker
        SimpleProgramme list = new SimpleProgramme();
        list.id = made.id;
        UIUtils.startProgrammeInfo(host, true, false, MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME, list, -1);
        Activity page = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(page).contains("Add songs"));
        assertEquals(1, Jobs.shown(page).split("Add songs", -1).length - 1);
        page.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Jobs.touch(page, page.findViewById(R.id.tvActionNew));
        assertEquals(AddSongsToSongListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // the empty view lies below the header: the title, touched where it lies, shows the list's words; the bar's more
        // button opens the list's menu
        Jobs.touch(page, page.findViewById(R.id.tv_programme_title));
        assertEquals("Late Songs", Jobs.texts(shadowOf(app).getLatestPopupWindow().getContentView()));
        Jobs.touch(page, page.findViewById(R.id.tvShare));
        assertEquals("Add songs | Edit song list | Delete song list | 取消", Jobs.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    @Test
    public void photoTakenWhileTheEditorIsRecreatedBecomesTheCover() throws Exception {
        shadowOf(app).grantPermissions(PermissionUtils.cameraPermissions);
        // the photo's media store entry is only recorded: Robolectric's fake store refuses entries named by their path
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        ActivityController<EditSongListActivity> editor = Robolectric.buildActivity(EditSongListActivity.class,
                new Intent(app, EditSongListActivity.class).putExtra("isEdit", false)).setup();
        ((EditText) editor.get().findViewById(R.id.et_title)).setText("Camera Songs");
        editor.get().findViewById(R.id.img_cover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> take = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(take,
                app.getString(R.string.take_photo), View.FIND_VIEWS_WITH_TEXT);
        Jobs.touch(ShadowDialog.getLatestDialog().getWindow(), take.get(0));
        // the camera app writes a 300x200 photo while the low-memory device re-creates the editor behind it
        Uri photo = shadowOf(editor.get()).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(photo)) {
            ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        editor.recreate();
        editor.get().getSupportFragmentManager().findFragmentById(R.id.rlContainer).onActivityResult(
                BoxingCameraHelper.REQ_CODE_CAMERA, Activity.RESULT_OK, null);
        editor.get().findViewById(R.id.tvRight).performClick();
        Jobs.waitUntil(() -> editor.get().isFinishing());
        BufferedImage cover = ImageIO.read(new URL(app.getFmApi().getCreations(0, 10).songlists.get(0).cover));
        assertEquals("300x200", cover.getWidth() + "x" + cover.getHeight());
    }

    @Test
    public void pickedPictureRawPreviewLoads() throws Exception {
        // the picker's raw preview of a 300x200 picture in 150x150 bounds, scaled to a new bitmap
        File picture = new File(app.getCacheDir(), "raw.png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        ImageView preview = new ImageView(host);
        preview.setLayoutParams(new ViewGroup.LayoutParams(150, 150));
        String[] result = new String[1];
        BoxingMediaLoader.getInstance().getLoader().displayRaw(preview, Uri.fromFile(picture), 150, 150,
                new IBoxingCallback() {
                    @Override
                    public void onSuccess() {
                        result[0] = "shown";
                    }

                    @Override
                    public void onFail(Throwable t) {
                        result[0] = "failed";
                    }
                });
        Jobs.waitUntil(() -> result[0] != null);
        assertEquals("shown", result[0]);
    }

    @Test
    public void editedPrivateSongListStaysPrivate() throws Exception {
        ProgrammeCreations.ProgrammeCreation creation = new ProgrammeCreations.ProgrammeCreation();
        creation.title = "Night";
        creation.cover = "";
        creation.isPublic = false;
        SimpleProgramme list = new SimpleProgramme(app.getFmApi().makeSongList(creation));
        // as the song list's menu opens the editor; the title is changed, the visibility is left as it is
        UIUtils.startMakeProgrammertActivity(host, true, new Gson().toJson(list));
        Activity editor = Jobs.open(host);
        ((EditText) editor.findViewById(R.id.et_title)).setText("Night Songs");
        editor.findViewById(R.id.tvRight).performClick();
        Jobs.waitUntil(() -> editor.isFinishing());
        ProgrammeCreations.ProgrammeCreation saved = app.getFmApi().getCreations(0, 10).songlists.get(0);
        assertEquals("Night Songs", saved.title);
        assertFalse(saved.isPublic);
    }

    @Test
    public void emptiedSongListOffersAddSongsAgain() throws Exception {
        ProgrammeCreations.ProgrammeCreation creation = new ProgrammeCreations.ProgrammeCreation();
        creation.title = "Dawn";
        creation.cover = "";
        SimpleProgramme list = new SimpleProgramme();
        list.id = app.getFmApi().makeSongList(creation).id;
        String id = String.valueOf(list.id);
        UIUtils.startProgrammeInfo(host, true, false, MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME, list, -1);
        Activity page = Jobs.open(host);
        Jobs.waitUntil(() -> Jobs.shown(page).contains("Add songs"));
        // a song is added, as the song picker adds it, and removed again, as the batch screen removes it
        app.getFmApi().batchAddSong(id, "1000");
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_ADD_SONGS_TO_LIST, new Bundle()));
        Jobs.waitUntil(() -> Jobs.shown(page).contains("Morning Light"));
        app.getFmApi().batchDeleteSong(id, "1000");
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_DELETE_SONGS_FROM_LIST, new Bundle()));
        Jobs.waitUntil(() -> !Jobs.shown(page).contains("Morning Light") && Jobs.shown(page).contains("Add songs"));
        // the window draws the page with its empty view back
        page.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
    }

    /**
     * A page host as the play screens are, taking their fragments' registrations, whose menu holds the rescan
     * item that the local songs page enables and disables.
     */
    public static class PlayHost extends FragmentActivity implements PlayActivityListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // with an action bar, whose items are prepared only when the menu is invalidated
            setTheme(android.R.style.Theme_Material_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onUpdateFragmentPageIndex(int index) {
        }

        @Override
        public void setConnectedListener(ServiceConnectedListener listener) {
        }

        @Override
        public void onRestartService() {
        }

        @Override
        public void onAdd(PlayFragmentInterface listener) {
        }

        @Override
        public void onRemove(PlayFragmentInterface listener) {
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            menu.add(0, R.id.ic_menu_rescan, 0, "Rescan");
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Test
    public void collectedSongListsPageListsAndCountsThem() throws Exception {
        app.getFmApi().collectProgramme("1");
        FragmentActivity page = Robolectric.buildActivity(PlayHost.class).setup().get();
        page.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CollectProgrammeFragment.newInstance(true, null, false, false)).commitNow();
        // the collection's row and its count above the list
        Jobs.waitUntil(() -> Jobs.shown(page).contains("Rainy Day") && Jobs.shown(page).contains("1 song lists"));
    }

    @Test
    public void localSongsRescanIsOfferedOnceTheScanEnds() throws Exception {
        FragmentActivity page = Robolectric.buildActivity(PlayHost.class).setup().get();
        page.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, LocalSongsFragment.newInstance()).commitNow();
        // the phone holds no music, so the scan ends at once
        Jobs.waitUntil(() -> Jobs.shown(page).contains(page.getString(R.string.empty_local_song)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page).getOptionsMenu().findItem(R.id.ic_menu_rescan).isEnabled());
    }
}
