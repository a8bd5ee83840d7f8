/*
 * A bottom action-menu dialog built from a list of MENU_* ids. The constructor stores the ids and
 * makes the status bar transparent. onCreate binds the views, turns the ids into MenuCells, splits
 * them into at most two MenuDialogItem rows, wires the close paths and plays the open animation. A
 * click on a cell forwards its id to the listener from setOnMenuItemClicked; in the code shown,
 * the dialog does not close itself on a click. Tapping above the menu, pressing back and pressing
 * cancel all go through dismissWithAnimation, which dismisses after a 400ms fade.
 */
package com.talderex.radio.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talderex.radio.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MenuDialog extends Dialog {
    private TextView btnCancel;
    private OnMenuItemClicked onMenuItemClicked;
    private LinearLayout llMenuContainer;
    private View viewUp;
    private RelativeLayout rlContainer, rlDown;
    private Context context;
    private List<Integer> menuItemIds;
    /**
     * Built from menuItemIds in setMenuItems. It stays null when the id list is null or empty.
     */
    private List<MenuCell> menuCellList;
    private String TAG = getClass().getName();
    /**
     * These ids are both the constructor's input and the values handed to OnMenuItemClicked. No
     * constant uses 6.
     */
    public static final int MENU_RED_HEART_FAV = 0;  // 加红心
    public static final int MENU_RED_HEART_UNFAV = 1;  // 取消红心操作
    public static final int MENU_SHARE = 2;  // 分享
    public static final int MENU_DELETE = 3; // 删除
    public static final int MENU_OFFLINE = 4; // 离线
    public static final int MENU_REMOVE = 5; // 移除
    public static final int MENU_ARTIST_DETAIL = 7; // 艺人详情
    public static final int MENU_SINGLE_SONG_DETAIL = 8; // 单曲详情
    public static final int MENU_COLLECT = 9;
    public static final int MENU_UN_COLLECT = 10;
    public static final int MENU_ALBUM = 11; // 专辑
    public static final int MENU_LRC = 12; // 歌词
    public static final int MENU_TIMING = 13; // 定时
    public static final int MENU_ADD_TO_NEXT = 14; // 下一首播放
    public static final int MENU_ADD_TO_SONG_LIST = 15; // 添加到歌单
    public static final int MENU_OFFLINE_DELETE = 16; // 移除单曲离线

    /**
     * The id list is only read when onCreate runs, which happens on the first show.
     */
    public MenuDialog(Context context, List<Integer> menuItemIDs) {
        super(context, R.style.TransDialog);
        this.context = context;
        this.menuItemIds = menuItemIDs;
        setContentView(R.layout.menu_dialog);
        // The light status bar flag needs API 23. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required
        // for setStatusBarColor to take effect. LAYOUT_FULLSCREEN lets the dialog content draw
        // under the transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = this.getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(context, android.R.color.transparent));
                int flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                window.getDecorView().setSystemUiVisibility(flag);
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewUp = findViewById(R.id.viewUp);
        rlContainer = (RelativeLayout)findViewById(R.id.rlContainer);
        rlDown = (RelativeLayout)findViewById(R.id.rlDown);
        llMenuContainer = (LinearLayout)findViewById(R.id.llMenuContainer);
        btnCancel = (TextView)findViewById(R.id.btnCancel);

        // This must run after llMenuContainer is bound, because it adds the rows to that
        // container.
        setMenuItems(menuItemIds);
        // Any touch on the area above the menu starts the closing animation. Returning false lets
        // the event carry on to other handlers.
        viewUp.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                MenuDialog.this.dismissWithAnimation();
                return false;
            }
        });
        setOnKeyListener(new OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the event keeps the default back handling from closing the dialog
                // without the animation.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    MenuDialog.this.dismissWithAnimation();
                    return true;
                }
                return false;
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MenuDialog.this.dismissWithAnimation();
            }
        });
        // Turning off cancel stops the platform from closing the dialog without the fade, so the
        // three listeners above are the only ways it closes.
        setCancelable(false);
        openAnimation();
    }

    public void updateMenuItem(int favType) {
    }

    /**
     * With a null or empty list, no rows are added and the menu area stays empty.
     */
    private void setMenuItems(List<Integer> menuItemIDs) {
        if (menuItemIDs == null || menuItemIDs.isEmpty()) {
            return;
        }

        // Ids keep their input order and duplicates give duplicate cells. Ids with no case, such
        // as 6 or MENU_UN_COLLECT's neighbours outside the switch, are dropped without notice.
        menuCellList = new ArrayList();
        for (Iterator iterator = menuItemIDs.iterator(); iterator.hasNext();) {
            Integer menuItemId = (Integer) iterator.next();
            switch (menuItemId) {
                case MENU_RED_HEART_FAV:  // 加心
                    this.menuCellList.add(new MenuCell(MENU_RED_HEART_FAV,
                            R.string.programme_info_list_hidden_heart_add,
                            R.drawable.ic_red_heart_selector));
                    break;

                case MENU_RED_HEART_UNFAV:  // 取消加心
                    this.menuCellList.add(new MenuCell(MENU_RED_HEART_UNFAV,
                            R.string.programme_info_list_hidden_heart_cancel,
                            R.drawable.ic_red_heart_red_selector));
                    break;

                case MENU_COLLECT:
                    this.menuCellList.add(new MenuCell(MENU_COLLECT,
                            R.string.collect_channel,
                            R.drawable.action_collect_selector));
                    break;

                case MENU_UN_COLLECT:
                    this.menuCellList.add(new MenuCell(MENU_UN_COLLECT,
                            R.string.uncollect,
                            R.drawable.action_uncollect_selector));
                    break;

                case MENU_SHARE: // 分享
                    this.menuCellList.add(new MenuCell(MENU_SHARE,
                            R.string.programme_info_list_hidden_heart_share_this_song,
                            R.drawable.ic_list_song_share_selector));
                    break;

                case MENU_REMOVE:  // 移除
                    this.menuCellList.add(new MenuCell(MENU_REMOVE,
                            R.string.programme_info_list_hidden_heart_remove_this_song,
                            R.drawable.btn_remove_selector));
                    break;

                case MENU_DELETE: // 删除
                    this.menuCellList.add(new MenuCell(MENU_DELETE,
                            R.string.programme_info_list_hidden_heart_delete_this_song,
                            R.drawable.btn_delete_selector));
                    break;

                // This uses the same delete drawable as MENU_DELETE, but a different title.
                case MENU_OFFLINE_DELETE: // 删除
                    this.menuCellList.add(new MenuCell(MENU_OFFLINE_DELETE,
                            R.string.programme_info_list_hidden_heart_delete_offline_song,
                            R.drawable.btn_delete_selector));
                    break;

                case MENU_OFFLINE: // 离线
                    this.menuCellList.add(new MenuCell(MENU_OFFLINE,
                            R.string.programme_info_list_hidden_heart_offline_this_song,
                            R.drawable.ic_single_song_download_selector));
                    break;

                case MENU_ARTIST_DETAIL: // 艺人详情
                    this.menuCellList.add(new MenuCell(MENU_ARTIST_DETAIL,
                            R.string.programme_info_list_hidden_heart_artist,
                            R.drawable.ic_mine_artist));
                    break;

                case MENU_SINGLE_SONG_DETAIL: // 单曲详情
                    this.menuCellList.add(new MenuCell(MENU_SINGLE_SONG_DETAIL,
                            R.string.programme_info_list_hidden_heart_single_song,
                            R.drawable.btn_artist_selector));
                    break;

                case MENU_ALBUM: // 专辑
                    this.menuCellList.add(new MenuCell(MENU_ALBUM,
                            R.string.programme_info_list_hidden_heart_album,
                            R.drawable.ic_menu_album));
                    break;

                case MENU_LRC: // 歌词
                    this.menuCellList.add(new MenuCell(MENU_LRC,
                            R.string.programme_info_list_hidden_heart_lrc,
                            R.drawable.ic_lrc));
                    break;

                case MENU_TIMING: // 定时
                    this.menuCellList.add(new MenuCell(MENU_TIMING,
                            R.string.programme_info_list_hidden_heart_timing,
                            R.drawable.ic_timing));
                    break;

                case MENU_ADD_TO_NEXT: // 下一首播放
                    this.menuCellList.add(new MenuCell(MENU_ADD_TO_NEXT,
                            R.string.programme_info_list_hidden_heart_add_to_next,
                            R.drawable.icon_next_song));
                    break;

                case MENU_ADD_TO_SONG_LIST: // 添加到歌单
                    this.menuCellList.add(new MenuCell(MENU_ADD_TO_SONG_LIST,
                            R.string.programme_info_list_add_to_song_list,
                            R.drawable.ic_add_to_songlist));
                    break;
            }
        }

        // first row holds at most four items, the rest go into a second row
        MenuDialogItem item = new MenuDialogItem(context);
        // The first row gets a copy of up to four cells. If every id was dropped, this row is
        // still added, but with no cells. For example, 6 cells give rows of 4 and 2.
        item.setMenu(new ArrayList<MenuCell>(this.menuCellList.subList(0, (this.menuCellList.size() > 4) ? 4: this.menuCellList.size())));
        item.setOnMenuClickedListener(new MenuDialogItem.OnMenuClickedListener() {
            @Override
            public void onClicked(int id) {
                if (onMenuItemClicked != null) {
                    onMenuItemClicked.clicked(id);
                }
            }
        });
        llMenuContainer.addView(item);

        // Everything past the fourth cell goes into the second row; there is never a third. For
        // example, 10 cells give rows of 4 and 6.
        if (menuCellList.size() > 4) {
            MenuDialogItem item1 = new MenuDialogItem(context);
            item1.setMenu(this.menuCellList.subList(4, this.menuCellList.size()));
            item1.setOnMenuClickedListener(new MenuDialogItem.OnMenuClickedListener() {
                @Override
                public void onClicked(int id) {
                    if (onMenuItemClicked != null) {
                        onMenuItemClicked.clicked(id);
                    }
                }
            });
            llMenuContainer.addView(item1);
        }
    }


    /**
     * Receives the MENU_* id of the cell that was clicked.
     */
    public interface OnMenuItemClicked {
        public void clicked(int menuItemId);
    }

    /**
     * The panel slides up from the resource animation while the whole container fades in over
     * 400ms. fillAfter keeps the container at full opacity after the fade ends.
     */
    private void openAnimation() {
        rlDown.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_slide_up_in));
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        alphaAnimation.setDuration(400L);
        alphaAnimation.setFillAfter(true);
        rlContainer.startAnimation(alphaAnimation);
    }

    /**
     * dismiss runs only in onAnimationEnd, so the dialog stays on screen until the 400ms fade
     * finishes. fillAfter keeps the container transparent during that gap, so it does not flash
     * back in before the dialog closes. The panel's slide-out runs at the same time, and its
     * length comes from the animation resource.
     */
    public void dismissWithAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        alphaAnimation.setDuration(400L);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                MenuDialog.this.dismiss();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        rlContainer.startAnimation(alphaAnimation);
        rlDown.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_slide_bottom_out));
    }

    /**
     * The listener is read only when a cell is clicked, so it can be set before or after the
     * dialog is shown.
     */
    public void setOnMenuItemClicked(OnMenuItemClicked onMenuItemClicked) {
        this.onMenuItemClicked = onMenuItemClicked;
    }
}
