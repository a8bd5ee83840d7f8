/*
 * Stand-in for the AOSP Pinyin IME engine (native libjni_pinyinime with its dictionary; not served). Without
 * the dictionary there are no Hanzi: the letters typed form the composition (syllables split by "'"), and the
 * only candidate is the composition itself, so the keyboard still writes what was typed. Choosing it ends the
 * composition; in the PREDICT state there are no predictions.
 */
package com.android.inputmethod.pinyin;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PinyinEngine {

    public enum InputState {
        IDLE, INPUT, PREDICT
    }

    public InputState inputState = InputState.IDLE;
    /** The candidates loaded so far. */
    public final List<String> candidates = new ArrayList<>();
    /** Start index in candidates of each page the keyboard loaded. */
    public final List<Integer> positions = new ArrayList<>();
    /** How many candidates there are in all. */
    public int totalCount;

    private final StringBuilder composing = new StringBuilder();
    private CharSequence predictionContext = "";
    private String committed = "";

    public PinyinEngine(Context context) {
    }

    public void addLetter(char letter, boolean newComposition) {
        if (newComposition) {
            composing.setLength(0);
            committed = "";
        }
        composing.append(letter);
        updateCandidates();
    }

    public void deleteLetter() {
        if (composing.length() > 0) {
            composing.setLength(composing.length() - 1);
        }
        updateCandidates();
    }

    /**
     * Chooses candidate index; -1 chooses none. Choosing the composition ends it.
     */
    public void select(int index) {
        if (index < 0 || index >= candidates.size()) {
            return;
        }
        committed = candidates.get(index);
        composing.setLength(0);
        inputState = InputState.PREDICT;
        updateCandidates();
    }

    public String candidateAt(int index) {
        return (index >= 0 && index < candidates.size()) ? candidates.get(index) : "";
    }

    /** The composition as shown in the field. */
    public String composition() {
        return composing.toString();
    }

    /** The whole text of the composition, chosen part included. */
    public String fullComposition() {
        return committed + composing;
    }

    public int composingLength() {
        return composing.length();
    }

    /** Sets the text before the cursor that predictions start from. */
    public void setComposition(CharSequence text) {
        predictionContext = text == null ? "" : text;
        updateCandidates();
    }

    /** Loads the candidates of the page that starts at positions.get(page): there are no more. */
    public void extendCandidates(int page) {
        totalCount = candidates.size();
    }

    public void reset() {
        composing.setLength(0);
        committed = "";
        predictionContext = "";
        candidates.clear();
        positions.clear();
        totalCount = 0;
    }

    private void updateCandidates() {
        candidates.clear();
        positions.clear();
        String text = composing.toString().replace("'", "");
        if (text.length() > 0) {
            candidates.add(text);
        }
        positions.add(0);
        totalCount = candidates.size();
    }
}
