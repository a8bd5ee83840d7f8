// Stand-in for QQ Connect (a sign-in and share service, not rebuilt): the outcome of a QQ call.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
