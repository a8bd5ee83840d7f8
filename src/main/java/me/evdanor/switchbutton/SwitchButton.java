/*
 * Draws a switch to the right of the button's text by stacking layers in onDraw: a state drawable
 * clipped to a mask's shape, an optional frame, then a slider placed by sliderPosition. Any
 * drawable not given in XML is built in the constructor from a 52×30 dp size, and the width of the
 * widest layer is added to the right compound padding so the text is laid out to its left.
 * onTouchEvent drags the slider past the touch slop and on release calls setChecked with the
 * nearer side. setChecked snaps sliderPosition to 0 or 1 unless a drag is under way, so checked
 * state and slider agree once the finger lifts.
 */
package me.evdanor.switchbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

/**
 * A switch drawn from four layers: the state drawable (its checked state follows the button), cut to the shape
 * of the state mask, the frame over it and the slider, which sits at the left when off and at the right when
 * on and follows the finger while dragged. The text, if any, stands left of the switch, withTextInterval away.
 */
public class SwitchButton extends CompoundButton {
    /**
     * Used only to size the drawables that the constructor builds itself; XML drawables keep their
     * own intrinsic sizes.
     */
    private static final int DEFAULT_WIDTH_DIP = 52;
    private static final int DEFAULT_HEIGHT_DIP = 30;

    private Drawable frameDrawable;
    private Drawable stateDrawable;
    private Drawable stateMaskDrawable;
    private Drawable sliderDrawable;
    private int withTextInterval;

    /**
     * With DST_IN, restoring a layer drawn with this paint keeps what is below only where the mask
     * is opaque.
     */
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    /** Slider position: 0 is off (left), 1 is on (right). */
    private float sliderPosition;
    /**
     * Touch state: the x and the slider position at ACTION_DOWN, and whether the movement has
     * passed the touch slop.
     */
    private float downX;
    private float downPosition;
    private boolean dragging;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
            frameDrawable = a.getDrawable(R.styleable.SwitchButton_frameDrawable);
            stateDrawable = a.getDrawable(R.styleable.SwitchButton_stateDrawable);
            stateMaskDrawable = a.getDrawable(R.styleable.SwitchButton_stateMaskDrawable);
            sliderDrawable = a.getDrawable(R.styleable.SwitchButton_sliderDrawable);
            withTextInterval = a.getDimensionPixelSize(R.styleable.SwitchButton_withTextInterval, 0);
            a.recycle();
        }
        // With density 2 the built drawables are 104×60 px, and the slider is 60×60.
        float density = getResources().getDisplayMetrics().density;
        int w = (int) (DEFAULT_WIDTH_DIP * density);
        int h = (int) (DEFAULT_HEIGHT_DIP * density);
        // The checked entry comes first because a StateListDrawable takes the first matching
        // entry, and the empty state set matches any state.
        if (stateDrawable == null) {
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_checked}, shape(Color.rgb(0x43, 0xA0, 0x47), 0, w, h));
            states.addState(new int[0], shape(Color.rgb(0xE0, 0xE0, 0xE0), 0, w, h));
            stateDrawable = states;
        }
        if (stateMaskDrawable == null) {
            // A corner radius of half the height gives fully round ends, so the state fill is
            // clipped to a pill shape.
            stateMaskDrawable = shape(Color.BLACK, h / 2f, w, h);
        }
        if (sliderDrawable == null) {
            GradientDrawable slider = shape(Color.WHITE, h / 2f, h, h);
            // The outline is one dp, but never less than 1 px on low densities.
            slider.setStroke(Math.max(1, (int) density), Color.rgb(0x9E, 0x9E, 0x9E));
            sliderDrawable = slider;
        }
        // Removes CompoundButton's own check mark so only the layers drawn in onDraw show.
        setButtonDrawable(null);
        setClickable(true);
        sliderPosition = isChecked() ? 1 : 0;
    }

    private static GradientDrawable shape(int color, float radius, int width, int height) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(radius);
        d.setSize(width, height);
        return d;
    }

    /**
     * The switch is as wide as its widest layer; the frame counts only when one is set.
     */
    private int switchWidth() {
        int w = Math.max(stateDrawable.getIntrinsicWidth(), stateMaskDrawable.getIntrinsicWidth());
        if (frameDrawable != null) {
            w = Math.max(w, frameDrawable.getIntrinsicWidth());
        }
        return Math.max(w, sliderDrawable.getIntrinsicWidth());
    }

    private int switchHeight() {
        int h = Math.max(stateDrawable.getIntrinsicHeight(), stateMaskDrawable.getIntrinsicHeight());
        if (frameDrawable != null) {
            h = Math.max(h, frameDrawable.getIntrinsicHeight());
        }
        return Math.max(h, sliderDrawable.getIntrinsicHeight());
    }

    @Override
    public int getCompoundPaddingRight() {
        if (stateDrawable == null) {
            // still in the constructor of CompoundButton
            return super.getCompoundPaddingRight();
        }
        // Example: right padding 0, switch width 104 and withTextInterval 16 with non-empty text
        // give 120; without text the interval is left out.
        int padding = super.getCompoundPaddingRight() + switchWidth();
        if (getText() != null && getText().length() > 0) {
            padding += withTextInterval;
        }
        return padding;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The compound paddings already include the switch width, so this is the least width that
        // fits text, interval and switch.
        int minWidth = getCompoundPaddingLeft() + getCompoundPaddingRight();
        int minHeight = switchHeight() + getPaddingTop() + getPaddingBottom();
        int width = Math.max(getMeasuredWidth(), resolveSize(minWidth, widthMeasureSpec));
        int height = Math.max(getMeasuredHeight(), resolveSize(minHeight, heightMeasureSpec));
        setMeasuredDimension(width, height);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // During a drag the slider follows the finger, so a checked change made meanwhile does not
        // jump it to an end.
        if (!dragging) {
            sliderPosition = checked ? 1 : 0;
        }
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Called from the superclass constructor as well, before these drawables exist.
        if (stateDrawable == null) {
            return;
        }
        int[] state = getDrawableState();
        stateDrawable.setState(state);
        if (frameDrawable != null) {
            frameDrawable.setState(state);
        }
        sliderDrawable.setState(state);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = switchWidth();
        int h = switchHeight();
        // The switch sits against the right padding and is centred vertically in the view.
        int right = getWidth() - getPaddingRight();
        int left = right - w;
        int top = (getHeight() - h) / 2;
        int bottom = top + h;

        // The state drawable is drawn in its own layer, the mask in a nested DST_IN layer;
        // restoring the mask layer cuts the state fill to the mask shape before the result goes
        // onto the canvas.
        int layer = canvas.saveLayer(left, top, right, bottom, null);
        stateDrawable.setBounds(left, top, right, bottom);
        stateDrawable.draw(canvas);
        int maskLayer = canvas.saveLayer(left, top, right, bottom, maskPaint);
        stateMaskDrawable.setBounds(left, top, right, bottom);
        stateMaskDrawable.draw(canvas);
        canvas.restoreToCount(maskLayer);
        canvas.restoreToCount(layer);

        if (frameDrawable != null) {
            frameDrawable.setBounds(left, top, right, bottom);
            frameDrawable.draw(canvas);
        }
        // A slider with no intrinsic width (at most 0) is taken as square, as wide as the switch
        // is high.
        int sliderWidth = sliderDrawable.getIntrinsicWidth() > 0 ? sliderDrawable.getIntrinsicWidth() : h;
        // Example: w 104, slider 60, position 0.5 gives left + 22; position 1 puts its right edge
        // at the switch's right edge.
        int sliderLeft = left + (int) ((w - sliderWidth) * sliderPosition);
        sliderDrawable.setBounds(sliderLeft, top, sliderLeft + sliderWidth, bottom);
        sliderDrawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        // The slider's travel in pixels, computed as in onDraw so finger movement maps one to one
        // onto the slider.
        int range = switchWidth() - (sliderDrawable.getIntrinsicWidth() > 0 ? sliderDrawable.getIntrinsicWidth() : switchHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downPosition = sliderPosition;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                // A drag starts only after moving past the touch slop and only if the slider has
                // room to move; the parent is then kept from intercepting, so a scrolling
                // container does not take the gesture.
                if (!dragging && Math.abs(dx) > touchSlop && range > 0) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // Example: range 44, downPosition 0, dx 22 gives 0.5; the result is clamped to
                    // 0..1.
                    sliderPosition = Math.max(0, Math.min(1, downPosition + dx / range));
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // dragging is cleared before setChecked so setChecked snaps the slider to 0 or
                    // 1; setPressed is cleared here because the superclass does not see this
                    // ACTION_UP.
                    dragging = false;
                    setPressed(false);
                    // Example: released at 0.6 the switch is checked, at 0.4 unchecked.
                    setChecked(sliderPosition >= 0.5f);
                    return true;
                }
                break;
        }
        // A tap without a drag reaches CompoundButton, whose click toggles the state through
        // setChecked.
        return super.onTouchEvent(event);
    }
}
