/*
 * Shows a list dialog of share targets and starts the share the user picks. Target ids and labels
 * come from two resource arrays held as parallel lists; onCreateDialog fills them, updateItems
 * removes matching entries from both, and onClick maps a clicked row back to its id through the id
 * list. onResult then calls one of four routines: a plain system share, a share to the package in
 * DOUBAN_SHUO_PACKAGE_NAME, or WXShareUtils to a chat or to a timeline. The content fields come
 * from the constructor and setters, which must run before show, and they are written to the saved
 * state so a re-created dialog still shares the same content.
 */
package com.talderex.radio.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;

import com.talderex.radio.R;
import com.talderex.radio.util.BitmapUtils;
import com.talderex.radio.util.WXShareUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import priberix.log.NLog;

public class ShareDialogFragment extends DialogFragment implements
    DialogInterface.OnClickListener {
  private static final String TAG =
    ShareDialogFragment.class.getSimpleName();

  private static final String DOUBAN_SHUO_DOWNLOAD_URL =
    "http://www.talderex.com/mobile/update";

  private static final String WX_PACKAGE_NAME = "com.tencent.mm";
  private static final String DOUBAN_SHUO_PACKAGE_NAME = "com.talderex.shuo";

  // 缩略图尺寸
  private static final int THUMB_SIZE = 128;

  /**
   * Held directly so that show, onCreateDialog and the share routines can use it; after
   * re-creation onCreate takes it from getActivity.
   */
  private FragmentActivity mActivity;
  private String mUrl;            // net url
  private String mTitle;          // shared title
  private String mDescription;    // shared description text
  private String mImageUrl;       // cover image key in the disc cache
  private String mDoubanTail;     // tail text appended to the shared content
  private boolean mShareSong;     // sharing a song?

  /**
   * Must stay aligned with mItemStrings by index, since onClick uses the clicked row's position to
   * index this list.
   */
  private ArrayList<Integer> mItemIDs;      // 分享项的 id, 按索引排列
  private ArrayList<String> mItemStrings;   // 分享项的名称

  public ShareDialogFragment(
    FragmentActivity activity, String imagePath, String url,
    String title, String description) {
    mActivity = activity;
    mUrl = url;
    mTitle = title;
    mDescription = description;
    mImageUrl = imagePath;
  }

  /** The system re-creates a shown dialog with this; onCreate restores what was given before. */
  public ShareDialogFragment() {
  }

  public void setShareSong(boolean shareSong) {
    mShareSong = shareSong;
  }

  public void setDoubanTail(String tail) {
    mDoubanTail = tail;
  }

  /**
   * Does nothing when mActivity is null. Any fragment already under TAG is removed in the same
   * transaction that shows this one, so only one share dialog is attached.
   */
  public void show() {
    if (mActivity != null) {
      FragmentManager fm = mActivity.getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      Fragment prev = fm.findFragmentByTag(TAG);
      if (prev != null)
        ft.remove(prev);
      show(ft, TAG);
    }
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    // The bounds check lets only list rows through; dialog button callbacks pass negative which
    // values, and filtering could leave fewer ids than expected.
    if (mItemIDs != null && which >= 0 && which < mItemIDs.size()) {
      onResult(mItemIDs.get(which));
    }
    NLog.d(TAG, "click item :" + which);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      // An Activity can't be put in a Bundle, so the re-created fragment takes its host from
      // getActivity instead.
      mActivity = getActivity();
      mUrl = savedInstanceState.getString("url");
      mTitle = savedInstanceState.getString("title");
      mDescription = savedInstanceState.getString("description");
      mImageUrl = savedInstanceState.getString("image_url");
      mDoubanTail = savedInstanceState.getString("douban_tail");
      mShareSong = savedInstanceState.getBoolean("share_song");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("url", mUrl);
    outState.putString("title", mTitle);
    outState.putString("description", mDescription);
    outState.putString("image_url", mImageUrl);
    outState.putString("douban_tail", mDoubanTail);
    outState.putBoolean("share_song", mShareSong);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Builds with mActivity, so the constructor or onCreate must have set it before the dialog is
    // created.
    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

    // The lists are rebuilt from resources each time the dialog is created, so earlier filtering
    // does not carry over.
    getItemIDs(R.array.custom_share_ids);
    getItemStrings(R.array.custom_share);
    updateItems();

    if (mItemStrings != null) {
      // The empty array only gives toArray its type; toArray allocates a String[] of the right
      // size.
      String[] itemStr = {};
      builder.setItems(mItemStrings.toArray(itemStr), this);
    }

    Dialog dialog = builder.create();
    dialog.setTitle(mActivity.getString(R.string.share_title));
    return dialog;
  }

  private void getItemIDs(int resID) {
    mItemIDs = new ArrayList<Integer>();
    // recycle is called after reading, as TypedArray requires.
    final TypedArray ids = getActivity().getResources().obtainTypedArray(resID);
    if (ids != null) {
      for (int i = 0;  i < ids.length(); i ++) {
        // An entry that is not a resource reference gives 0 here.
        Integer id = ids.getResourceId(i, 0);
        mItemIDs.add(id);
      }
      ids.recycle();
    }
  }

  private void getItemStrings(int resID) {
    mItemStrings = new ArrayList<String>();
    final TypedArray params = getActivity().getResources().obtainTypedArray(resID);
    if (params != null) {
      for (int i = 0;  i < params.length(); i ++) {
        mItemStrings.add(params.getString(i));
      }
      params.recycle();
    }
  }

  /*
   * 移除未安装的
   */
  private void updateItems() {
    // 过滤微信分享, 若无微信rm
    Intent intent = generateShareIntent();
    // Lists activities that accept a text/plain ACTION_SEND with MATCH_DEFAULT_ONLY; the loop
    // stops at the first one from WX_PACKAGE_NAME.
    final List<ResolveInfo> packages =
      mActivity.getPackageManager().queryIntentActivities(intent,
          PackageManager.MATCH_DEFAULT_ONLY);
    boolean hasWeixin = false;
    for (ResolveInfo info :  packages) {
      NLog.d(TAG, "list packages " + info.activityInfo.packageName);
      if (info.activityInfo.packageName.equals(WX_PACKAGE_NAME)) {
        hasWeixin = true;
        break;
      }
    }
    if (!hasWeixin) {
      // Integer.valueOf makes this call remove(Object), which removes the matching id; a plain int
      // would call remove(int) and remove by index instead. The label is removed by value, so both
      // lists lose the same entry and stay aligned.
      mItemIDs.remove(Integer.valueOf(R.id.share_with_weixin));
      mItemStrings.remove(mActivity.getString(R.string.share_with_weixin));
    }

    // 过滤微信分享到朋友圈
    if (!WXShareUtils.isSupport(mActivity)) {
      // The timeline entry is filtered separately, with WXShareUtils.isSupport deciding instead of
      // the package query.
      mItemIDs.remove(Integer.valueOf(R.id.share_with_weixin_timeline));
      mItemStrings.remove(mActivity.getString(R.string.share_with_weixin_timeline));
    }
  }

  private Intent generateShareIntent() {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    return intent;
  }
  private void shareWithDefault() {
    Intent shareIntent = generateShareIntent();
    if (shareIntent != null && mActivity != null) {
      try {
        // EXTRA_TEXT is set only when a description exists; its text is description, URL and tail
        // joined by spaces.
        if (!TextUtils.isEmpty(mDescription)) {
          shareIntent.putExtra(Intent.EXTRA_TEXT, mDescription + " " + mUrl + " " + mDoubanTail);
        }
        // A failure to start the chooser is printed and ignored, and the dialog is already
        // dismissed by then.
        mActivity.startActivity(shareIntent);
      } catch (Exception ignore) {
        ignore.printStackTrace();
      }
    }
  }

  private boolean shareWithDoubanShuo() {
    boolean isSuccess = true;
    Intent shareIntent = generateShareIntent();
    if (shareIntent != null && mActivity != null) {
      try {
        // EXTRA_TEXT and rec_title both carry the description and tail joined by a space; rec_url
        // is added only for a non-empty URL.
        shareIntent.putExtra(Intent.EXTRA_TEXT, mDescription + " " + mDoubanTail);
        shareIntent.putExtra("rec_title", mDescription + " " + mDoubanTail);
        shareIntent.putExtra("rec_douban", true);
        if (!TextUtils.isEmpty(mUrl)) {
          shareIntent.putExtra("rec_url", mUrl);
        }
        // setPackage limits the intent to that one package, so if it is not installed
        // startActivity throws ActivityNotFoundException.
        shareIntent.setPackage(DOUBAN_SHUO_PACKAGE_NAME);
        mActivity.startActivity(shareIntent);

      } catch (ActivityNotFoundException ane) {
        // Shuo not installed
        NLog.e(TAG, "share with douban shuo failed " + ane);
        // Offers to open DOUBAN_SHUO_DOWNLOAD_URL with ACTION_VIEW; a failure to open it is
        // printed and ignored.
        new AlertDialog.Builder(mActivity)
        .setTitle(R.string.app_name)
        .setMessage(R.string.not_install_douban_shuo)
        .setPositiveButton(R.string.do_install,
            new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            try {
              Intent intent = new Intent(Intent.ACTION_VIEW);
              intent.setData(Uri.parse(DOUBAN_SHUO_DOWNLOAD_URL));
              mActivity.startActivity(intent);
            } catch (Exception ignore) {
              ignore.printStackTrace();
            }
          }
        })
        .setNegativeButton(R.string.cancel_install, null)
        .show();
        isSuccess = false;

      } catch(Exception ignore) {
        // Any other failure also returns false, but without a message.
        isSuccess = false;
      }
    } else {
      isSuccess = false;
    }
    return isSuccess;
  }

  private boolean shareWithWX(boolean toFriendCircle) {
    boolean isSuccess = false;
    if (mActivity != null) {
      Bitmap cover = null;
      // The thumbnail is taken from the image loader's disc cache, with mImageUrl as the key, and
      // scaled to a THUMB_SIZE square.
      if (!TextUtils.isEmpty(mImageUrl)) {
        File coverFlie = ImageLoader.getInstance().getDiscCache().get(mImageUrl);
        if (coverFlie != null && coverFlie.exists()) {
          cover = BitmapUtils.scaleSquareImage(coverFlie.getAbsolutePath(), THUMB_SIZE);
        }
      }
      // Falls back to the launcher icon when there is no cache key, no cached file, or the scaling
      // returned null.
      if (cover == null) {
        // 使用应用自身的图标
        cover = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_launcher);
      }

      // A song share uses the description as the title; any other share uses mTitle. Both send the
      // description and tail as the description.
      if (mShareSong) {
        isSuccess = WXShareUtils.sendWebPage(mActivity, cover, mUrl, mDescription + " " + mDoubanTail,
            mDescription + " " + mDoubanTail, toFriendCircle);

      } else {
        isSuccess = WXShareUtils.sendWebPage(mActivity, cover, mUrl, mTitle + " " + mDoubanTail,
            mDescription + " " + mDoubanTail, toFriendCircle);
      }
      // The bitmap is recycled right after the send, so sendWebPage must have finished with it by
      // the time it returns.
      if (cover != null) {
        cover.recycle();
      }
    }
    return isSuccess;
  }

  /**
   * Maps a share id from R.id to its routine; any other value reaches the default branch, and the
   * routines' return values are not used here.
   */
  protected void onResult(int which) {
    switch (which) {

      case R.id.share_with_default: { // share with default
        NLog.d(TAG, "share with default");
        shareWithDefault();
        break;
      }

      case R.id.share_with_douban_shuo: { // share with douban shuo
        NLog.d(TAG, "share with douban shuo");
        shareWithDoubanShuo();

        break;
      }

      case R.id.share_with_weixin: { // share with weixin
        NLog.d(TAG, "share with weixin");
        shareWithWX(false);

        break;
      }

      case R.id.share_with_weixin_timeline: { // share with weixin time line
        NLog.d(TAG, "share with weixin time line");
        shareWithWX(true);

        break;
      }

      default:
        break;
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Android resource ids are never 0, so no case matches Activity.RESULT_CANCELED and a cancel
    // shares nothing.
    onResult(Activity.RESULT_CANCELED);
  }
}
