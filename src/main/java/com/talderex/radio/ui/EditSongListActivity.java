/*
 * Hosts EditSongListFragment with the intent's extras as its arguments and relays activity
 * callbacks to one registered IPermissionsResult. Permission results go to it. A canceled activity
 * result goes to its onRequestCanceled. The tag screen's result is turned into SongListTagEntity
 * objects and passed to setTags when the receiver is an EditSongListPresenter.
 */
package com.talderex.radio.ui;

import android.content.Intent;
import android.os.Bundle;

import com.talderex.radio.R;
import com.talderex.radio.newview.interfaces.IPermissionsResult;
import com.talderex.radio.newview.model.SongListTag;
import com.talderex.radio.newview.model.SongListTagEntity;
import com.talderex.radio.newview.presenter.EditSongListPresenter;
import com.talderex.radio.ui.fragment.make.EditSongListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a song list or edits one (extras "isEdit", "jsonBean", "songIdList", handed to
 * EditSongListFragment). Permission results go to the presenter that registered for them, and so do the
 * tags chosen on the tag screen.
 */
public class EditSongListActivity extends BaseActivity {

    /**
     * The single receiver: setPermissionsResult replaces it, so only the last caller gets results,
     * and while it is null results are dropped.
     */
    private IPermissionsResult iPermissionsResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_song_list);
        if (savedInstanceState == null) {
            EditSongListFragment fragment = new EditSongListFragment();
            Bundle args = getIntent().getExtras();
            // Without extras the fragment still gets an empty Bundle, so its arguments are never
            // null.
            fragment.setArguments(args != null ? args : new Bundle());
            getSupportFragmentManager().beginTransaction().add(R.id.rlContainer, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (iPermissionsResult != null) {
            iPermissionsResult.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void setPermissionsResult(IPermissionsResult iPermissionsResult) {
        this.iPermissionsResult = iPermissionsResult;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cancel check comes first, so a canceled tag screen reaches onRequestCanceled and
        // never setTags. The tag branch needs request code COMPRESS_REQUEST_TAG_CODE and result
        // code 200 together.
        if (resultCode == RESULT_CANCELED && iPermissionsResult != null) {
            iPermissionsResult.onRequestCanceled(requestCode, resultCode);
        } else if (requestCode == EditSongListFragment.COMPRESS_REQUEST_TAG_CODE && resultCode == 200
                && iPermissionsResult instanceof EditSongListPresenter) {
            // the tag screen's choice, as the list's tags (id and name) that the list's request sends
            List<SongListTagEntity> tags = new ArrayList<>();
            // Each chosen tag is copied to an entity with the same id and name, in the same order.
            // An empty choice sets an empty list.
            for (SongListTag tag : (List<SongListTag>) data.getSerializableExtra(EditSongListFragment.SONGLIST_TAGS)) {
                SongListTagEntity entity = new SongListTagEntity();
                entity.id = tag.id;
                entity.name = tag.name;
                tags.add(entity);
            }
            ((EditSongListPresenter) iPermissionsResult).setTags(tags);
        }
    }
}
