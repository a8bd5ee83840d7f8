/*
 * Shows a dialog where the user picks how many red-heart songs to take offline at random. The
 * caller first fills the parallel count and countString lists with setDegreeBySongCount, can set
 * the OK state and the listener, and then shows the dialog. onCreate binds the views, and
 * initNumberPicker loads those lists into the picker. offlineSongCount tracks the picked count,
 * and both buttons report it to OnButtonClicked before the animated close. Opening and closing
 * animate two layers together: the container fades while the lower panel slides.
 */
package com.talderex.radio.ui.fragment.main.redheart;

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
import com.talderex.radio.newview.view.HeightenPicker;
import com.talderex.radio.utils.StaticsUtils;

import java.util.ArrayList;
import java.util.List;

public class RandomRedHeartDialog extends Dialog {

    public static final int BUTTON_CANCEL = 0;
    public static final int BUTTON_OK = 1;
    private String TAG = getClass().getName();
    private RelativeLayout rlContainer;
    private RelativeLayout rlDown;
    private View viewUp;
    private Button btnOk;
    private Button btnCancel;
    private Context context;
    private HeightenPicker npRedHeart;
    private OnButtonClicked onButtonClicked;
    /**
     * Read only in onCreate, so setOkButtonEnable must be called before the dialog is first shown
     * to take effect.
     */
    private boolean enableOkButton = true;

    /**
     * Parallel lists: count holds the song number for each picker row, and countString holds that
     * row's label at the same index.
     */
    private List<Integer> count;
    private List<String> countString;
    /**
     * Count for the current picker row; it stays -1 until initNumberPicker sets it from the first
     * row.
     */
    private int offlineSongCount = -1;


    public RandomRedHeartDialog(Context context) {
        super(context, R.style.TransDialog);
        this.context = context;
        count = new ArrayList<>();
        countString = new ArrayList<>();
        setContentView(R.layout.random_red_heart_dialog);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewUp = findViewById(R.id.viewUp);
        rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);
        rlDown = (RelativeLayout) findViewById(R.id.rlDown);

        // Any touch on the upper area starts the animated close; returning false leaves the event
        // unconsumed.
        viewUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissWithAnimation();
                return false;
            }
        });

        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A back key release closes the dialog with animation. All key events return true,
                // so none reach the default dialog handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent
                        .ACTION_UP) {
                    dismissWithAnimation();
                    return true;
                }
                return true;
            }
        });

        btnOk = (Button) findViewById(R.id.btnOk);
        npRedHeart = (HeightenPicker) findViewById(R.id.number_picker);

        // Needs the lists filled beforehand: if count is empty, count.get(0) inside
        // initNumberPicker throws.
        initNumberPicker();

        btnOk.setEnabled(enableOkButton);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker value is a row index into count, not a song count. offlineSongCount
                // already holds count.get of that row, kept current by the change listener.
                int degree = npRedHeart.getValue();
                if (onButtonClicked != null) {
                    // The listener runs before the analytics event and the close animation, and
                    // the dialog dismisses itself either way.
                    onButtonClicked.clicked(BUTTON_OK, offlineSongCount);
                }

                StaticsUtils.recordEvent(getOwnerActivity(), "modify_offline_heart_count",
                        String.valueOf(count.get(degree)));
                dismissWithAnimation();
            }
        });

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClicked != null) {
                    onButtonClicked.clicked(BUTTON_CANCEL, offlineSongCount);
                }
                dismissWithAnimation();
            }
        });

        // Non-cancelable, so the platform's back and outside-touch cancel cannot skip the closing
        // animation.
        setCancelable(false);

        openAnimation();

    }

    public void setOkButtonEnable(boolean enable) {
        this.enableOkButton = enable;
    }

    /**
     * Appends picker rows in steps of ten, plus a final row for the whole count when the total
     * lies strictly between 10 and 200. The lists are never cleared, so a second call appends
     * another set of rows. Example: 45 gives 45 / 10 = 4 steps, rows 10, 20, 30, 40, then 45.
     * Exactly 10 gives only the row 10. For 250 the loop runs 25 times, but the switch only covers
     * cases 0 to 19, so rows stop at 200 and no whole-count row is added.
     */
    public void setDegreeBySongCount(int songCount) {

        // Below ten there is a single row holding the whole count, whatever its value, including
        // zero or a negative number.
        if (songCount < 10) {
            count.add(songCount);
            countString.add("全部(" + songCount + "首)");
        } else {
            int step = 10;
            // Integer division drops the remainder, so iteration i adds (i + 1) * 10 only while
            // that value does not exceed songCount.
            for (int i = 0; i < songCount / step; i++) {
                switch (i) {
                    case 0:
                        count.add(10);
                        countString.add("10首");
                        break;
                    case 1:
                        count.add(20);
                        countString.add("20首");
                        break;
                    case 2:
                        count.add(30);
                        countString.add("30首");
                        break;
                    case 3:
                        count.add(40);
                        countString.add("40首");
                        break;
                    case 4:
                        count.add(50);
                        countString.add("50首");
                        break;
                    case 5:
                        count.add(60);
                        countString.add("60首");
                        break;
                    case 6:
                        count.add(70);
                        countString.add("70首");
                        break;
                    case 7:
                        count.add(80);
                        countString.add("80首");
                        break;
                    case 8:
                        count.add(90);
                        countString.add("90首");
                        break;
                    case 9:
                        count.add(100);
                        countString.add("100首");
                        break;
                    case 10:
                        count.add(110);
                        countString.add("110首");
                        break;
                    case 11:
                        count.add(120);
                        countString.add("120首");
                        break;
                    case 12:
                        count.add(130);
                        countString.add("130首");
                        break;
                    case 13:
                        count.add(140);
                        countString.add("140首");
                        break;
                    case 14:
                        count.add(150);
                        countString.add("150首");
                        break;
                    case 15:
                        count.add(160);
                        countString.add("160首");
                        break;
                    case 16:
                        count.add(170);
                        countString.add("170首");
                        break;
                    case 17:
                        count.add(180);
                        countString.add("180首");
                        break;
                    case 18:
                        count.add(190);
                        countString.add("190首");
                        break;
                    case 19:
                        count.add(200);
                        countString.add("200首");
                        break;
                }
            }
        }

        // The bounds are strict: at 10 or 200 the last step row already equals the total, and
        // above 200 no whole-count row is added.
        if (songCount > 10 && songCount < 200) {
            count.add(songCount);
            countString.add("全部(" + songCount + "首)");
        }
    }

    private void openAnimation() {
        // The lower panel slides up from its animation resource while the container fades in over
        // 400 ms; both animations start together.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.activity_slide_up_in);
        rlDown.startAnimation(animation);

        AlphaAnimation am = new AlphaAnimation(0.0f, 1.0f);
        am.setDuration(400);
        am.setFillAfter(true);
        rlContainer.startAnimation(am);
    }

    /**
     * Only the end of the 400 ms fade triggers dismiss. The lower panel's slide-out is started
     * alongside it and has no listener of its own.
     */
    public void dismissWithAnimation() {

        AlphaAnimation am = new AlphaAnimation(1.0f, 0.0f);
        am.setDuration(400);
        am.setFillAfter(true);
        am.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rlContainer.startAnimation(am);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.activity_slide_bottom_out);
        rlDown.startAnimation(animation);
    }

    public void setOnButtonClicked(OnButtonClicked onButtonClicked) {
        this.onButtonClicked = onButtonClicked;
    }

    public interface OnButtonClicked {
        void clicked(int id, int songCount);
    }

    /**
     * Shows the countString labels over row indices 0 to size minus 1 and selects row 0, so
     * offlineSongCount starts at count.get(0). After that, the change listener maps each new index
     * through count.
     */
    private void initNumberPicker() {

        String[] values = new String[countString.size()];
        npRedHeart.setDisplayedValues(countString.toArray(values));
        npRedHeart.setMinValue(0);
        npRedHeart.setMaxValue(countString.size() - 1);
        offlineSongCount = count.get(0);
        npRedHeart.setValue(0);
        // Blocking descendant focus keeps the picker's inner edit field from taking focus and
        // opening a keyboard.
        npRedHeart.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        npRedHeart.hideDivider();
        npRedHeart.setDividerDrawable(null);
        npRedHeart.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                offlineSongCount = count.get(newVal);
            }
        });
    }

    // Replaces NumberPicker's private selection divider through reflection.
    private void setDividerColor(NumberPicker picker, int color) {

        // Scans NumberPicker's declared fields by name and stops at the first match; if no field
        // has that name, nothing changes. Any failure while setting the field is printed and
        // ignored, which leaves the divider as it was.
        java.lang.reflect.Field[] pickerFields = NumberPicker.class
                .getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

}
