// Stand-in for Universal Image Loader 1.8's com.nostra13.universalimageloader.core.assist.ImageLoadingListener, the
// older name of the served 1.9.5 core.listener.ImageLoadingListener (same four callbacks); ImageLoader takes it as is.
package com.nostra13.universalimageloader.core.assist;

public interface ImageLoadingListener extends com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
}
