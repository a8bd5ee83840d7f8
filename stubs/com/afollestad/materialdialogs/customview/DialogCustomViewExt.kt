// Stand-in for Material Dialogs' "customview" module (com.afollestad.material-dialogs:customview), which
// Maven Central does not serve: puts a layout or a view into the dialog's content area through the
// served core module (the dialog's width stays as maxWidth sets it: dialogWrapContent changes nothing).
@file:JvmName("DialogCustomViewExtKt")

package com.afollestad.materialdialogs.customview

import android.view.View
import androidx.annotation.LayoutRes
import com.afollestad.materialdialogs.MaterialDialog

fun MaterialDialog.customView(
        @LayoutRes viewRes: Int? = null,
        view: View? = null,
        scrollable: Boolean = false,
        noVerticalPadding: Boolean = false,
        horizontalPadding: Boolean = false,
        dialogWrapContent: Boolean = false
): MaterialDialog {
    require(viewRes != null || view != null) { "customView: a layout or a view is needed" }
    this.view.contentLayout.addCustomView(viewRes, view, scrollable, noVerticalPadding, horizontalPadding)
    return this
}
