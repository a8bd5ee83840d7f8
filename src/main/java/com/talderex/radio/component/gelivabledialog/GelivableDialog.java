/*
 * Shows a translucent full-window Dialog whose OverlayView draws a highlight shape around a target
 * view or point, with an optional tip view and optional show and dismiss animations. The
 * constructor inflates the layout, picks a fullscreen or non-fullscreen theme to match the
 * Activity's window, and turns on tap-outside dismissal. The setters return this, so they can be
 * chained before show(). Animators added through the alpha and translation setters collect in two
 * lists that are played together on show and on dismissal. With no dismiss animators the dialog
 * closes at once; otherwise it closes when the dismiss set ends.
 */
package com.talderex.radio.component.gelivabledialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.talderex.radio.R;
import com.talderex.radio.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GelivableDialog {
    public static final int SHAPE_RECT = 0;
    public static final  int SHAPE_OVAL = 1;
    public static final  int SHAPE_ROUND = 2;
    private Context context;
    private RelativeLayout rlContainer;
    private OverlayView overlayView;
    /**
     * Set to null after dismissal on devices below JELLY_BEAN_MR1, which turns later show() calls
     * into no-ops.
     */
    public Dialog dialog;
    private boolean touchOutsideDismiss;
    /**
     * When true, shape coordinates are not shifted up by the action bar height and the overlay
     * fills the whole window.
     */
    private boolean coverActionBar = true;
    private String TAG = getClass().getName();

    private AnimatorSet animatorSetForDialogShow;
    private AnimatorSet animatorSetForDialogDismiss;

    /**
     * These lists only grow. Calling the same animation setter twice adds a second animator for
     * that property, and both play together.
     */
    private List<Animator> objectAnimatorsForDialogShow;
    private List<Animator> objectAnimatorsForDialogDismiss;
    public static final int DIRECTION_X = 0;
    public static final int DIRECTION_Y = 1;

    public GelivableDialog(Context context) {
        initDialog(context);
    }

    /**
     * The context is cast to Activity, both for its inflater and, through isFullScreen, to read
     * its window flags.
     */
    private void initDialog(Context context) {
        this.context = context;
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View contentView = inflater.inflate(R.layout.gelivable_dialog, null);

        rlContainer = (RelativeLayout)contentView.findViewById(R.id.rlContainer);
        overlayView = (OverlayView)contentView.findViewById(R.id.overlayView);
        // Runs before the Dialog exists. The touch listener checks that dialog is non-null, so an
        // early touch is harmless.
        setTouchOutsideDismiss(true);

        // Matching the Activity's fullscreen state keeps the overlay coordinates consistent with
        // the screen positions computed in setAttachedView.
        dialog = new Dialog(context, isFullScreen() ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen :  android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(contentView);

        animatorSetForDialogShow = new AnimatorSet();
        animatorSetForDialogDismiss = new AnimatorSet();
        objectAnimatorsForDialogShow = new ArrayList<Animator>();
        objectAnimatorsForDialogDismiss = new ArrayList<Animator>();
    }

    /**
     * set dismiss while touch outside
     */
    public GelivableDialog setTouchOutsideDismiss(boolean touchOutsideDismiss){
        this.touchOutsideDismiss = touchOutsideDismiss;
        if(touchOutsideDismiss){
            rlContainer.setOnTouchListener(outsideBackgroundListener);
        } else {
            rlContainer.setOnTouchListener(null);
        }
        return this;
    }

    /**
     * Any touch on the container starts a dismissal. Returning false leaves the event unconsumed.
     */
    final View.OnTouchListener outsideBackgroundListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(touchOutsideDismiss && dialog != null){
                onDialogDismiss();
            }
            return false;
        }
    };

    /**
     * Only a showing dialog is dismissed, so calling this twice, or before show(), does nothing.
     */
    public void dismiss(){
        if(dialog != null && dialog.isShowing()){
            onDialogDismiss();
        }
    }

    private void onDialogDismiss(){
        // A dismissal already animating is not restarted by repeated taps.
        if(animatorSetForDialogDismiss.isRunning()){
            return;
        }
        if(animatorSetForDialogDismiss != null && objectAnimatorsForDialogDismiss != null
                && objectAnimatorsForDialogDismiss.size() > 0){
            // Listeners from earlier dismissals are cleared first, so only one end callback closes
            // the dialog.
            animatorSetForDialogDismiss.removeAllListeners();
            animatorSetForDialogDismiss.playTogether(objectAnimatorsForDialogDismiss);
            animatorSetForDialogDismiss.start();
            animatorSetForDialogDismiss.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // On API 17 and above the dialog is closed only while the Activity is not
                    // destroyed. On older APIs the close is attempted, errors are logged, and
                    // dialog is then nulled.
                    if(context == null || !(context instanceof Activity)) {
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (!((Activity) context).isDestroyed()) {
                            dialog.dismiss();
                        }
                    } else {
                        try {
                            dialog.dismiss();
                        } catch (IllegalArgumentException e){
                            LogUtils.e(TAG, "onAnimationEnd()->" + e);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "onAnimationEnd()->" + e);
                        } finally {
                            dialog = null;
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            // No dismiss animators are registered, so the dialog closes without animation.
            dialog.dismiss();
        }
    }

    public boolean isFullScreen() {
        // True only when the FLAG_FULLSCREEN bit is set in the Activity window's attributes.
        return (((Activity)context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    public GelivableDialog show(){
        if(dialog != null){
            dialog.show();
            onDialogShowing();
        }
        return this;
    }

    public GelivableDialog setCancelable(boolean cancelable){
        dialog.setCancelable(cancelable);
        return this;
    }

    /**
     * Converts the view's screen position into the dialog's coordinate space, then builds the
     * shape enlarged by the per-side extras. For example, a view at screen y 300 with a 60px
     * status bar, not fullscreen and covering the action bar, gives y 240. With topExtra 10, the
     * rectangle then starts at 230.
     */
    public GelivableDialog setAttachedView(View attachedView, int shape, int leftExtra, int topExtra, int rightExtra, int bottomExtra){
        float radius;
        if (attachedView != null) {
            int[] location = new int[2];
            attachedView.getLocationOnScreen(location);
            location[1] = isFullScreen() ? location[1] : location[1] - getStatusBarHeight();
            location[1] = coverActionBar ? location[1] : location[1] - getActionBarHeight();
            int width = attachedView.getWidth();
            int height = attachedView.getHeight();
            switch (shape) {
                case GelivableDialog.SHAPE_RECT:
                    setShape(
                            new Shape.Rect(
                                    location[0] - leftExtra, location[1] - topExtra,
                                    location[0] + width + rightExtra, location[1] + height + bottomExtra));
                    break;
                case GelivableDialog.SHAPE_OVAL:
                    setShape(
                            new Shape.Oval(
                                    location[0] - leftExtra, location[1] - topExtra,
                                    location[0] + width + rightExtra, location[1] + height + bottomExtra));

                    break;
                case GelivableDialog.SHAPE_ROUND:
                    // The circle is centred on the view with radius equal to half its larger side
                    // plus leftExtra only. A 100x60 view with extra 8 gives radius 58. Integer
                    // division halves a 101px width to 50.
                    radius = width >= height ? width / 2 : height / 2;
                    setShape(
                            new Shape.Round(location[0] + width / 2,
                                    location[1] + height / 2, radius + leftExtra));
                    break;
            }
        }
        return this;
    }

    public GelivableDialog setAttachedView(View attachedView, int shape, int extra){
        // Applies one padding value to all four sides.
        return this.setAttachedView(attachedView, shape, extra, extra, extra, extra);
    }

    public GelivableDialog setAttachedView(View attachedView, int shape){
        return setAttachedView(attachedView, shape,0);
    }

    /**
     * 自定义XY坐标Shape
     */
    public GelivableDialog setLocation(int[] location,int width, int height, int shape){
        int x = location[0];
        int y = location[1];
        float radius;
        switch (shape) {
            case GelivableDialog.SHAPE_RECT:
                setShape(
                        new Shape.Rect(
                                x - width / 2, y - height / 2,
                                x + width / 2, y + height / 2));
                break;
            case GelivableDialog.SHAPE_OVAL:
                setShape(
                        new Shape.Oval(
                                x - width / 2, y - height / 2,
                                x + width / 2, y + height / 2));

                break;
            case GelivableDialog.SHAPE_ROUND:
                radius = width >= height ? width / 2 : height / 2;
                setShape(
                        new Shape.Round(x, y, radius));
                break;
        }
        return this;
    }

    private void setShape(Shape shape) {
        overlayView.setShape(shape);
    }

    public GelivableDialog setOverlayColor(int overlayColor) {
        overlayView.setOverlayColor(overlayColor);
        return this;
    }

    public GelivableDialog setCoverActionBar(boolean coverActionBar) {
        // setAttachedView reads this flag, so call this first for the attached shape to take the
        // action bar offset into account.
        this.coverActionBar = coverActionBar;
        if (coverActionBar) {
            RelativeLayout.LayoutParams overlayViewLayoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            overlayView.setLayoutParams(overlayViewLayoutParams);
        } else {
            RelativeLayout.LayoutParams overlayViewLayoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Not covering the action bar pushes the overlay down by the action bar height,
            // leaving that bar uncovered.
            overlayViewLayoutParams.setMargins(0, getActionBarHeight(), 0, 0);
            overlayView.setLayoutParams(overlayViewLayoutParams);
        }
        return this;
    }

    public GelivableDialog setTipView(View tipView){
        // The tip view fills the container.
        rlContainer.addView(tipView,
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    public RelativeLayout getViewContainer() {
        return rlContainer;
    }

    public GelivableDialog setAnimationAlphaShow(int duration, float... values){
        return this.setAnimationAlpha(true, duration, values);
    }

    public GelivableDialog setAnimationAlphaDismiss(int duration, float... values){
        return this.setAnimationAlpha(false, duration, values);
    }

    private GelivableDialog setAnimationAlpha(boolean show, int duration, float... values){
        // values are the alpha keyframes for the container, for example 0f and 1f for a fade-in.
        ObjectAnimator animatorForDialog = ObjectAnimator.ofFloat(rlContainer, "alpha", values);
        animatorForDialog.setDuration(duration);
        if(show){
            objectAnimatorsForDialogShow.add(animatorForDialog);
        } else {
            objectAnimatorsForDialogDismiss.add(animatorForDialog);
        }
        return this;
    }

    public GelivableDialog setAnimationTranslationShow(int direction, int duration, float... values){
        return this.setAnimationTranslation(true, direction, duration, values);
    }

    public GelivableDialog setAnimationTranslationDismiss(int direction, int duration, float... values){
        return this.setAnimationTranslation(false, direction, duration, values);
    }

    private GelivableDialog setAnimationTranslation(boolean show, int direction, int duration, float... values){
        // Any direction other than DIRECTION_X or DIRECTION_Y falls back to DIRECTION_X.
        if(direction != DIRECTION_X && direction != DIRECTION_Y){
            direction = DIRECTION_X;
        }
        String propertyName = (direction == DIRECTION_X ? "translationX" : direction == DIRECTION_Y ? "translationY" : "");
        ObjectAnimator animatorForDialog = ObjectAnimator.ofFloat(rlContainer, propertyName, values);
        animatorForDialog.setDuration(duration);
        if(show){
            objectAnimatorsForDialogShow.add(animatorForDialog);
        } else {
            objectAnimatorsForDialogDismiss.add(animatorForDialog);
        }
        return this;
    }


    private void onDialogShowing(){
        if(animatorSetForDialogShow != null && objectAnimatorsForDialogShow != null
                && objectAnimatorsForDialogShow.size() > 0){
            // Runs right after dialog.show(), playing every registered show animator at the same
            // time.
            animatorSetForDialogShow.playTogether(objectAnimatorsForDialogShow);
            animatorSetForDialogShow.start();
        }
    }

    /**
     * get StatusBar Height
     */
    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension and returns 0 when that resource is
        // not found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * get ActionBar Height
     */
    private int getActionBarHeight() {
        // Requires an AppCompatActivity context with a support action bar.
        return ((AppCompatActivity)context).getSupportActionBar().getHeight();
    }
}
