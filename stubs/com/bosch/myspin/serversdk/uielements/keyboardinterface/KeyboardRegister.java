/*
 * Stand-in for the Bosch mySPIN server SDK (proprietary, not served): the keyboards apps add. The head unit
 * asks for one by id (getExternalKeyboard); onHideRequest hides them all.
 */
package com.bosch.myspin.serversdk.uielements.keyboardinterface;

import com.bosch.myspin.keyboardlib.uielements.keyboardinterface.KeyboardExtension;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class KeyboardRegister {
    private static final KeyboardRegister INSTANCE = new KeyboardRegister();

    private final Map<String, KeyboardExtension> keyboards = new LinkedHashMap<>();

    private KeyboardRegister() {
    }

    public static KeyboardRegister getInstance() {
        return INSTANCE;
    }

    public synchronized void registerExternalKeyboard(KeyboardExtension keyboard) {
        keyboards.put(keyboard.getId(), keyboard);
    }

    public synchronized KeyboardExtension getExternalKeyboard(String id) {
        return keyboards.get(id);
    }

    public void onHideRequest() {
        List<KeyboardExtension> all;
        synchronized (this) {
            all = new ArrayList<>(keyboards.values());
        }
        for (KeyboardExtension keyboard : all) {
            keyboard.hide();
        }
    }
}
