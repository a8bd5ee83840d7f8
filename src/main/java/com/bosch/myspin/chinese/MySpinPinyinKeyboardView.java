/*
 * Turns key presses into Pinyin input: letters go to a PinyinEngine, the engine's current
 * composition is written into the text as a selected span, and the engine's candidates are offered
 * as fly-in and prediction buttons. The base prediction view calls the overridden hooks.
 * checkForSpecialFunction handles letters, confirm, space, punctuation, enter and the language
 * toggle. checkForSpecialDelete shortens the composition, and chooseCandidate commits a candidate
 * and moves the engine to PREDICT. The engine's inputState and the selection in inputWriter
 * together mark what is still being composed, and reset() clears the engine, sets it IDLE and
 * calls the base reset.
 */
package com.bosch.myspin.chinese;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.pinyin.PinyinEngine;
import com.android.inputmethod.pinyin.PinyinEngine.InputState;
import com.android.inputmethod.pinyin.R;
import com.bosch.myspin.keyboardlib.uielements.MySpinKeyboardButton;
import com.bosch.myspin.keyboardlib.uielements.MySpinKeyboardPredictionBaseView;
import com.bosch.myspin.serversdk.uielements.keyboardinterface.KeyboardRegister;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Pinyin keyboard view; handles the key events and is the entry for the prediction flow
 */
@SuppressLint("ViewConstructor")
public class MySpinPinyinKeyboardView extends MySpinKeyboardPredictionBaseView {

    /** the pinyin engine to use */
    private PinyinEngine pinyinEngine;

    /**
     * ,-key whose label switches between the Chinese comma and the syllable separator
     */
    private MySpinKeyboardButton commaKey;

    /**
     * Constructor
     * 
     * @param context Context
     * @param width Width to use for this layout
     * @param height Height to use for this layout
     * @param focusColor MySpinKeyboardButton focus color
     */
    public MySpinPinyinKeyboardView(Context context, int width, int height, Integer focusColor) {
        super(context, width, height, focusColor);

        // The engine is assigned only after the base constructor returns, which is why reset()
        // checks it for null.
        pinyinEngine = new PinyinEngine(context);
        mFlyInCandidateOffset = 0;
    }

    @Override
    protected String getLabel(String key) {
        String label = "";

        // Keys without a case here get an empty label.
        switch (key) {
            case "*space":
                label = "空格键";
                break;
            case "*123":
                label = mString123;
                break;
            case "*enter":
                label = "确认";
                break;
        }

        return label;
    }

    @Override
    protected void loadLayouts() {
        Resources res = this.getResources();

        // Every layout field is filled from resources before the base implementation runs.
        mLayout = res.getStringArray(R.array.keyboard_zh);
        mLayoutEn = res.getStringArray(R.array.keyboard_zh_en);
        mLayoutEnShift = res.getStringArray(R.array.keyboard_zh_shift);
        mLayoutDigit = res.getStringArray(R.array.keyboard_zh_digits);
        mLayoutEnDigit = res.getStringArray(R.array.keyboard_zh_digits_en);
        mLayoutDigitAlt = res.getStringArray(R.array.keyboard_zh_digits_alt);
        mLayoutEnDigitAlt = res.getStringArray(R.array.keyboard_zh_digits_alt_en);

        super.loadLayouts();
    }

    @Override
    protected void setButtonResources() {
        super.setButtonResources();
        // The label given here is the exact string checkForSpecialFunction matches to toggle
        // sPrediction.
        configureButton(mButtonPredictionEn, "中/EN", true, false, -1);
    }

    @Override
    public void setType(int type) {
        reset();
        super.setType(type);
    }

    @Override
    public void show() {
        // setType below resets again, so engine state is cleared both before and after the button
        // texts are restored.
        reset();
        resetBaseButtonsText();
        setType(1002);
        super.show();
    }

    @Override
    protected boolean checkForSpecialKeys(MySpinKeyboardButton button, int touchX, int touchY) {

        String currentKey = button.getText();
        // The toggle key is not handled as a normal key: the prediction/EN button is placed at the
        // bottom-right corner of the last laid-out button, and the touch is consumed.
        if (currentKey.equals("*zhen")) {
            MySpinKeyboardButton lastButton = mButtons.get(mButtons.size()-1);
            placeKey(mButtonPredictionEn, lastButton.getPosition().right, lastButton.getPosition().bottom, touchX,
                touchY);
            return true;
        }

        // The comma button is captured on its first touch so updateCommaKey can relabel it later;
        // until then commaKey stays null and no relabelling happens.
        if (currentKey.equals("，")) {
            commaKey = button;
        }

        return false;
    }

    @Override
    protected void handleButtonEventFlyinTagDown() {
        // Moves forward only if a later page start is known. The page's start plus 25 is capped at
        // totalCount; for example, a page start of 50 with 200 candidates in total gives 75. If
        // only 60 candidates are loaded, the current size is recorded as a new position and the
        // engine is asked to extend from it.
        if (mPredictionsPos.size() - 1 > mPredictionsPage) {
            mPredictionsPage++;
            int newStart = Math.min(mPredictionsPos.get(mPredictionsPage) + 25, pinyinEngine.totalCount);
            if (pinyinEngine.candidates.size() < newStart) {
                pinyinEngine.positions.add(pinyinEngine.candidates.size());
                pinyinEngine.extendCandidates(pinyinEngine.positions.size() - 1);
            }

            processPredictionList(PredictionState.UPDATE);
        }
    }

    @Override
    protected boolean checkForSpecialFunction(String currentKey, int start, int end) {
        if (currentKey.equals("确认")) {
            // While composing or predicting, drop the composition and let the base class handle the key.
            if (pinyinEngine.inputState == InputState.INPUT || pinyinEngine.inputState == InputState.PREDICT) {
                reset();
                return false;
            }
        } else if (currentKey.equals("中/EN")) {

            // Flipping sPrediction changes the layout that generateKeyboardLayout builds. The
            // focus state is saved and restored around the rebuild so focus survives the new
            // buttons.
            sPrediction = !sPrediction;
            reset();

            mKeyboardFocusController.saveState();
            generateKeyboardLayout();
            mKeyboardFocusController.restoreState();

            return true;
        } else if (currentKey.equals("空格键")) {
            // Only a non-empty selection (the composition span) with candidates available commits
            // the candidate under the bar at mBarPos. Otherwise the key falls through to return
            // false.
            if (end > start && pinyinEngine.candidates.size() > 0) {
                int selectionEnd = mBarPos;
                String selection = pinyinEngine.candidateAt(selectionEnd);
                chooseCandidate(selection, start, end);
                return true;
            }
        } else if (currentKey.equals(mString123)) {
            reset();
        } else if (currentKey.equals("。")) {
            // The highlighted candidate is committed first if a composition is selected, then the
            // engine is cleared and the cursor collapsed to the selection end; the method still
            // returns false.
            if (end > start && !pinyinEngine.candidates.isEmpty()) {
                String selection = pinyinEngine.candidateAt(mBarPos);
                chooseCandidate(selection, start, end);
            }
            reset();
            inputWriter.setSelection(inputWriter.getSelectionEnd());
        } else if (currentKey.equals("，")) {
            inputWriter.setSelection(inputWriter.getSelectionEnd());
        } else if (currentKey.equals(mStringEnter)) {

            int action = inputWriter.getImeOptions();
            // With no editor action a newline replaces the selection and the cursor moves after
            // it; any other action is dispatched to the editor. DONE and SEARCH also ask the
            // keyboard to hide.
            if (action == EditorInfo.IME_NULL || action == EditorInfo.IME_ACTION_NONE) {
                inputWriter.writeText("\n", start, end);
                inputWriter.setSelection(start + 1);
            } else {
                inputWriter.onEditorAction(action);
            }
            if (action == EditorInfo.IME_ACTION_DONE || action == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardRegister.getInstance().onHideRequest();
            }
            return true;
        } else if (!currentKey.startsWith("*") && sPrediction && (mType == 1001
            || mType == 1002
            || mType == 1003)) {
            // A separator typed right after an existing separator is not added again; only the
            // fly-in is refreshed.
            if ("'".equals(currentKey) && pinyinEngine.composition().endsWith("'")) {
                addFlyin();
                return true;
            }

            /*-------------------------------Pinyin Engine entry code--------------------------------*/

            if (start == end) {
                reset();
            }
            currentKey = currentKey.toLowerCase(Locale.US);
            // A new composing buffer is started when nothing is being composed or the previous
            // candidate was already committed (PREDICT). Only the first character of the
            // lower-cased key is passed to the engine.
            boolean addToComposingBuffer = (pinyinEngine.composingLength() == 0)
                || (pinyinEngine.inputState == InputState.PREDICT) ? true
                    : false;
            pinyinEngine.inputState = InputState.INPUT;
            pinyinEngine.addLetter(currentKey.charAt(0), addToComposingBuffer);
            pinyinEngine.select(-1);

            // The selected range [start, end) is replaced by the whole composition and the
            // composition is then reselected, so the next key or candidate overwrites it. The
            // selection and bar position are only updated if the writer accepted the text.
            String composing = pinyinEngine.composition();
            String text = inputWriter.getText();
            StringBuilder newText = new StringBuilder(text);
            newText = newText.replace(start, end, composing);
            inputWriter.writeText(newText.toString());
            if (!inputWriter.maxLimitExceeded()) {
                inputWriter.setSelection(start, start + composing.length());
                mBarPos = 0;
            }
            addFlyin();
            return true;
        }
        return false;
    }

    @Override
    protected boolean checkForSpecialDelete(int start, int end) {
        // After a commit, delete just ends the prediction and consumes the key, so no text is
        // removed.
        if (pinyinEngine.inputState == InputState.PREDICT) {
            // After a candidate was chosen, delete only ends the prediction.
            reset();
            return true;
        } else if (pinyinEngine.composingLength() > 0 && start != end) {

            // One letter is removed from the engine and the selected span is rewritten with the
            // shorter composition. The new selection ends at end - 1, which assumes the
            // composition shrank by exactly one character.
            pinyinEngine.deleteLetter();
            pinyinEngine.select(-1);
            String composing = pinyinEngine.composition();
            inputWriter.writeText(composing, start, end);
            if (!inputWriter.maxLimitExceeded()) {
                addFlyin();
                inputWriter.setSelection(start, end - 1);
            }
            return true;
        } else {
            // With no composition selected, the engine is cleared and false lets the normal delete
            // run.
            reset();
        }
        return false;
    };

    @Override
    protected void addFlyin() {
        updateCommaKey();
        // A copy of the candidates is passed, so later engine changes do not alter the list the
        // base view holds.
        super.addFlyin(new ArrayList<String>(pinyinEngine.candidates));
    }

    @Override
    protected void removeFlyin() {
        super.removeFlyin();
        updateCommaKey();
    }

    @Override
    protected void addPredictionButtons() {
        super.addPredictionButtons(new ArrayList<String>(pinyinEngine.candidates));
    }

    @Override
    protected void checkLengthOfPredictionButtons(int[] length, ArrayList<String> list, int page) {
        int counter = 0;
        int sum = 0;
        // Each button gets a width of min(3, length/3 + 1): 1–2 characters give 1, 3–5 give 2, 6
        // or more give 3. Filling stops at the end of the list or once the widths reach 5.
        for (counter = 0; counter < length.length; counter++) {
            int next = page + counter;
            if (next == list.size()) {
                break;
            }
            String button = list.get(next);
            length[counter] = Math.min(3, button.length() / 3 + 1);

            sum += length[counter];
            if (sum >= 5) {
                break;
            }
        }
        // Overshoot is taken off the last button filled. For example, widths 3 and 3 sum to 6, so
        // the second is cut to 2.
        while (sum > 5) {
            sum--;
            length[counter]--;
        }
    }

    @Override
    protected void chooseCandidate(String candidateToAdd, int start, int end) {

        // An exact string match is searched for; if no candidate matches, nothing is written and
        // mBarPos is kept.
        for (int i = 0; i < pinyinEngine.candidates.size(); ++i) {
            String currentCand = pinyinEngine.candidates.get(i);
            if (candidateToAdd.equals(currentCand)) {
                pinyinEngine.select(i);

                // If selecting left no candidates, or a prediction was picked, the text is
                // committed. When a non-prediction candidate is shorter than the full composition,
                // the full composition is written instead.
                if (pinyinEngine.candidates.isEmpty() || pinyinEngine.inputState == InputState.PREDICT) {
                    // The composition is finished: commit the text and switch to predictions.
                    String text = currentCand;
                    if (InputState.PREDICT != pinyinEngine.inputState && currentCand.length() < pinyinEngine
                        .fullComposition().length()) {
                        text = pinyinEngine.fullComposition();
                    }
                    inputWriter.writeText(text, start, end);
                    if (!inputWriter.maxLimitExceeded()) {
                        inputWriter.setSelection(start + text.length());
                        pinyinEngine.inputState = InputState.PREDICT;
                        int selectionEnd = inputWriter.getSelectionEnd();
                        // The engine is seeded with up to three characters before the cursor for
                        // the next predictions: a cursor at 5 gives characters 2–5, and a cursor
                        // at 1 gives 0–1.
                        pinyinEngine.setComposition(
                            inputWriter.getText().subSequence(Math.max(0, selectionEnd - 3), selectionEnd));
                        addFlyin();
                    }
                } else {
                    // Part of the composition remains, so its rest replaces the selection and is
                    // selected again for further choices.
                    String composing = pinyinEngine.composition();
                    inputWriter.writeText(composing, start, end);
                    if (!inputWriter.maxLimitExceeded()) {
                        inputWriter.setSelection(start, start + composing.length());
                        addFlyin();
                    }
                }
                mBarPos = 0;
                break;
            }
        }
    }

    /**
     * Update the label of the comma-button. If the predictions are shown and there is a composing string left the key
     * is ', otherwise it is the Chinese ,-mark
     */
    private void updateCommaKey() {
        if (commaKey != null) {
            // The same condition as in chooseCandidate decides when a composition is still open;
            // while one is, the key shows the syllable separator.
            if (pinyinEngine.candidates.isEmpty() || pinyinEngine.inputState == InputState.PREDICT) {
                commaKey.setText("，");
            } else {
                commaKey.setText("'");
            }
        }
    }

    @Override
    protected void reset() {
        // Skips both the engine and the base reset when the engine is not yet assigned.
        if (pinyinEngine != null) {
            pinyinEngine.reset();
            pinyinEngine.inputState = InputState.IDLE;
            super.reset();
        }
    }

    @Override
    protected String getImeText(int action) {
        // The action values share bits, so the tests go from values with more set bits to those
        // with fewer: 6 (DONE) must not be matched by the test for 2 (GO). Higher flag bits do not
        // affect these tests.
        if ((action & EditorInfo.IME_ACTION_PREVIOUS) == EditorInfo.IME_ACTION_PREVIOUS) {
            return "返回";
        } else if ((action & EditorInfo.IME_ACTION_DONE) == EditorInfo.IME_ACTION_DONE) {
            return "完成";
        } else if ((action & EditorInfo.IME_ACTION_NEXT) == EditorInfo.IME_ACTION_NEXT) {
            return "继续";
        } else if ((action & EditorInfo.IME_ACTION_SEARCH) == EditorInfo.IME_ACTION_SEARCH) {
            return "搜索";
        } else if ((action & EditorInfo.IME_ACTION_GO) == EditorInfo.IME_ACTION_GO) {
            return "前往";
        } else {
            return "确认";
        }

    }
}
