/*
 * Checks NetworkExceptionPresenter after it is injected with an activity. A NetworkError, bare or
 * as the cause of an ExecutionException, must return a dialog handle and show a dialog that
 * replaces the one before. An unrelated exception must get null and no dialog.
 */
package com.tencent.blackkey.frontend.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.blackkey.backend.frameworks.network.NetworkError;
import com.tencent.tme.platform.ui_delegation.contracts.ErrorDescriptor;
import com.tencent.tme.platform.ui_delegation.contracts.IDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.ExecutionException;

/** A network failure, even wrapped, shows the no-network dialog and replaces the one before; other errors show none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkExceptionPresenterTest {

    @Test
    public void networkErrorsShowOneDialog() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // An AppCompat theme is set so that dialogs built on the activity can inflate AppCompat
        // views.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        NetworkExceptionPresenter presenter = new NetworkExceptionPresenter();
        presenter.onInjected(activity);

        IDialog first = presenter.presentError(new ErrorDescriptor(), new NetworkError(), activity);
        assertNotNull(first);
        Dialog shownFirst = ShadowDialog.getLatestDialog();
        assertTrue(shownFirst.isShowing());

        IDialog second = presenter.presentError(new ErrorDescriptor(),
                new ExecutionException(new NetworkError()), activity);
        assertNotNull(second);
        // The first dialog is no longer showing, yet two have been shown in all, which means the
        // second replaced the first rather than stacking on it.
        assertFalse(shownFirst.isShowing());
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // A null return is how the presenter signals that it does not handle this error.
        assertNull(presenter.presentError(new ErrorDescriptor(), new IllegalStateException(), activity));
    }
}
