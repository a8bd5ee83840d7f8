/*
 * Drives BridgeEngine with a runtime that records every script it would load into a page, a scheme
 * config for the "demo" scheme, and a two-level parser tree. The tree is the echo plugin with its
 * say action below it. A demo url's path picks the plugin and the action; the action reads the
 * query parameters and answers through its JS caller. The engine then wraps that answer in the
 * scheme's method template. Results travel through static fields, cleared before each test,
 * because the parsers are registered only as classes.
 */
package com.tencent.jsengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.lordaren.pay.jsb.plugin.pay.WXPayAction;
import com.lordaren.pay.wechat.WechatPayEvent;
import com.tencent.jsengine.core.ActionParser;
import com.tencent.jsengine.core.BaseBridgeParser;
import com.tencent.jsengine.core.BridgeEngine;
import com.tencent.jsengine.core.PluginParser;
import com.tencent.jsengine.request.PathNode;
import com.tencent.jsengine.request.RequestInfo;
import com.tencent.jsengine.runtime.BaseEngineRuntime;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import lib.jsbridge.engine.config.JsConfigService;
import lib.jsbridge.engine.config.SchemeConfig;

/** A page's bridge url goes through BridgeEngine to the action its path names, and the answer goes back into the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BridgeEngineTest {
    /**
     * Every script the runtime would run in the page, in the order it was sent.
     */
    static final List<String> scripts = new ArrayList<>();
    /**
     * The request the say action last received, or null when no action has run.
     */
    static RequestInfo lastRequest;

    private BridgeEngine engine;
    private PageRuntime runtime;

    /**
     * A runtime with no real web view: it is constructed with null arguments and only records
     * scripts.
     */
    static class PageRuntime extends BaseEngineRuntime<View> {
        PageRuntime() {
            super(null, null, null);
        }

        @Override
        protected void webLoad(View webView, String script) {
            scripts.add(script);
        }
    }

    /**
     * Public static with a no-argument constructor, because it is registered by class through
     * addConfig.
     */
    public static class DemoScheme implements SchemeConfig {
        @Override
        public String getScheme() {
            return "demo";
        }

        @Override
        public JsConfigService getJsConfigService() {
            return new JsConfigService() {
                @Override
                public String jsMethodTemplate() {
                    // %s is filled with the answer object; the tests strip "page.answer(" and the
                    // closing ")" to parse that object as JSON.
                    return "page.answer(%s)";
                }

                @Override
                public String jsEventTemplate() {
                    return "page.event('%s', %s)";
                }
            };
        }

        @Override
        public String eventPrefix() {
            return null;
        }

        @Override
        public Map<String, Class<? extends BaseBridgeParser>> childrenParserMapping() {
            // The first path segment "echo" maps to EchoPlugin.
            return Collections.singletonMap("echo", EchoPlugin.class);
        }

        @Override
        public Pair<String, String> urlReplaceSymbol(String url) {
            return null;
        }
    }

    public static class EchoPlugin extends PluginParser {
        public EchoPlugin(BaseEngineRuntime<? extends View> runtime) {
            super(runtime);
        }

        @Override
        public Map<String, Class<? extends BaseBridgeParser>> childrenParserMapping() {
            // Below echo, the segment "say" maps to SayAction, which gives the path echo/say.
            return Collections.singletonMap("say", SayAction.class);
        }
    }

    public static class SayAction extends ActionParser {
        public SayAction(BaseEngineRuntime<? extends View> runtime) {
            super(runtime);
        }

        @Override
        public boolean onParseRequest(PathNode node, RequestInfo requestInfo) {
            lastRequest = requestInfo;
            String text = requestInfo.getParams().get("text");
            if ("fail".equals(text)) {
                throw new IllegalStateException("{\"reason\":\"refused\"}");
            }
            try {
                getJsCaller().callback(true, new JSONObject().put("said", text));
            } catch (JSONException e) {
                // JSONException is a checked exception, so it is rethrown as an error that fails
                // the test.
                throw new AssertionError(e);
            }
            return true;
        }
    }

    @Before
    public void setUp() {
        scripts.clear();
        lastRequest = null;
        runtime = new PageRuntime();
        // The scheme is registered on the same runtime the engine is built with.
        runtime.getSchemeConfigurator().addConfig(DemoScheme.class);
        engine = new BridgeEngine(runtime);
    }

    @After
    public void tearDown() {
        // onDestroy runs after every test so that no engine outlives its test.
        engine.onDestroy();
    }

    @Test
    public void callReachesItsActionAndTheAnswerGoesBackToThePage() throws Exception {
        // %20 decodes to a space, and the literal "null" for mode becomes a key with a null value.
        // The "#5" fragment must not end up in the text.
        assertTrue(engine.handleRequestFromJs("demo://echo/say?text=hi%20there&mode=null#5"));

        assertEquals("hi there", lastRequest.getParams().get("text"));
        assertTrue(lastRequest.getParams().containsKey("mode"));
        assertNull(lastRequest.getParams().get("mode"));
        assertEquals(1, scripts.size());
        String script = scripts.get(0);
        assertTrue(script, script.startsWith("page.answer(") && script.endsWith(")"));
        JSONObject answer = new JSONObject(script.substring("page.answer(".length(), script.length() - 1));
        // A success answer has code 0 and names the plugin in "module".
        assertEquals(0, answer.getInt("code"));
        assertEquals("echo", answer.getString("module"));
        assertEquals("hi there", answer.getJSONObject("data").getString("said"));
    }

    @Test
    public void failingActionSendsTheFailureToThePage() throws Exception {
        assertTrue(engine.handleRequestFromJs("demo://echo/say?text=fail"));

        assertEquals(1, scripts.size());
        String script = scripts.get(0);
        JSONObject answer = new JSONObject(script.substring("page.answer(".length(), script.length() - 1));
        // The thrown message is parsed into "data", so "reason": "refused" arrives as a JSON
        // field, and code -1 marks the failure.
        assertEquals(-1, answer.getInt("code"));
        assertEquals("refused", answer.getJSONObject("data").getString("reason"));
    }

    @Test
    public void urlOfAnotherSchemeIsLeftToThePage() {
        // false tells the caller to let the web view load the url itself; no action runs and no
        // script is sent.
        assertFalse(engine.handleRequestFromJs("https://example.com/echo/say?text=hi"));
        assertNull(lastRequest);
        assertTrue(scripts.isEmpty());
    }

    @Test
    public void payResultOfAnOrderThePayActionDidNotIssueIsNotSentToItsPage() {
        // One successful call runs first and its script is discarded, so any script seen
        // afterwards can only come from the pay event.
        assertTrue(engine.handleRequestFromJs("demo://echo/say?text=hi"));
        scripts.clear();

        // The pay event carries an order id that no pay action on this runtime issued, and no
        // script may reach the page because of it.
        new WXPayAction(runtime).onWechatPayEvent(new WechatPayEvent(true, 0, "ok", "order-of-another-page"));

        assertTrue(scripts.isEmpty());
    }
}
