// Stand-in for the messenger's connect SDK (a sign-in and share service, not rebuilt): the outcome of a messenger call.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
