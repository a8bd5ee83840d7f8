/*
 * Stand-in for the Bosch mySPIN keyboard library (proprietary, not served): the base of a keyboard view with a
 * candidate bar ("fly-in") and prediction mode, as the Pinyin keyboard extends it. Plain form: the keys of the
 * layout arrays (one row per item, keys split by spaces; "*" keys are special: *del, *shift, *123, *space,
 * *enter and those the subclass places itself) are drawn as boxes; a tap on a key or a candidate runs the
 * subclass's hooks, and what they leave to the base is written into the KeyboardInputWriter.
 */
package com.bosch.myspin.keyboardlib.uielements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public abstract class MySpinKeyboardPredictionBaseView extends View {

    public enum PredictionState {
        NEW, UPDATE
    }

    /** The head unit's focus on one key, kept over a rebuild of the layout. */
    public class KeyboardFocusController {
        private int focusedIndex = -1;
        private int savedIndex = -1;

        public void saveState() {
            savedIndex = focusedIndex;
        }

        public void restoreState() {
            focusedIndex = savedIndex < mButtons.size() ? savedIndex : -1;
            invalidate();
        }
    }

    public static final int TYPE_LETTERS_EN = 1001;
    public static final int TYPE_LETTERS = 1002;
    public static final int TYPE_LETTERS_SHIFT = 1003;
    public static final int TYPE_DIGITS = 1004;
    public static final int TYPE_DIGITS_ALT = 1005;

    private static final int CANDIDATES_PER_PAGE = 5;

    /** Whether Chinese prediction is on; shared by every keyboard view. */
    protected static boolean sPrediction = true;

    protected String[] mLayout;
    protected String[] mLayoutEn;
    protected String[] mLayoutEnShift;
    protected String[] mLayoutDigit;
    protected String[] mLayoutEnDigit;
    protected String[] mLayoutDigitAlt;
    protected String[] mLayoutEnDigitAlt;

    protected String mString123 = "123";
    protected String mStringEnter = "Enter";
    protected int mType = TYPE_LETTERS;
    protected int mFlyInCandidateOffset;
    protected int mBarPos;
    protected int mPredictionsPage;
    protected final List<Integer> mPredictionsPos = new ArrayList<>();
    protected final List<MySpinKeyboardButton> mButtons = new ArrayList<>();
    protected final MySpinKeyboardButton mButtonPredictionEn = new MySpinKeyboardButton("*zhen");
    protected final KeyboardFocusController mKeyboardFocusController = new KeyboardFocusController();
    protected KeyboardInputWriter inputWriter;

    private final int keyboardWidth;
    private final int keyboardHeight;
    private final Integer focusColor;
    private final List<MySpinKeyboardButton> candidateButtons = new ArrayList<>();
    private final MySpinKeyboardButton moreButton = new MySpinKeyboardButton(">");
    private List<String> flyinCandidates;
    private boolean showingPrediction;
    private boolean languageButtonEnabled = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MySpinKeyboardPredictionBaseView(Context context, int width, int height, Integer focusColor) {
        super(context);
        this.keyboardWidth = width;
        this.keyboardHeight = height;
        this.focusColor = focusColor;
        paint.setTextAlign(Paint.Align.CENTER);
        loadLayouts();
        setButtonResources();
        generateKeyboardLayout();
    }

    /** The text shown on a "*" key; empty for none. */
    protected abstract String getLabel(String key);

    /** The subclass fills the layout arrays, then calls this. */
    protected void loadLayouts() {
        if (mLayout == null) {
            mLayout = new String[0];
        }
    }

    protected void setButtonResources() {
        configureButton(mButtonPredictionEn, mButtonPredictionEn.getText(), languageButtonEnabled, false, -1);
    }

    /**
     * @param iconId an icon of the key, -1 for none (the stand-in draws text only)
     */
    protected void configureButton(MySpinKeyboardButton button, String text, boolean enabled, boolean highlighted,
                                   int iconId) {
        button.setText(text);
        button.setEnabled(enabled);
        button.setHighlighted(highlighted);
    }

    private String[] currentLayout() {
        switch (mType) {
            case TYPE_LETTERS_EN:
                return mLayoutEn;
            case TYPE_LETTERS_SHIFT:
                return mLayoutEnShift;
            case TYPE_DIGITS:
                return sPrediction ? mLayoutDigit : mLayoutEnDigit;
            case TYPE_DIGITS_ALT:
                return sPrediction ? mLayoutDigitAlt : mLayoutEnDigitAlt;
            default:
                return sPrediction ? mLayout : mLayoutEn;
        }
    }

    /** Lays the keys of the current type out in rows under the candidate bar. */
    protected void generateKeyboardLayout() {
        mButtons.clear();
        String[] rows = currentLayout();
        if (rows == null || rows.length == 0) {
            invalidate();
            return;
        }
        int barHeight = keyboardHeight / (rows.length + 1);
        int rowHeight = barHeight;
        for (int r = 0; r < rows.length; r++) {
            String[] keys = rows[r].trim().split("\\s+");
            int keyWidth = keyboardWidth / Math.max(1, keys.length);
            for (int k = 0; k < keys.length; k++) {
                int left = k * keyWidth;
                int top = barHeight + r * rowHeight;
                MySpinKeyboardButton button = new MySpinKeyboardButton(keys[k]);
                button.getPosition().set(left, top, left + keyWidth, top + rowHeight);
                if (checkForSpecialKeys(button, left, top)) {
                    continue;
                }
                if (keys[k].startsWith("*")) {
                    String label = getLabel(keys[k]);
                    if (label != null && label.length() > 0) {
                        button.setText(label);
                    }
                }
                mButtons.add(button);
            }
        }
        invalidate();
    }

    /**
     * Puts button at the corner right/bottom (the size of a key), on top of the layout.
     */
    protected void placeKey(MySpinKeyboardButton button, int right, int bottom, int touchX, int touchY) {
        int size = mButtons.isEmpty() ? keyboardHeight / 5 : mButtons.get(0).getPosition().height();
        button.getPosition().set(right - size, bottom - size, right, bottom);
        button.setVisible(languageButtonEnabled);
        mButtons.add(button);
    }

    /** A key the subclass places itself (returns true) or leaves to the layout. */
    protected boolean checkForSpecialKeys(MySpinKeyboardButton button, int touchX, int touchY) {
        return false;
    }

    protected boolean checkForSpecialFunction(String currentKey, int start, int end) {
        return false;
    }

    protected boolean checkForSpecialDelete(int start, int end) {
        return false;
    }

    protected void chooseCandidate(String candidateToAdd, int start, int end) {
        inputWriter.writeText(candidateToAdd, start, end);
        inputWriter.setSelection(start + candidateToAdd.length());
        removeFlyin();
    }

    protected String getImeText(int action) {
        return "Enter";
    }

    protected void resetBaseButtonsText() {
        if (inputWriter != null) {
            mStringEnter = getImeText(inputWriter.getImeOptions());
        }
        generateKeyboardLayout();
    }

    protected void reset() {
        removeFlyin();
        mBarPos = 0;
    }

    // fly-in: the candidate bar

    protected void addFlyin() {
        addFlyin(new ArrayList<String>());
    }

    protected void addFlyin(List<String> candidates) {
        flyinCandidates = candidates;
        mPredictionsPos.clear();
        mPredictionsPos.add(0);
        mPredictionsPage = 0;
        processPredictionList(PredictionState.NEW);
    }

    protected void removeFlyin() {
        flyinCandidates = null;
        candidateButtons.clear();
        mPredictionsPos.clear();
        mPredictionsPage = 0;
        invalidate();
    }

    public boolean isShowingFlyin() {
        return flyinCandidates != null && !flyinCandidates.isEmpty();
    }

    public boolean doRemoveFlyin() {
        removeFlyin();
        return true;
    }

    /** Next page of the candidates; the subclass loads more of them first. */
    protected void handleButtonEventFlyinTagDown() {
        if (mPredictionsPos.size() - 1 > mPredictionsPage) {
            mPredictionsPage++;
            processPredictionList(PredictionState.UPDATE);
        }
    }

    /** Widths (in fifths of the bar) of the candidates of a page, from index page on. */
    protected void checkLengthOfPredictionButtons(int[] length, ArrayList<String> list, int page) {
        for (int i = 0; i < length.length && page + i < list.size(); i++) {
            length[i] = 1;
        }
    }

    /** Lays out the candidate bar for the current page. */
    protected void processPredictionList(PredictionState state) {
        candidateButtons.clear();
        if (flyinCandidates == null || mPredictionsPos.isEmpty()) {
            invalidate();
            return;
        }
        int start = mPredictionsPos.get(Math.min(mPredictionsPage, mPredictionsPos.size() - 1));
        int[] length = new int[CANDIDATES_PER_PAGE];
        checkLengthOfPredictionButtons(length, new ArrayList<>(flyinCandidates), start);
        int unit = keyboardWidth / (CANDIDATES_PER_PAGE + 1);
        int barHeight = mButtons.isEmpty() ? keyboardHeight / 5 : mButtons.get(0).getPosition().top;
        int left = mFlyInCandidateOffset;
        int count = 0;
        for (int i = 0; i < length.length && length[i] > 0 && start + i < flyinCandidates.size(); i++) {
            MySpinKeyboardButton button = new MySpinKeyboardButton(flyinCandidates.get(start + i));
            button.getPosition().set(left, 0, left + length[i] * unit, barHeight);
            button.setHighlighted(start + i == mBarPos);
            candidateButtons.add(button);
            left += length[i] * unit;
            count++;
        }
        int next = start + count;
        if (next < flyinCandidates.size() && mPredictionsPos.size() - 1 == mPredictionsPage) {
            mPredictionsPos.add(next);
        }
        moreButton.getPosition().set(keyboardWidth - unit, 0, keyboardWidth, barHeight);
        invalidate();
    }

    // prediction row (prediction mode)

    protected void addPredictionButtons() {
        addPredictionButtons(new ArrayList<String>());
    }

    protected void addPredictionButtons(List<String> predictions) {
        showingPrediction = !predictions.isEmpty();
        if (showingPrediction) {
            addFlyin(predictions);
        }
    }

    public boolean isShowingPrediction() {
        return showingPrediction;
    }

    public boolean doRemovePrediction() {
        showingPrediction = false;
        removeFlyin();
        return true;
    }

    // the keyboard as the extension drives it

    public void setType(int type) {
        mType = type;
        generateKeyboardLayout();
    }

    public int getType() {
        return mType;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void dismiss() {
        reset();
        hide();
    }

    public void enableLanguageButton(boolean enabled) {
        languageButtonEnabled = enabled;
        mButtonPredictionEn.setVisible(enabled);
        invalidate();
    }

    public void setInputWriter(KeyboardInputWriter writer) {
        inputWriter = writer;
        mStringEnter = getImeText(writer.getImeOptions());
    }

    public void setEditText(EditText editText) {
        setInputWriter(new KeyboardInputWriter(editText));
    }

    // keys

    private void onKey(MySpinKeyboardButton button) {
        if (inputWriter == null || !button.isEnabled()) {
            return;
        }
        int start = Math.min(inputWriter.getSelectionStart(), inputWriter.getSelectionEnd());
        int end = Math.max(inputWriter.getSelectionStart(), inputWriter.getSelectionEnd());
        String key = button.getText();
        if ("*del".equals(key)) {
            if (!checkForSpecialDelete(start, end)) {
                if (end > start) {
                    inputWriter.writeText("", start, end);
                    inputWriter.setSelection(start);
                } else if (start > 0) {
                    inputWriter.writeText("", start - 1, start);
                    inputWriter.setSelection(start - 1);
                }
            }
            return;
        }
        if (checkForSpecialFunction(key, start, end)) {
            return;
        }
        if ("*shift".equals(key)) {
            if (mType == TYPE_DIGITS || mType == TYPE_DIGITS_ALT) {
                setType(mType == TYPE_DIGITS ? TYPE_DIGITS_ALT : TYPE_DIGITS);
            } else {
                setType(mType == TYPE_LETTERS_SHIFT ? TYPE_LETTERS_EN : TYPE_LETTERS_SHIFT);
            }
        } else if (key.equals(mString123)) {
            setType(mType == TYPE_DIGITS || mType == TYPE_DIGITS_ALT ? TYPE_LETTERS : TYPE_DIGITS);
        } else if (key.equals(mStringEnter)) {
            inputWriter.onEditorAction(inputWriter.getImeOptions());
        } else if (!key.startsWith("*")) {
            String text = "*space".equals(key) || getLabel("*space").equals(key) ? " " : key;
            inputWriter.writeText(text, start, end);
            inputWriter.setSelection(start + text.length());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        for (int i = 0; i < candidateButtons.size(); i++) {
            MySpinKeyboardButton candidate = candidateButtons.get(i);
            if (candidate.getPosition().contains(x, y) && inputWriter != null) {
                int start = Math.min(inputWriter.getSelectionStart(), inputWriter.getSelectionEnd());
                int end = Math.max(inputWriter.getSelectionStart(), inputWriter.getSelectionEnd());
                chooseCandidate(candidate.getText(), start, end);
                return true;
            }
        }
        if (isShowingFlyin() && moreButton.getPosition().contains(x, y)) {
            handleButtonEventFlyinTagDown();
            return true;
        }
        for (int i = mButtons.size() - 1; i >= 0; i--) {
            MySpinKeyboardButton button = mButtons.get(i);
            if (button.isVisible() && button.getPosition().contains(x, y)) {
                mKeyboardFocusController.focusedIndex = i;
                onKey(button);
                invalidate();
                return true;
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(keyboardWidth, keyboardHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0x30, 0x30, 0x30));
        for (int i = 0; i < mButtons.size(); i++) {
            MySpinKeyboardButton button = mButtons.get(i);
            if (button.isVisible()) {
                boolean focused = i == mKeyboardFocusController.focusedIndex;
                drawKey(canvas, button, focused && focusColor != null ? focusColor : Color.rgb(0x60, 0x60, 0x60));
            }
        }
        for (MySpinKeyboardButton candidate : candidateButtons) {
            drawKey(canvas, candidate, candidate.isHighlighted() ? Color.rgb(0x1E, 0x88, 0xE5) : Color.rgb(0x45, 0x45, 0x45));
        }
        if (isShowingFlyin()) {
            drawKey(canvas, moreButton, Color.rgb(0x45, 0x45, 0x45));
        }
    }

    private void drawKey(Canvas canvas, MySpinKeyboardButton button, int color) {
        Rect r = button.getPosition();
        paint.setColor(color);
        canvas.drawRect(r.left + 2, r.top + 2, r.right - 2, r.bottom - 2, paint);
        paint.setColor(button.isEnabled() ? Color.WHITE : Color.GRAY);
        paint.setTextSize(Math.max(12f, r.height() * 0.4f));
        String text = button.getText();
        if (text.startsWith("*")) {
            text = text.substring(1);
        }
        canvas.drawText(text, r.exactCenterX(), r.exactCenterY() + paint.getTextSize() / 3, paint);
    }
}
