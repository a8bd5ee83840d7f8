/*
 * Shows a full-screen guide dialog over a blurred snapshot of the hosting activity, in one of two
 * modes chosen by type: a login prompt when type is 1, or a channel prompt whose description is
 * formatted with the account's liked count for any other type. onCreate captures and blurs the
 * activity's decor view and wires clicks, then init fills the text, the image and the analytics
 * payload for the mode. onClick adds a click id to that same JsonObject, records a "push_click"
 * event and dismisses, first launching the login screen in login mode. The context must be an
 * Activity, and a FragmentActivity for the login path, because both casts are made on it.
 */
package com.talderex.radio.newview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.utils.BlurUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;
import com.google.gson.JsonObject;

public class GuideDialog extends Dialog implements View.OnClickListener {
    /**
     * Cast to Activity in onCreate and to FragmentActivity in onClick, so any other Context type
     * fails at those casts.
     */
    private Context context;
    private RelativeLayout rlContainer;
    private ImageView ivImg;
    private TextView tvConfirm;
    private TextView tvDesc;
    /**
     * Set only by the five-argument constructor and read only when launching login; with the
     * two-argument constructor it, isBind and bundle stay 0, false and null.
     */
    private int resultCode;
    private boolean isBind;
    /**
     * Analytics payload created in onCreate; init sets "type" and each click adds "clickid" before
     * the event is recorded, so onClick relies on onCreate having run.
     */
    private JsonObject jsonObject;
    private int type;
    private Bundle bundle;

    public GuideDialog(Context context, int type) {
        super(context, R.style.guideDialogStyle);
        this.type = type;
        this.context = context;
    }

    public GuideDialog(Context context, int guideDialogLogin, int resultCode, boolean isBind, Bundle bundle) {
        super(context, R.style.guideDialogStyle);
        this.type = guideDialogLogin;
        this.context = context;
        this.resultCode = resultCode;
        this.isBind = isBind;
        this.bundle = bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_dialog_view);
        rlContainer = findViewById(R.id.rl_container);
        ivImg = findViewById(R.id.iv_img);
        tvDesc = findViewById(R.id.tv_desc);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(this);
        Window dialogWindow = getWindow();
        // The transparent window background lets the blurred container fill the dialog instead of
        // the themed frame.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The decor view must already be laid out, because Bitmap.createBitmap throws for a zero
        // width or height.
        Bitmap viewBitmap = initBlurBitmap(((Activity) context).getWindow().getDecorView());
        Bitmap bitmap = BlurUtils.blur(context, viewBitmap, 24);
        // The snapshot is recycled here, and only the value returned by blur is used afterwards.
        viewBitmap.recycle();
        rlContainer.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        // A tap anywhere on the container counts as a close.
        rlContainer.setOnClickListener(this);
        jsonObject = new JsonObject();
        init();
    }

    private void init() {
        // Only the value 1 selects login mode; every other value falls through to the channel
        // prompt.
        if (type == 1) {
            tvConfirm.setText(context.getResources().getString(R.string.guide_dialog_login));
            tvDesc.setText(context.getResources().getString(R.string.guide_dialog_login_desc));
            ivImg.setImageResource(R.drawable.guide_login_img);
            jsonObject.addProperty("type", "登录");
        } else {
            // The liked count is read once at creation and substituted into the format string, so
            // later changes do not update an open dialog.
            int heartbeatNum = FMApp.getFMApp().getAccountManager().likedNum;
            tvConfirm.setText(context.getResources().getString(R.string.guide_dialog_channel));
            tvDesc.setText(context.getResources().getString(R.string.guide_dialog_channel_desc, heartbeatNum));
            ivImg.setImageResource(R.drawable.ic_empty_view_no_red_heart);
            jsonObject.addProperty("type", "解锁私人兆赫");
        }
    }

    private Bitmap initBlurBitmap(View view) {
        return getBitmap(view);
    }

    private Bitmap getBitmap(View view) {
        Canvas canvas = new Canvas();
        // Full-size ARGB_8888 copy at 4 bytes per pixel, e.g. a 1080x1920 view takes 1080*1920*4 =
        // 8,294,400 bytes before blurring.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        view.draw(canvas);
        canvas.save();
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_container:
                jsonObject.addProperty("clickid", "close");
                StaticsUtils.recordEvent(context, "push_click", jsonObject);
                dismiss();
                break;
            case R.id.tv_confirm:
                // In every mode except login, the confirm button behaves the same as a close.
                if (type == 1) {
                    jsonObject.addProperty("clickid", "登录");
                    StaticsUtils.recordEvent(context, "push_click", jsonObject);
                    // Login is started before dismissing, passing through the resultCode, isBind
                    // and bundle given to the constructor.
                    UIUtils.startLoginActivity((FragmentActivity) context, resultCode, isBind, bundle);
                    dismiss();
                } else {
                    jsonObject.addProperty("clickid", "close");
                    StaticsUtils.recordEvent(context, "push_click", jsonObject);
                    dismiss();
                }
                break;
        }
    }
}
