package com.bosch.myspin.chinese;

import com.bosch.myspin.keyboardlib.uielements.keyboardinterface.KeyboardExtension;
import com.bosch.myspin.serversdk.uielements.keyboardinterface.KeyboardRegister;

/**
 * The Factory to provide the PinyinKeyboard as {@link KeyboardExtension}.
 */
public class PinyinKeyboardFactory {
    /**
     * The external keyboard id.
     */
    public static final String KEYBOARD_ID_MYSPIN_PINYIN = "com.bosch.myspin.keyboard.pinyin";
    /**
     * One shared extension instance, so every init registers the same object.
     */
    private static final KeyboardExtension keyboardExtension = new PinyinKeyboardExtension();

    private PinyinKeyboardFactory() {
        // Throws so the class cannot be instantiated, even through reflection.
        throw new IllegalStateException();
    }

    /**
     * Register the pinyin keyboard extension.
     */
    public static void init() {
        //Register the external keyboard
        KeyboardRegister.getInstance().registerExternalKeyboard(keyboardExtension);
    }
}
