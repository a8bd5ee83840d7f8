package com.talderex.radio;

/**
 * Ids of the bindable properties and variables of the app's data-binding layouts (the class the
 * data-binding compiler would write). Every binding's variable is named "item".
 */
public class BR {
    public static final int _all = 0;
    public static final int item = 13;
}
