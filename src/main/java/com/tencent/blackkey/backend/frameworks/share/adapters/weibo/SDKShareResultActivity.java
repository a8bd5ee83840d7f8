/*
 * Receives the result of a Weibo share: each new intent is handed to WeiboApi.handleIntent and the
 * activity then finishes. isFirstIn lets the first onResume pass, and any later onResume posts a
 * cancel result built by createCancelIntent. Recreating the activity from saved state clears
 * isFirstIn, so its next resume already counts as a return. The other lifecycle methods only log.
 */
package com.tencent.blackkey.backend.frameworks.share.adapters.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.tencent.blackkey.component.logger.L;

public class SDKShareResultActivity extends Activity
{
    private static final String TAG = "weiboshare#SDKShareResultActivity";
    /**
     * True until the first onResume, and false from the start when the activity is rebuilt from a
     * saved state.
     */
    private boolean isFirstIn = true;

    @NonNull
    private Intent createCancelIntent()
    {
        Intent cancelIntent = new Intent();
        Bundle bundle = new Bundle();
        // The intent carries only this errcode extra, with value 1, for WeiboApi.handleIntent to
        // read.
        bundle.putInt("_weibo_resp_errcode", 1);
        cancelIntent.putExtras(bundle);
        return cancelIntent;
    }

    @Override
    public void onBackPressed()
    {
        // Finishes without posting any result to WeiboApi.
        L.i(TAG, "[onBackPressed]: will finish");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        L.i(TAG, "[onCreate]: isFirstIn:" + isFirstIn);
        // Example: the process is recreated, savedInstanceState is non-null, isFirstIn becomes
        // false, and the next onResume posts a cancel result.
        if (savedInstanceState != null) {
            isFirstIn = false;
            L.i(TAG, "[onCreate]: isFirstIn false");
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        L.i(TAG, "[onDestroy]: ");
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        L.i(TAG, "[onNewIntent]: postRespEvent");
        // Each intent delivered to the running activity is forwarded at once, which also finishes
        // the activity.
        postRespEvent(intent);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        L.i(TAG, "[onPause]: ");
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        L.i(TAG, "[onRestart]: ");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        L.i(TAG, "[onRestoreInstanceState]: ");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        L.i(TAG, "[onResume]: isFirstIn:" + isFirstIn);
        if (isFirstIn) {
            isFirstIn = false;
        } else {
            // Returning to this screen without a new intent counts as a cancelled share
            postRespEvent(createCancelIntent());
        }
        L.i(TAG, "[onResume]: ");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        L.i(TAG, "[onSaveInstanceState]: ");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        L.i(TAG, "[onStart]: ");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        L.i(TAG, "[onStop]: ");
    }

    private void postRespEvent(Intent subIntent)
    {
        // Forwards the intent and then finishes, so each posted result closes this screen.
        WeiboApi.getInstance().handleIntent(subIntent);
        finish();
    }
}
