/*
 * Offers to open a URL in whichever app on the device can handle it. The helper resolves an
 * ACTION_VIEW intent for the URL and builds a confirmation dialog only when some activity matches;
 * the dialog names that app and wires in the caller's button and dismiss listeners.
 * showDialogIfNeed is the short form: its positive button launches the same view intent from the
 * given activity, and it passes no negative or dismiss listener.
 */
package com.talderex.radio.ui.fragment.ad;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.talderex.frodo.utils.Res;
import com.talderex.radio.R;

public class CustomSchemaHelper {
    /**
     * show schema dialog if exist intent-filter to redirect
     *
     * @return true if need show dialog, else false
     */
    public static boolean showDialogIfNeed(final Activity context, final String url) {
        // The listener builds its own intent when the positive button is tapped, so nothing is
        // launched until the user confirms.
        return showRedirectDialogIfNeed(context, url, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            }
        }, null, null);
    }

    /**
     * show open dialog if exist intent-filter to redirect
     *
     * @param position click listener
     * @param negative click listener
     * @param dismiss listener
     * @return true if need show dialog, else false
     */
    public static boolean showRedirectDialogIfNeed(final Activity activity, final String url,
                                                   DialogInterface.OnClickListener position,
                                                   DialogInterface.OnClickListener negative,
                                                   DialogInterface.OnDismissListener dismiss) {
        // A null activity or a null or empty URL returns false without showing anything; false
        // always means no dialog was shown.
        if (activity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, the same ones
        // startActivity would pick for this implicit intent. No match means no dialog and a false
        // result.
        ResolveInfo info = activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null) {
            return false;
        }
        // If the label lookup fails, the name stays empty and the generic message below is used,
        // so the dialog still appears.
        CharSequence appName = "";
        try {
            appName = activity.getPackageManager().getApplicationLabel(info.activityInfo.applicationInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
            appName = "";
        }

        String message;
        if (TextUtils.isEmpty(appName)) {
            message = Res.getString(R.string.default_message_custom_schema_dialog);
        } else {
            message = Res.getString(R.string.message_custom_schema_dialog, appName);
        }

        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.position_button_custom_schema_dialog, position)
                .setNegativeButton(R.string.negative_button_schema_dialog, negative)
                .setOnDismissListener(dismiss)
                .setCancelable(true)
                .create()
                .show();
        return true;
    }
}
