// Stand-in for jaaksi PickerView (org.jaaksi.pickerview.widget.DefaultCenterDecoration): the defaults of the
// lines drawn above and below a wheel's selected item (width in dp, colour, margins in px).
package org.jaaksi.pickerview.widget;

import android.graphics.Color;
import android.graphics.Rect;

public class DefaultCenterDecoration {
    public static float sDefaultLineWidth = 1;
    public static int sDefaultLineColor = Color.LTGRAY;
    public static Rect sDefaultMarginRect;
}
