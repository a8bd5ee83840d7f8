/*
 * Builds a JsEngine over a fake page whose evaluateJavascript only records scripts. A
 * CustomSchemePlugin takes the scheme doubanfm and host app, and maps the plugin name "echo" to
 * EchoPlugin. A matching link is split into plugin, method, query values and the fragment as call
 * id, and it runs the method's action. That action's JSON answer is sent back to the page as a
 * script carrying the call id. Links of another host or scheme, or without a method, are refused
 * and run nothing.
 */
package com.tencent.blackkey.backend.adapters.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.webkit.ValueCallback;

import com.tencent.blackkey.backend.frameworks.jsbridge.ActionWebViewPlugin;
import com.tencent.blackkey.backend.frameworks.jsbridge.JsBridgeConfig;
import com.tencent.blackkey.backend.frameworks.jsbridge.JsBridgeHost;
import com.tencent.blackkey.backend.frameworks.jsbridge.JsEngine;
import com.tencent.blackkey.backend.frameworks.jsbridge.PlatformPlugin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;

/** The app's own links ("scheme://host/plugin/method?args#call") reach the plugin method they name, and its answer reaches the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomSchemePluginTest {
    /**
     * Static because EchoPlugin is handed over as a class, so its action reaches the test only
     * through static state; setUp clears both lists.
     */
    static final List<String> scripts = new ArrayList<>();
    static final List<String> calls = new ArrayList<>();

    public static class EchoPlugin extends ActionWebViewPlugin {
        public EchoPlugin(JsBridgeConfig config) {
            // The method "say" runs this action with the call id and the query values in order. It
            // records "callId:values" and answers with {"said": first value}.
            super(config, Collections.singletonMap("say", () -> (plugin, callId, args) -> {
                calls.add(callId + ":" + String.join(",", args));
                return Single.fromCallable(() -> new JSONObject().put("said", args[0]));
            }));
        }
    }

    private JsEngine engine;
    private CustomSchemePlugin plugin;

    @Before
    public void setUp() {
        scripts.clear();
        calls.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The result callback is never called; only the script text is checked.
        JsBridgeHost page = new JsBridgeHost() {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                scripts.add(script);
            }
        };
        engine = new JsEngine(activity, new JsBridgeConfig(page, null, activity));
        plugin = new CustomSchemePlugin(Collections.singletonList(new PlatformPlugin(EchoPlugin.class, "echo")),
                "doubanfm", "app");
    }

    @Test
    public void linkReachesThePluginMethodAndTheAnswerGoesBack() throws Exception {
        // Trace: plugin echo, method say, values "hello" and "2" (their names text and n dropped),
        // call id c7, so the one recorded call is "c7:hello,2".
        assertTrue(plugin.handleUrl(engine, "doubanfm://app/echo/say?text=hello&n=2#c7"));

        assertEquals(Collections.singletonList("c7:hello,2"), calls);
        assertEquals(1, scripts.size());
        String script = scripts.get(0);
        assertTrue(script, script.contains("\"c7\""));
        // Takes the text from the first "{" to the last "}", the answer object within the script,
        // whatever call wraps it.
        JSONObject answer = new JSONObject(script.substring(script.indexOf("{"), script.lastIndexOf("}") + 1));
        // Code 0 is a successful answer; the action's JSON is under "data".
        assertEquals(0, answer.getInt("code"));
        assertEquals("hello", answer.getJSONObject("data").getString("said"));
    }

    @Test
    public void linksOfOtherHostsOrWithoutMethodAreNotTaken() {
        // Wrong host, then wrong scheme, then no method segment: each is refused, and the action
        // never runs.
        assertFalse(plugin.handleUrl(engine, "doubanfm://other/echo/say?text=x"));
        assertFalse(plugin.handleUrl(engine, "https://app/echo/say?text=x"));
        assertFalse(plugin.handleUrl(engine, "doubanfm://app/echo"));
        assertTrue(calls.isEmpty());
    }
}
