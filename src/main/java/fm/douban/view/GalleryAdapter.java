/*
 * Supplies a Gallery with a fixed array of ImageViews, one per drawable id. createImages has to
 * run after construction or SetImages, and before the gallery asks for views, because getItem and
 * getView return entries of mImages, which are null until then. It sizes every image to the given
 * layout params, optionally pads it, and makes the second image fully transparent.
 */
package fm.douban.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.talderex.radio.R;

public class GalleryAdapter extends BaseAdapter {

    /**
     * These paddings are static, so when createImages recomputes IMG_PADDING_SIDE the change
     * applies to every instance.
     */
    public static int IMG_PADDING = 40;
    public static int IMG_PADDING_SIDE = 20;
    private boolean isNeedPadding = true;

	int mGalleryItemBackground;
    private Context mContext;
    private Integer[] mImageIds;
    private ImageView[] mImages;

    private int imgWidth;
    private int imgHeight;

    public GalleryAdapter(Context c, boolean isNeedPadding) {
        mContext = c;
        mImageIds = new Integer[]{R.drawable.cover, R.drawable.cover};
        mImages = new ImageView[mImageIds.length];
        this.isNeedPadding = isNeedPadding;
    }

    public GalleryAdapter(Context c, Integer[] mImageIds, boolean isNeedPadding) {
        mContext = c;
        this.mImageIds = mImageIds;
        mImages = new ImageView[mImageIds.length];
        this.isNeedPadding = isNeedPadding;
    }

    /**
     * Replaces the ids and empties mImages; createImages has to run again before the gallery reads
     * items.
     */
    public void SetImages(Integer[] mImageIds){
        this.mImageIds = mImageIds;
        mImages = new ImageView[mImageIds.length];
    }

    public boolean createImages(ViewGroup.LayoutParams lp) {
        Log.d("GalleryAdapter", "width:" + lp.width + ";height:" + lp.height);
        imgWidth = lp.width;
        imgHeight = lp.height;
        // Side padding that leaves a 4:5 width-to-height image area below the top padding.
        // Example: 480x540 params give (480 - 500 * 4 / 5) / 2 = 40.
        IMG_PADDING_SIDE = (lp.width-(lp.height-IMG_PADDING)*4/5)/2;
        Log.d("GalleryAdapter", "img width:" + imgWidth + ";img height:" + imgHeight);
        int i = 0;
        for (int img : mImageIds) {
            ImageView iv = new ImageView(mContext);

			iv.setImageResource(img);

			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setLayoutParams(new Gallery.LayoutParams(imgWidth, imgHeight));
            if(isNeedPadding)
               iv.setPadding(IMG_PADDING_SIDE, IMG_PADDING, IMG_PADDING_SIDE,0);
            // The tag records the image's position in mImages.
            iv.setTag(i);

            mImages[i++] = iv;
        }

        mImages[1].setAlpha(0);

        return true;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    @Override
    public int getCount() {
        return mImageIds.length;
    }

    @Override
    public ImageView getItem(int position) {
        return mImages[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("getView", "position:" + position);
        return mImages[position];
    }

}
