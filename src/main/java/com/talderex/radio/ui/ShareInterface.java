/*
 * Declares a single callback, bindWeibo, that receives a Bundle of data.
 */
package com.talderex.radio.ui;

import android.os.Bundle;

public interface ShareInterface {

    void bindWeibo(Bundle data);
}
