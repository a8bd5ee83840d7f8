/* Stand-in for the Bosch mySPIN keyboard library (proprietary, not served): a keyboard an app adds to mySPIN. */
package com.bosch.myspin.keyboardlib.uielements.keyboardinterface;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.bosch.myspin.keyboardlib.uielements.KeyboardInputWriter;

import java.util.List;

public interface KeyboardExtension {
    View createKeyboard(Context context, int width, int height);

    View getKeyboard();

    List<String> getSupportedKeyboardLocals();

    void hide();

    void dismiss();

    void enableLanguageButton();

    void disableLanguageButton();

    boolean removeFlyin();

    boolean hidePredictions();

    void setInputWriter(KeyboardInputWriter inputWriter);

    void setFocusColor(Integer focusColor);

    void setEditText(EditText editText);

    void setType(int type);

    int getType();

    void show();

    String getId();
}
