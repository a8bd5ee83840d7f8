/*
 * Collects or uncollects a programme while a progress dialog from ProgressDialogTask is shown. It
 * then reports the outcome with toasts and, only on a zero result, forwards the change to the
 * Cosmos web page. run() folds both API calls into one integer code that onSuccess interprets.
 */
package com.talderex.radio.utils.cosmos;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.dialogfragment.ProgressDialogTask;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.Toaster;

public class CollectTask extends ProgressDialogTask<Integer> {
    private String pid;
    private boolean collect;
    private Context context;
    public CollectTask(Context context, String pid, boolean collect) {
        super((FragmentActivity)context, R.string.collect_operate_dialog_tip);
        this.pid = pid;
        this.collect = collect;
        this.context = context;
    }

    @Override
    public Integer run() throws Exception {
        // For collect, the API's integer is returned unchanged. For uncollect, the boolean is
        // mapped so true gives 0 and false gives 1, which makes 0 the success code in both
        // branches.
        return collect ? FMApp.getFMApp().getFmApi().collectProgramme(pid)
                : (FMApp.getFMApp().getFmApi().unCollectProgramme(pid) ? 0 : 1);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        ErrorHandler.handleException ((Activity)context, e);
    }

    @Override
    protected void onSuccess(Integer returnValue) throws Exception {
        super.onSuccess(returnValue);
        // Collect: 1 shows complicate_collect_programme, any other non-zero value shows
        // collect_programme_failed, and 0 shows nothing. Uncollect can only yield 0 or 1, and 1
        // shows uncollect_programme_failed.
        if (collect) {
            if (returnValue == 1) {
                Toaster.showShort((Activity)context, R.string.complicate_collect_programme);
            }else if (returnValue != 0) {
                Toaster.showShort((Activity)context, R.string.collect_programme_failed);
            }
        } else {
            if (returnValue == 1) {
                Toaster.showShort((Activity)context, R.string.uncollect_programme_failed);
            }
        }
        // Only a 0 result notifies the web page, so a collect returning 1 shows a toast but sends
        // no reaction. pid + "" yields the same text, or "null" for a null pid.
        if (returnValue == 0) {
            CosmosEventSender.getInstance().sendUserReactionSongList(pid + "", collect);
        }
    }
}
