// Stand-in for the Bosch mySPIN server SDK: the head-unit keyboard registry. No head unit is connected
// here, so no keyboard is shown; a hide request tells the listeners the keyboard is gone.
package com.bosch.myspin.serversdk.uielements.keyboardinterface;

import java.util.ArrayList;
import java.util.List;

public class KeyboardRegister {
    private static final KeyboardRegister INSTANCE = new KeyboardRegister();
    private final List<Runnable> hideListeners = new ArrayList<>();

    public static KeyboardRegister getInstance() {
        return INSTANCE;
    }

    public void addHideListener(Runnable listener) {
        hideListeners.add(listener);
    }

    public void onHideRequest() {
        for (Runnable listener : new ArrayList<>(hideListeners)) {
            listener.run();
        }
    }
}
