/*
 * Chinese Pinyin keyboard for the myspin view. In the letter layouts, key presses go to imeEngine,
 * and its composing text is written into mEditText as the selected range [start, end). Entries of
 * the engine's list c appear either as one flyin row (addFlyin) or, when expanded, as a paged grid
 * of up to five rows of five cells in candidateButtons (buildPredictionPage). Picking an entry
 * runs commitCandidate, which either replaces the selection with new composing text or writes
 * final text and moves the engine to STATE_PREDICT; resetInput returns it to STATE_IDLE and
 * collapses the selection. While expanded, onDraw and onTouchEvent swap mButtons for
 * candidateButtons and restore it afterwards.
 */
package com.bosch.myspin.chinese;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.android.inputmethod.pinyin.R;
import com.android.inputmethod.pinyin.b;
import com.bosch.myspin.serversdk.uielements.MySpinKeyboardBaseView;
import com.bosch.myspin.serversdk.uielements.MySpinKeyboardButton;
import com.bosch.myspin.serversdk.uielements.keyboardinterface.KeyboardRegister;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Provides input method keyboard for Chinese.
 *
 */
public class PinyinKeyboard extends MySpinKeyboardBaseView {

    /**
     * Static, so the Chinese/English choice is shared by every instance and survives hide and
     * show; only the language key flips it.
     */
    private static boolean chineseMode = true;

    /**
     * Assigned in the constructor only after the superclass constructor returns, so overrides
     * called before that find it null.
     */
    private com.android.inputmethod.pinyin.a imeEngine;

    private String[] chineseLayout;

    private String[] englishLayout;

    private String[] shiftLayout;

    private String[] digitsLayout;

    private String[] digitsEnglishLayout;

    private String[] altDigitsLayout;

    private String[] altDigitsEnglishLayout;

    private Drawable predictionBackground;

    /**
     * True while the candidate grid replaces the keyboard; set by setExpanded and cleared by
     * resetInput.
     */
    private boolean expanded;

    private MySpinKeyboardButton languageButton;

    private MySpinKeyboardButton expandButton;

    private MySpinKeyboardButton closeButton;

    private MySpinKeyboardButton upButton;

    private ArrayList<MySpinKeyboardButton> candidateButtons = new ArrayList<MySpinKeyboardButton>();

    private MySpinKeyboardButton downButton;

    /**
     * Holds the keyboard's own button list while onTouchEvent has swapped in candidateButtons;
     * null outside that swap.
     */
    private ArrayList<MySpinKeyboardButton> savedButtons;

    /**
     * Captured in checkForSpecialKeys when the key with text "，" is seen, so updateCommaButton can
     * relabel it; stays null until then.
     */
    private MySpinKeyboardButton commaButton;

    /**
     * Grid cell size computed in placeArrowKeys and reused by buildPredictionPage for cell
     * positions and spans.
     */
    private int buttonWidth;

    private int buttonHeight;

    /**
     * Index into c of the first entry of each grid page found so far; page indexes this list.
     * Entry 0 is added on the first expand, and later entries as each page's fifth row is laid
     * out.
     */
    private ArrayList<Integer> pageStarts = new ArrayList<Integer>();

    private int page;

    /**
     * Creates a new keyboard object
     *
     * @param context context to use for this object
     */
    public PinyinKeyboard(final Context context, final int width, int height) {
        super(context, width, height);
        imeEngine = new com.android.inputmethod.pinyin.a(context);

        predictionBackground =
                context.getResources()
                        .getDrawable(R.drawable.myspin_chinese_keyboard_predictionlist);
    }

    @Override
    public void hide() {
        // Resetting before hiding collapses the composing selection, so the engine is idle when
        // the keyboard is shown again.
        resetInput();
        resetEventStates();
        super.hide();
    }

    @Override
    protected boolean checkForSpecialFunction(String symbol, int start, int end) {
        boolean specialFunction = false;

        // Same string getLabel returns for "*enter"; it ends composition only in the input or
        // predict state and returns false either way.
        if (symbol.equals("\u786e\u8ba4")) {
            if (imeEngine.h == b.STATE_INPUT
                || imeEngine.h == b.STATE_PREDICT) {
                resetInput();
            }
        } else if (symbol.equals("中/EN")) {
            // Flipping the static flag and regenerating the layout makes getLayout return the
            // other language's arrays; returns true.
            chineseMode = !chineseMode;
            resetInput();
            generateKeyboardLayout();
            return true;
        } else if (symbol.equals("\u9009\u5b9a")) {
            if (imeEngine.c.size() > 0) {
                String candidate = imeEngine.c(mBarPos);
                commitCandidate(candidate, start, end);
                specialFunction = true;
            } else {
                resetInput();
            }
        } else if (symbol.equals("?!&\n123")) {
            resetInput();

        } else if (symbol.equals("。")) {
            // Commits the entry at mBarPos if c has any, then resets and collapses the selection;
            // returns false.
            if (imeEngine.c.isEmpty() == false) {
                String candidate = imeEngine.c(mBarPos);                
                commitCandidate(candidate, start, end);
            }
            resetInput();
            mEditText.setSelection(mEditText.getSelectionEnd());

        } else if (symbol.equals("，")) {
            // Collapsing the selection leaves the current composing text in the field as typed
            // text.
            mEditText.setSelection(mEditText.getSelectionEnd());
            
        } else if (symbol.startsWith("*")) {
            // ignore

        } else if ((mType == 1001 || mType == 1002 || mType == 1003) 
                && chineseMode) {
            inputLetter(symbol, start, end);
            specialFunction = true;

        }
        return specialFunction;
    }

    /**
     * Finds the first entry of c equal to symbol and passes its index to b(int); if nothing
     * matches, the text and engine are left untouched.
     */
    private void commitCandidate(String symbol, int start, int end) {
        for (int i = 0; i < imeEngine.c.size(); i++) {
            String candidate = (String) imeEngine.c.get(i);
            if (symbol.equals(candidate)) {
                imeEngine.b(i);
                if (!imeEngine.c.isEmpty()
                    && imeEngine.h != b.STATE_PREDICT) {
                    // While c still has entries and the state is not predict, the new composing
                    // text replaces the selection and stays selected for further input.
                    String composingStr = imeEngine.d();
                    mEditText.setText(new StringBuffer(mEditText.getText()
                        .toString()).replace(start, end, composingStr)
                        .toString());
                    mEditText.setSelection(start, start
                        + composingStr.length());
                } else {
                    // Otherwise final text is written: f() replaces symbol when longer and not
                    // predicting, and the cursor lands after it.
                    if (b.STATE_PREDICT != imeEngine.h
                        && symbol.length() < imeEngine.f()
                            .length()) {
                        symbol = imeEngine.f();
                    }
                    mEditText
                        .setText(new StringBuffer(mEditText.getText()
                            .toString()).replace(start, end, symbol)
                            .toString());
                    mEditText.setSelection(start
                        + symbol.length());

                    // The engine enters STATE_PREDICT and gets up to three characters before the
                    // cursor: cursor at 5 passes characters 2 to 4, cursor at 2 passes 0 to 1.
                    imeEngine.h = b.STATE_PREDICT;
                    int pre = mEditText.getSelectionEnd();
                    imeEngine.a(mEditText
                        .getText()
                        .toString()
                        .subSequence(Math.max(0, pre - 3), pre));
                }
                // The first entry becomes the highlighted one again and the flyin row is rebuilt
                // from the new c.
                mBarPos = 0;
                addFlyin();
                break;
            }
        }
    }

    @Override
    protected boolean checkForSpecialDelete(int start, int end) {
        boolean delete = false;
        if (imeEngine.h == b.STATE_PREDICT) {
            resetInput();
            delete = true;
        } else if (imeEngine.e() > 0
            && start != end) {
            imeEngine.b();
            imeEngine.b(-1);
            // The selection holds the composing text, so replacing [start, end) with d() swaps old
            // composing text for the engine's shortened one.
            mEditText.setText(new StringBuffer(mEditText.getText()
                .toString()).replace(start, end,
                imeEngine.d()).toString());
            mEditText.setSelection(start, end - 1);
            addFlyin();
            delete = true;
        } else {
            resetInput();
        }
        return delete;
    }

    private void inputLetter(String symbol, int start, int end) {
        // A second apostrophe in a row is not added to the composing text
        if (!symbol.equals("'")
            || !imeEngine.d().endsWith("'")) {
            // Locale.US keeps lowercasing independent of the device locale, where for example
            // Turkish rules map 'I' differently.
            symbol = symbol.toLowerCase(Locale.US);

            // Passed as the second argument of a(char, boolean); true when e() is 0 or the engine
            // is still in STATE_PREDICT after a commit.
            boolean reset = imeEngine.e() == 0
                || imeEngine.h == b.STATE_PREDICT;

            imeEngine.h = b.STATE_INPUT;
            imeEngine.a(symbol.charAt(0),
                reset);
            imeEngine.b(-1);
            String composingStr = imeEngine.d();
            StringBuilder typed = new StringBuilder(mEditText.getText()
                .toString());
            mEditText.setText(typed.replace(start, end, composingStr)
                .toString());
            // Keeping the composing text selected lets the next letter, delete or commit replace
            // exactly that range through start and end.
            mEditText.setSelection(start, start + composingStr.length());
            mBarPos = 0;
        }
        // Runs even when a repeated apostrophe was skipped, so the flyin row is always rebuilt.
        addFlyin();
    }

    @Override
    protected String getLabel(String symbol) {
        // Symbols other than "*enter" and "*space" get an empty label.
        String label = "";
        if (symbol.equals("*enter")) {
            label = "\u786e\u8ba4";
        } else if (symbol.equals("*space")) {
            label = "\u9009\u5b9a";
        }
        return label;
    }

    @Override
    protected String[] getLayout(int type) {
        String[] layout;
        // Types 1002 and 1003 use chineseLayout in Chinese mode but the shift layout in English;
        // 1004 and 1005 pick digit layouts; other types fall to the default.
        switch (type) {
        case 1002:
        case 1003:
            layout = chineseMode ? chineseLayout : shiftLayout;
            break;
        case 1004:
            layout = chineseMode ? digitsLayout : digitsEnglishLayout;
            break;
        case 1005:
            layout = chineseMode ? altDigitsLayout : altDigitsEnglishLayout;
            break;
        default:
            layout = chineseMode ? chineseLayout : englishLayout;
        }
        return layout;
    }

    @Override
    protected int getResourceId(String symbol) {
        // Returns 0 for every symbol.
        int resource = 0;
        if (symbol.equals("*flyinpushed")) {
        }
        return resource;
    }

    @Override
    protected String getImeText(int type) {
        // Every type gets the same label as the enter key.
        return "\u786e\u8ba4";
    }

    @Override
    protected void handleButtonEventFlyin(MySpinKeyboardButton elem) {

        // Buttons without text carry no action and are ignored.
        if (elem == null || elem.getText() == null) {
            return;
        }

        String input = elem.getText();

        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();

        // savedButtons is non-null while onTouchEvent has candidateButtons swapped in. Restoring
        // here lets later steps such as addFlyin add to the keyboard's own list, and clearing it
        // stops onTouchEvent from restoring a second time.
        if (savedButtons != null) {
            mButtons = savedButtons;
            savedButtons = null;
        }

        if (input.equals("*expand")) {
            setExpanded(true);

        } else if (input.equals("*close")) {
            setExpanded(false);

        } else if (input.equals("*up")) {
            // Going up never goes below page 0.
            page = Math.max(0, page - 1);
            setExpanded(true);

        } else if (input.equals("*down")) {
            // 25 is one page of five rows by five cells. If the next page's start is known and c
            // holds fewer entries than that page could need (capped by b_3), c's current size is
            // appended to d and d(int) is called with d's last index.
            page++;
            if (pageStarts.size() > page) {
                int candidatesCount =
                        Math.min(pageStarts.get(page) + 25, imeEngine.b_3);
                if (imeEngine.c.size() < candidatesCount) {
                    imeEngine.d.add(imeEngine.c.size());
                    imeEngine.d(imeEngine.d.size() - 1);
                }
            }
            // When no start is known for the new page, page falls back to the last known one, so
            // pressing down on the last page stays there.
            page = Math.min(pageStarts.size() - 1, page);
            setExpanded(true);

        } else {
            // In the text types these punctuation keys replace the selection and the two
            // characters before it with the mark plus a space, for example ": ".
            if (":;,?!".contains(input)
                    && (mType == 1001 || mType == 1002 || mType == 1003)) {
                mEditText.setText(new StringBuffer(mEditText.getText()
                        .toString()).replace(start - 2, end,
                        (input.substring(0, 1).concat(" "))).toString());
                mEditText.setSelection(end);
            } else {
                commitCandidate(input, start, end);
            }
            
            // Any other choice, whether punctuation or a committed entry, collapses the grid.
            setExpanded(false);
        }
    }

    @Override
    protected void languageButtonPressed() {
        // Language switching is delegated to the KeyboardRegister singleton.
        KeyboardRegister.getInstance().onLanguageButtonClick();
    }

    @Override
    protected void loadLayouts() {

        Resources res = getResources();

        // All seven arrays are loaded before generateKeyboardLayout because getLayout may return
        // any of them, depending on type and chineseMode.
        chineseLayout = res.getStringArray(R.array.keyboard_zh);
        englishLayout = res.getStringArray(R.array.keyboard_zh_en);
        shiftLayout = res.getStringArray(R.array.keyboard_zh_shift);
        digitsLayout = res.getStringArray(R.array.keyboard_zh_digits);
        digitsEnglishLayout = res.getStringArray(R.array.keyboard_zh_digits_en);
        altDigitsLayout = res.getStringArray(R.array.keyboard_zh_digits_alt);
        altDigitsEnglishLayout =
            res.getStringArray(R.array.keyboard_zh_digits_alt_en);

        generateKeyboardLayout();
        invalidate();
    }

    @Override
    protected void loadSpecialLabels() {
        // These five buttons must exist before setButtonResources, placeArrowKeys,
        // checkForSpecialKeys and prepareDrawing dereference them.
        languageButton = new MySpinKeyboardButton(mKeyboardTypeface);
        expandButton = new MySpinKeyboardButton(mKeyboardTypeface);
        closeButton = new MySpinKeyboardButton(mKeyboardTypeface);
        upButton = new MySpinKeyboardButton(mKeyboardTypeface);
        downButton = new MySpinKeyboardButton(mKeyboardTypeface);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Background and buttons are swapped only for the superclass drawing and restored right
        // after, so layout and touch code keep seeing the keyboard's own list.
        Drawable saveBackground = mBackground;
        ArrayList<MySpinKeyboardButton> saveButtons = mButtons;
        if (expanded) {
            mBackground = predictionBackground;
            mButtons = candidateButtons;
        }
        super.onDraw(canvas);
        mBackground = saveBackground;
        mButtons = saveButtons;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The prediction background is stretched to cover the whole view whenever the layout
        // changes.
        predictionBackground.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While expanded, the superclass hit-tests candidateButtons instead of the keys; the saved
        // list is restored unless handleButtonEventFlyin already did so.
        savedButtons = mButtons;
        if (expanded) {
            mButtons = candidateButtons;
        }
        super.onTouchEvent(event);
        if (savedButtons != null) {
            mButtons = savedButtons;
            savedButtons = null;
        }
        // Every touch event is reported as consumed, whatever the superclass returned.
        return true;
    }

    @Override
    protected void placeArrowKeys() {
        // Cell size is a fixed fraction of the screen's width and height.
        buttonWidth = (int) (0.1728763F * mScreenWidth);
        buttonHeight = (int) (0.16509435F * mScreenHeight);

        int x1 = 3 * mKeyboardPadding;
        int y1 = 2 * mKeyboardPadding;

        int pixelPadding = mKeyboardPadding * 2;

        int x2 = pixelPadding;
        int y2 = x1 + buttonHeight;

        // x3 lies five cell widths right of the 2 * padding left edge that buildPredictionPage
        // uses, so close, up and down sit just right of the five-column grid.
        int x3 = pixelPadding + 5 * buttonWidth;
        int x4 = mScreenWidth - mKeyboardPadding;

        // y5 is the midpoint between y1 + buttonHeight and the keyboard height; up and down stack
        // around it.
        int y5 = (y1 + buttonHeight + mKeyboardHeight) / 2;

        expandButton.setPosition(x2, mRowsRect[0].bottom, x1, x2+x4-x3, false);
        closeButton.setPosition(x3, y2, x1, x4, false);
        upButton.setPosition(x3, y5, y5 - buttonHeight, x4, false);
        downButton.setPosition(x3, y5 + buttonHeight, y5, x4, false);

    }

    @Override
    protected void prepareDrawing() {
        // The language button's label is refit before each drawing pass.
        languageButton.fitLabel();
    }

    @Override
    protected void removeFlyin() {
        super.removeFlyin();
        // Every path that rebuilds or clears the flyin passes through here, so the comma key's
        // label follows each change in engine state.
        updateCommaButton();
    }

    @Override
    protected void setButtonIcon(MySpinKeyboardButton button, int state) {
        super.setButtonIcon(button, state);
        int resource = 0;
        String text = button.getText();
        // State 1 selects the active arrow icon; any other state selects the inactive one.
        if (text.equals("*up")) {
            if (state == 1) {
                resource = R.drawable.myspin_chinese_button_up;
            } else {
                resource = R.drawable.myspin_chinese_button_up_inactive;
            }

        } else if (text.equals("*down")) {
            if (state == 1) {
                resource = R.drawable.myspin_chinese_button_down;
            } else {
                resource = R.drawable.myspin_chinese_button_down_inactive;
            }

        } else if (text.equals("*expand")) {
            resource = R.drawable.myspin_chinese_icon_button_expand;

        } else if (text.equals("*close")) {
            resource = R.drawable.myspin_chinese_icon_button_close;
        }
        // Only the four labeled buttons get a decoded icon; the others keep whatever the
        // superclass set.
        if (resource != 0) {
            Bitmap icon =
                    BitmapFactory.decodeResource(getResources(), resource);
            button.setIcon(icon);
        }
    }

    @Override
    protected void setButtonResources() {
        super.setButtonResources();
        // These labels are what setButtonIcon, handleButtonEventFlyin and checkForSpecialFunction
        // match on, so they must stay in step with those string checks.
        configureButton(languageButton, "中/EN", true, false,
            -1);
        
        configureButton(expandButton, "*expand", true, true, 0);
        configureButton(closeButton, "*close", true, true, 0);
        configureButton(upButton, "*up", true, true, 1);
        configureButton(downButton, "*down", true, true, 1);
    }

    /**
     * Updates type to display. Any pending input is reset first.
     * 
     * @param type
     *            indicator for input field type
     */
    @Override
    public void setType(int type) {
        // The null check covers calls made before the constructor has assigned imeEngine.
        if (imeEngine != null) {
            resetInput();
        }
        super.setType(type);
        
    }
    
    @Override
    public void show() {
        // Each show starts idle and in type 1002, whatever type was active before.
        resetInput();
        super.show();
        resetBaseButtonsText();
        setType(1002);
    }

    private void updateCommaButton() {
        if (commaButton != null) {
            // The key types an apostrophe only while c has entries and the state is not predict;
            // inputLetter then feeds that apostrophe to the engine. Otherwise it types the
            // full-width comma.
            if (imeEngine.c.isEmpty()) {
                commaButton.setText("，");
            } else if (imeEngine.h == b.STATE_PREDICT) {
                commaButton.setText("，");
            } else {
                commaButton.setText("'");
            }
        }
    }

    private void setExpanded(boolean expand) {
        expanded = expand;
        // The flyin row is hidden while the grid is shown and shown again when it collapses.
        mShowFlyin = !expanded;
        if (expanded) {
            // An empty pageStarts means a fresh expand, so the grid starts at page 0.
            if (pageStarts.size() == 0) {
                pageStarts.add(0);
                page = 0;
            }
            buildPredictionPage();
        } else {
            // Clearing the page starts makes the next expand begin again at page 0.
            pageStarts.clear();
        }
    }

    private void resetInput() {

        imeEngine.a();
        imeEngine.h = b.STATE_IDLE;
        expanded = false;
        mBarPos = 0;
        pageStarts.clear();
        removeFlyin();
        // mEditText may not be attached yet, for example when show or setType runs first.
        if (mEditText != null) {
            mEditText.setSelection(mEditText.getSelectionEnd());
        }
    }

    private void buildPredictionPage() {
        // Rebuilt from scratch on each call, starting at pageStarts[page] and filling at most five
        // rows of five cells.
        candidateButtons.clear();

        int x = 2 * mKeyboardPadding;
        int y = 3 * mKeyboardPadding + buttonHeight;
        int index = pageStarts.get(page);
        for (int row = 0; row < 5 && index < imeEngine.c.size(); row++) {
            // Column span of each candidate in this row, from its text length
            int[] w = { 1, 1, 1, 1, 1 };
            int width = 0;
            int cell = 0;
            for (; cell < 5; cell++) {
                if (index + cell == imeEngine.c.size()) {
                    break;
                }
                // Span is length / 3 + 1, capped at 3. For lengths 2, 7 and 4 the spans are 1, 3
                // and 2; the running width hits 6 at the third entry, so the loop breaks with cell
                // at 2.
                w[cell] = Math.min(3, ((String) imeEngine.c.get(index + cell)).length() / 3 + 1);
                width += w[cell];
                if (width >= 5) {
                    break;
                }
            }
            // The overflow is trimmed from the entry that broke the loop, so in that example spans
            // 1, 3, 2 become 1, 3, 1 and the row fills exactly five cells.
            while (width > 5) {
                w[cell]--;
                width--;
            }

            for (int col = 0, position = 0; position < 5
                && index < imeEngine.c.size(); col++) {
                String symbol = (String) imeEngine.c.get(index);

                // The first entry of the fifth row is recorded as the next page's start, once per
                // page, so that row appears again at the top of the next page.
                if (row == 4 && col == 0
                    && pageStarts.size() == page + 1) {
                    pageStarts.add(index);
                }
                MySpinKeyboardButton button =
                        new MySpinKeyboardButton(mKeyboardTypeface);

                button.setBackground(getResources().getColor(R.color.myspin_chinese_prediction_color));

                button.setText(symbol);
                button.setFlyinButton(true);
                button.setSpecialKey(true);
                button.setTextSize(mTextSize);
                button.setRightPadding(mButtonPadding);
                button.setPosition(x + position * buttonWidth, y + row
                    * buttonHeight, buttonHeight - 2, w[col] * buttonWidth - 2,
                    true);
                candidateButtons.add(button);
                index++;
                position += w[col];
            }

        }
        // Up is shown active only past page 0; down only when a later page start has been
        // recorded.
        int resource = R.drawable.myspin_chinese_button_up_inactive;
        if (page > 0) {
            resource = R.drawable.myspin_chinese_button_up;
        }
        upButton.setIcon(BitmapFactory.decodeResource(getResources(), resource));
        resource = R.drawable.myspin_chinese_button_down_inactive;
        if (pageStarts.size() > page + 1) {
            resource = R.drawable.myspin_chinese_button_down;
        }
        downButton
            .setIcon(BitmapFactory.decodeResource(getResources(), resource));

        // Close, up and down are appended so they are drawn and hit-tested together with the grid
        // cells.
        candidateButtons.add(closeButton);
        candidateButtons.add(upButton);
        candidateButtons.add(downButton);
    }

    @Override
    protected boolean checkForSpecialKeys(MySpinKeyboardButton elem, int x, int y) {
        String key = elem.getText();
        boolean special = false;
        if (key.equals("*zhen")) {
            special = true;
            // The last entry of mButtons serves as the anchor, and its right and bottom place the
            // language button for the "*zhen" key; only this key returns true.
            MySpinKeyboardButton delete = mButtons.get(mButtons.size() - 1);
            placeKey(languageButton, delete.getPosition().right, delete.getPosition().bottom, x, y);
            
        } else {
            if (key.equals("，")) {
                commaButton = elem;
            }
        }
        
        return special;
    }

    @Override
    protected void addFlyin() {
        // Clearing first prevents flyin buttons from piling up in mButtons across repeated calls.
        removeFlyin();
        if (imeEngine.c.size() == 0) {
            return;
        }
        // With a row width of 1000 px: flyinWidth is 700, margin 40 and charWidth 60, so a
        // two-character entry takes 160 px.
        int flyinWidth = (int)(mRowsRect[0].width() * 0.1 * 7.0);
        int margin = (int)(mRowsRect[0].width() * 0.04);
        int charWidth = (flyinWidth / 7) - margin;
        mShowFlyin = true;

        int i = 0;
        int start = expandButton.getPosition().right;
        for (i = 0; i < Math.min(7, imeEngine.c.size()); i++) {
            String content = (String) imeEngine.c.get(i);
            // The row stops at the first entry that does not fit, even if later, shorter entries
            // would.
            if (content.length() * charWidth + margin > flyinWidth) {
                // End the line if there is not sufficient
                // space left
                break;
            }
            mButtonFlyin = new MySpinKeyboardButton(mKeyboardTypeface);

            // newDrawable gives each button its own drawable, so pressed state and bounds are not
            // shared between buttons.
            mButtonFlyin.setBackground(mBtnBackgroundFlyin.getConstantState()
                .newDrawable());
            mButtonFlyin
                .setBackgroundPressed(mBtnBackgroundFlyinPressed
                    .getConstantState().newDrawable());

            mButtonFlyin.setText(content);
            mButtonFlyin.setFlyinButton(true);
            mButtonFlyin.setSpecialKey(true);
            // The remaining width shrinks by each placed button, and each button starts where the
            // previous one ended.
            flyinWidth -= margin + content.length() * charWidth;
            mButtonFlyin.setPosition(start, mRowsRect[0].bottom,
                mRowsRect[0].height(), margin + content.length() * charWidth,
                true);
            // Only the first button is drawn pressed, matching the mBarPos of 0 that callers set.
            mButtonFlyin.setButtonPressed(i == 0);
            mButtons.add(mButtonFlyin);
            start = mButtonFlyin.getPosition().right;
        }

        setButtonTextSize();

        // The expand button is added only when fewer entries were laid out than b_3.
        if (i < imeEngine.b_3) {
            mButtons.add(expandButton);
        }
    }
}
