/*
 * Runs a caller-supplied call on a `SafeAsyncTask` and routes the outcome to optional listeners:
 * prepare before start, success with the result, and on exception either the fail listener or
 * `ErrorHandler`. The finally listener runs after the success or failure handling. Prepare, fail
 * and finally listeners are fields read when each callback fires, so each must be set before its
 * callback runs. Setters return `this` for chaining.
 */
package com.talderex.radio.newview.utils;

import android.app.Activity;
import android.content.Context;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.setting.LogoutUtils;
import com.talderex.radio.utils.ErrorHandler;

public class ApiTaskUtils<T> {
    private Context context;
    private ApiTaskUtils.PrepareListener prepareListener;
    private ApiTaskUtils.FinallyListener finallyListener;
    private ApiTaskUtils.FailListener failListener;
    /**
     * `ApiError` code that, on the fail-listener path and with a logged-in account, causes a
     * logout.
     */
    public static final int CODE_UNREGISTER = 130;

    public ApiTaskUtils(Context context){
        this.context = context;
    }

    public  void fetchDataFromNet(ApiTaskUtils.CallListener<T> callListener,
                                ApiTaskUtils.SuccessListener<T> successListener){
        new SafeAsyncTask<T>() {
            @Override
            public T call() throws Exception {
                // A null call listener gives a null result, which still reaches the success
                // listener and then the finally listener.
                if(callListener == null) {
                    return null;
                }
                return callListener.call();
            }

            @Override
            protected void onSuccess(T t) throws Exception {
                if(successListener != null) {
                    successListener.onSuccess(t);
                }
                if(finallyListener != null) {
                    finallyListener.onFinally();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // Without a fail listener the context must be an `Activity` for `ErrorHandler`.
                // The unregister check runs only when a fail listener is present.
                if(failListener == null) {
                    ErrorHandler.handleException(((Activity) context), e);
                } else {
                    failListener.onFail(e);

                    isUnregister(e);
                }

                if(finallyListener == null) {
                    return;
                }
                finallyListener.onFinally();
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if(prepareListener == null) {
                    return;
                }
                prepareListener.onPre();
            }
        }.execute();
    }


    /**
     * Both conditions must hold: an `ApiError` with code 130 and a logged-in account. Once logged
     * out, further such errors do nothing here.
     */
    private void isUnregister(Exception e) {
        // 未注册
        if ((e instanceof ApiError && ((ApiError) e).code == CODE_UNREGISTER)
                && FMApp.getFMApp().getAccountManager().isLogin()) {
            new LogoutUtils(context).doLogout();
        }
    }

    public ApiTaskUtils<T> setFailListener(ApiTaskUtils.FailListener failListener){
        this.failListener = failListener;
        return this;
    }

    public ApiTaskUtils<T> setPreparListener(PrepareListener prepareListener){
        this.prepareListener = prepareListener;
        return this;
    }

    public ApiTaskUtils<T> setFinallyListener(FinallyListener finallyListener){
        this.finallyListener = finallyListener;
        return this;
    }

    public interface CallListener<T>{
        public T call()throws Exception;
    }

    public interface SuccessListener<T>{
        public void onSuccess(T t) throws Exception;
    }

    public interface FailListener{
        public void onFail(Exception e) throws RuntimeException;
    }

    public interface PrepareListener{
        public void onPre();
    }

    public interface FinallyListener{
        public void onFinally();
    }
}
