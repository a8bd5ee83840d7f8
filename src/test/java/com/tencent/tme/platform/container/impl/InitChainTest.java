/*
 * Builds an InitChain over a runtime proxy that returns null for every call. It adds three links
 * whose steps append their name to a shared list when run: two for LifecycleStage and one for
 * PermissionGrantedEvent, added interleaved. Init for one event therefore picks only that event's
 * links and keeps their add order. A second init for the same event does nothing.
 */
package com.tencent.tme.platform.container.impl;

import static org.junit.Assert.assertEquals;

import androidx.annotation.NonNull;

import com.tencent.blackkey.bootstrap.InitStep;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.tme.platform.container.contracts.IInitChainLink;
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent;
import com.tencent.tme.platform.lifecycle.contracts.PermissionGrantedEvent;
import com.tencent.tme.platform.lifecycle.contracts.LifecycleStage;

import io.reactivex.Completable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The init chain runs, for each lifecycle event, the steps of that event's links in link order, once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InitChainTest {
    /**
     * Log of step names in the order their Completables ran; cleared between checks.
     */
    private final List<String> ran = new ArrayList<>();

    private IInitChainLink link(String name, LifecycleEvent event) {
        return new IInitChainLink() {
            @NonNull
            @Override
            public InitStep createStep(@NonNull RuntimeContext modularContext) {
                // The action runs only when the Completable is subscribed, so a name lands in ran
                // only if the chain actually executes the step.
                return new InitStep(name, Completable.fromAction(() -> ran.add(name)), null);
            }

            @NonNull
            @Override
            public LifecycleEvent getTriggerLifecycleEvent() {
                return event;
            }
        };
    }

    @Test
    public void eachEventRunsItsLinksInOrderOnce() {
        RuntimeContext context = (RuntimeContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RuntimeContext.class}, (proxy, method, args) -> null);
        InitChain chain = new InitChain(context);
        chain.addLink(link("bootstrap", LifecycleStage.INSTANCE));
        chain.addLink(link("middle", PermissionGrantedEvent.INSTANCE));
        chain.addLink(link("early", LifecycleStage.INSTANCE));

        chain.init(LifecycleStage.INSTANCE);
        // "middle" is skipped and "early" runs after "bootstrap", so order follows addLink, not
        // the names.
        assertEquals(Arrays.asList("bootstrap", "early"), ran);

        ran.clear();
        chain.init(LifecycleStage.INSTANCE);
        // A second init with an event already handled runs nothing.
        assertEquals(Collections.emptyList(), ran);

        chain.init(PermissionGrantedEvent.INSTANCE);
        // The other event's link runs on that event's first init.
        assertEquals(Collections.singletonList("middle"), ran);
    }
}
