/*
 * Shows a bottom-panel dialog where the user picks a duration from a NumberPicker and gets the
 * result through two callbacks. The constructor sets the layout, and onCreate then wires the views
 * and plays the entrance animation. OK reports BUTTON_OK with the millisecond value from TIME at
 * the picker's index, and Cancel reports BUTTON_CANCEL with -1; neither button closes the dialog.
 * A touch above the panel or the Back key notifies OnDialogCanceled and then fades out through
 * dismissWithAnimation, whose end callback does the actual dismiss. The cancelTouched flag is
 * shared by the touch handler and that end callback.
 */
package com.talderex.radio.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.talderex.radio.R;

import java.lang.reflect.Field;

public class TimeSettingDialog extends Dialog implements View.OnClickListener {
    private String TAG = getClass().getName();
    private Context context;
    private RelativeLayout rlContainer, rlDown;
    private View viewUp;
    private Button btnOk, btnCancel;
    /**
     * Milliseconds in a minute; for example 90 * MINUTE = 5,400,000 ms.
     */
    public static final int MINUTE = 60 * 1000;
    /**
     * Indexed by the picker value, so label i in R.array.timing must describe TIME[i].
     */
    private final int TIME[] = {
            15 * MINUTE,
            30 * MINUTE,
            45 * MINUTE,
            60 * MINUTE,
            90 * MINUTE,
            120 * MINUTE
    };
    private NumberPicker npRedHeart;
    /**
     * Set on the first touch above the panel and cleared when the fade-out ends, so further touch
     * events during the fade neither notify the listener again nor restart the animation.
     */
    private boolean cancelTouched;

    /**
     * These are the codes passed to OnButtonClicked.clicked, and -1 goes out if onClick ever sees
     * another view id.
     */
    public static final int BUTTON_OK = 1;
    public static final int BUTTON_CANCEL = 0;

    public TimeSettingDialog(Context context) {
        super(context, R.style.TransDialog);
        this.context = context;
        // The layout is set in the constructor, so the findViewById calls in onCreate already find
        // its views.
        setContentView(R.layout.layout_dialog_time_setting);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iniComponent();
    }

    private void iniComponent() {
        rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);
        rlDown = (RelativeLayout) findViewById(R.id.rlDown);
        viewUp = findViewById(R.id.viewUp);
        btnOk = (Button) findViewById(R.id.btnOk);
        npRedHeart = (NumberPicker) findViewById(R.id.number_picker);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        // The first touch on the area above the panel counts as a cancel. The listener is notified
        // first, then the dialog fades out.
        viewUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both branches return false, so this listener never consumes the touch event.
                if (cancelTouched) {
                    return false;
                }
                cancelTouched = true;
                if (onDialogCanceled != null) {
                    onDialogCanceled.onCancel();
                }
                dismissWithAnimation();
                return false;
            }
        });

        // Back notifies and fades out only on key-up. Returning true for every key consumes them
        // all, so the dialog's default Back handling never runs.
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    if (onDialogCanceled != null) {
                        onDialogCanceled.onCancel();
                    }
                    dismissWithAnimation();
                }
                return true;
            }
        });

        initNumberPicker();
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // With cancel disabled, the framework never closes the dialog on its own, and the only
        // exits left are the animated ones above.
        setCancelable(false);

        // Runs from onCreate, so the slide-up and fade-in play when the dialog is first created.
        openAnimation();
    }

    private void openAnimation() {
        rlDown.startAnimation(AnimationUtils.loadAnimation(context,
                R.anim.activity_slide_up_in));
        // The container fades from transparent to opaque over 400 ms while the panel slides up,
        // and fillAfter keeps the final alpha.
        AlphaAnimation animateAlpha = new AlphaAnimation(0, 1);
        animateAlpha.setDuration(400);
        animateAlpha.setFillAfter(true);
        rlContainer.startAnimation(animateAlpha);
    }

    /**
     * The container fades out over 400 ms while the panel slides down. dismiss() is called only
     * from the fade's end callback, so the dialog stays up until the fade finishes.
     */
    public void dismissWithAnimation() {
        AlphaAnimation r = new AlphaAnimation(1, 0);
        r.setDuration(400);
        r.setFillAfter(true);
        r.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cleared before dismissing, so the next time the dialog is shown a touch above
                // the panel cancels again.
                cancelTouched = false;
                TimeSettingDialog.this.dismiss();
            }
        });
        rlContainer.startAnimation(r);
        rlDown.startAnimation(AnimationUtils.loadAnimation(context,
                R.anim.activity_slide_bottom_out));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both values stay -1 unless a button case sets them, and Cancel leaves timeStamp at -1.
        int buttonCode = -1;
        int timeStamp = -1;
        switch (id) {
            case R.id.btnOk:
                buttonCode = BUTTON_OK;
                // The value is an index in the range 0..labels-1 set by initNumberPicker; for
                // example, index 2 gives TIME[2] = 45 * MINUTE = 2,700,000 ms.
                int selectPostion = npRedHeart.getValue();
                timeStamp = TIME[selectPostion];
                break;
            case R.id.btnCancel:
                buttonCode = BUTTON_CANCEL;

                break;
        }
        // Nothing here closes the dialog, so closing it after a click is left to the listener.
        if (null != onButtonClicked) {
            onButtonClicked.clicked(buttonCode, timeStamp);
        }
    }

    private void initNumberPicker() {
        // The picker range is taken from the label count, so six labels give values 0..5, and
        // index 0 starts selected.
        String[] displayedValues = context.getResources().getStringArray(R.array.timing);
        npRedHeart.setMinValue(0);
        npRedHeart.setMaxValue(displayedValues.length - 1);
        npRedHeart.setDisplayedValues(displayedValues);
        npRedHeart.setValue(0);
        // 禁用滑动编辑
        npRedHeart.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The divider is colored green through the reflection helper below.
        setDividerColor(npRedHeart, getContext().getResources().getColor(R.color.green));
        npRedHeart.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            }
        });
    }

    // NumberPicker has no public setter for the divider, so the private drawable is replaced via reflection
    private void setDividerColor(NumberPicker picker, int color) {
        // Finds the divider field by name among the declared fields; if no field matches, the loop
        // ends and the picker is left unchanged.
        final Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    // Replaces the divider drawable with a solid ColorDrawable of the given color,
                    // then the loop stops.
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    // 无法找到自定义颜色
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    // ///////////////////////////
    //      监听
    // ///////////////////////////

    private OnButtonClicked onButtonClicked;
    private OnDialogCanceled onDialogCanceled;

    /**
     * time is in milliseconds for BUTTON_OK and -1 for BUTTON_CANCEL.
     */
    public interface OnButtonClicked {
        void clicked(int buttonCode, int time);
    }

    public void setOnButtonClicked(OnButtonClicked buttonClicked) {
        this.onButtonClicked = buttonClicked;
    }

    /**
     * Called from the touch-above and Back-key paths before the fade-out starts.
     */
    public interface OnDialogCanceled {
        void onCancel();
    }

    public void setOnDialogCanceledListener(OnDialogCanceled onDialogCanceled) {
        this.onDialogCanceled = onDialogCanceled;
    }

}
