package com.tencent.blackkey.backend.user;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.tencent.blackkey.backend.frameworks.login.model.LoginData;
import com.tencent.blackkey.backend.frameworks.login.persistence.LoginType2;
import com.tencent.qqmusiccommon.cgi.response.CgiResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MOOLoginManagerTest {
    private static LoginData answer(int code) {
        return new Gson().fromJson("{\"uin\":\"42\",\"authst\":\"t\",\"code\":" + code + "}", LoginData.class);
    }

    private static int code(TestObserver<Void> observer) {
        return ((CgiResponse) observer.errors().get(0)).getCode();
    }

    @Test
    public void coolingOffWaitsForTheUserAndDecliningEndsTheWaitWithTheCancelCode() {
        MOOLoginManager manager = new MOOLoginManager();
        TestObserver<Void> waiting = manager.handleCancelAccountDelete(answer(20251), LoginType2.WECHAT).test();
        waiting.assertNotComplete().assertNoErrors();

        manager.cancelCoolingOff(false).test().assertValue(0);
        assertEquals(27873, code(waiting));
        // the credentials are gone: nothing is left to reset with
        manager.resetAccount().test().assertValue(27874);
    }

    @Test
    public void deletionPeriodAndOtherCodesFailAtOnce() {
        MOOLoginManager manager = new MOOLoginManager();
        assertEquals(20252, code(manager.handleCancelAccountDelete(answer(20252), LoginType2.QQ).test()));
        assertEquals(1000, code(manager.handleCancelAccountDelete(answer(1000), LoginType2.QQ).test()));
    }
}
