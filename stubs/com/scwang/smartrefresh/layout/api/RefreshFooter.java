// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshFooter): the view shown under
// the content while more is loading.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {
    /** The footer's view, added by the layout below its content. */
    View getView();

    /** Called when loading starts (true) and when it is finished (false); success tells how it ended. */
    void onLoadStateChanged(boolean loading, boolean success);
}
