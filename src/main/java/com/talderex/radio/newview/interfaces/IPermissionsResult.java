/*
 * Callback contract for the outcome of a permission request, with a separate method for a
 * cancelled request that carries its request and result codes.
 */
package com.talderex.radio.newview.interfaces;

public interface IPermissionsResult {

    /**
     * 请求权限后的回调
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onRequestCanceled(int requestCode, int resultCode);

}
