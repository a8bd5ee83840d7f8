// Stand-in for BGABanner (cn.bingoogolapple.bgabanner.BGALocalImageSize), which no reachable registry serves:
// the size a banner decodes its local images at (at most max, at least min, in pixels).
package cn.bingoogolapple.bgabanner;

public class BGALocalImageSize {
    private final int mMaxWidth;
    private final int mMaxHeight;
    private final float mMinWidth;
    private final float mMinHeight;

    public BGALocalImageSize(int maxWidth, int maxHeight, float minWidth, float minHeight) {
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mMinWidth = minWidth;
        mMinHeight = minHeight;
    }

    /** The power-of-two sample size that keeps the image at or over the minimum and as near the maximum as it can. */
    int sampleSize(int width, int height) {
        int sample = 1;
        while (width / (sample * 2) >= mMinWidth && height / (sample * 2) >= mMinHeight
                && (width / sample > mMaxWidth || height / sample > mMaxHeight)) {
            sample *= 2;
        }
        return sample;
    }
}
