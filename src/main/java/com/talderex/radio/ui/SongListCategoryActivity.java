package com.talderex.radio.ui;

import com.talderex.radio.newview.activity.SongListTagActivity;

/**
 * The song list categories: the same screen as SongListTagActivity.
 */
public class SongListCategoryActivity extends SongListTagActivity {
}
