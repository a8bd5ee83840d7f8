// Stand-in for jaaksi PickerView (org.jaaksi.pickerview.picker.BasePicker), which no reachable registry serves:
// a dialog with a top bar (cancel, title, confirm) above a row of wheels.
package org.jaaksi.pickerview.picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.jaaksi.pickerview.topbar.ITopBar;

public abstract class BasePicker {
    public static Rect sDefaultPaddingRect;
    public static int sDefaultPickerBackgroundColor = Color.WHITE;
    public static boolean sDefaultCanceledOnTouchOutside = true;

    protected final Context mContext;
    private final LinearLayout mRootLayout;
    protected final LinearLayout mPickerContainer;
    private Dialog mPickerDialog;

    protected BasePicker(Context context) {
        mContext = context;
        mRootLayout = new LinearLayout(context);
        mRootLayout.setOrientation(LinearLayout.VERTICAL);
        mRootLayout.setBackgroundColor(sDefaultPickerBackgroundColor);
        if (sDefaultPaddingRect != null) {
            mRootLayout.setPadding(sDefaultPaddingRect.left, sDefaultPaddingRect.top, sDefaultPaddingRect.right,
                    sDefaultPaddingRect.bottom);
        }
        DefaultTopBar topBar = new DefaultTopBar(context);
        topBar.getBtnCancel().setOnClickListener(v -> mPickerDialog.dismiss());
        topBar.getBtnConfirm().setOnClickListener(v -> {
            onConfirm();
            mPickerDialog.dismiss();
        });
        mRootLayout.addView(topBar.getTopBarView());
        mPickerContainer = new LinearLayout(context);
        mPickerContainer.setOrientation(LinearLayout.HORIZONTAL);
        mRootLayout.addView(mPickerContainer);

        mPickerDialog = new Dialog(context);
        mPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPickerDialog.setContentView(mRootLayout);
        mPickerDialog.setCanceledOnTouchOutside(sDefaultCanceledOnTouchOutside);
        Window window = mPickerDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    /** The confirm button of the default top bar was pressed. */
    protected abstract void onConfirm();

    public Dialog getPickerDialog() {
        return mPickerDialog;
    }

    public LinearLayout getRootLayout() {
        return mRootLayout;
    }

    public void show() {
        mPickerDialog.show();
    }

    private static class DefaultTopBar implements ITopBar {
        private final LinearLayout mBar;
        private final TextView mCancel;
        private final TextView mTitle;
        private final TextView mConfirm;

        DefaultTopBar(Context context) {
            mBar = new LinearLayout(context);
            mBar.setGravity(Gravity.CENTER_VERTICAL);
            mCancel = button(context, "取消");
            mTitle = button(context, "");
            mTitle.setGravity(Gravity.CENTER);
            mConfirm = button(context, "确定");
            mBar.addView(mCancel);
            mBar.addView(mTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            mBar.addView(mConfirm);
        }

        private static TextView button(Context context, String text) {
            TextView view = new TextView(context);
            view.setText(text);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            return view;
        }

        @Override
        public View getTopBarView() {
            return mBar;
        }

        @Override
        public View getBtnCancel() {
            return mCancel;
        }

        @Override
        public View getBtnConfirm() {
            return mConfirm;
        }

        @Override
        public TextView getTitleView() {
            return mTitle;
        }
    }
}
