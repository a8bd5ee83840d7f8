/*
 * Checks LifecycleLoadController with a provider whose three classes are listed in reverse of
 * their graph order. A Loader logs each load, and each class logs each event it hears, all into
 * one shared list. Each controller test clears the list, sends events through onLifecycle and
 * compares the whole log, which checks both which classes load and the order of loads and
 * deliveries. The one-shot onHeard hook lets a test act in the middle of a delivery, and the last
 * test checks DependencyGraph on its own.
 */
package app.base.lifecycle.loader.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;

import app.core.lifecycle.graph.dag.impl.DependencyGraph;

import com.tencent.tme.platform.lifecycle.contracts.AppLifecycleEvent;
import com.tencent.tme.platform.lifecycle.contracts.ILifecycleAware;
import com.tencent.tme.platform.lifecycle.contracts.LifecycleAware;
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent;
import com.tencent.tme.platform.lifecycle.contracts.MainInterfaceCreatedEvent;
import com.tencent.tme.platform.lifecycle.contracts.PermissionGrantedEvent;
import com.tencent.tme.platform.lifecycle.contracts.LifecycleLoader;
import com.tencent.tme.platform.lifecycle.contracts.LifecycleProvider;
import com.tencent.tme.platform.lifecycle.contracts.LifecycleStage;
import com.tencent.tme.platform.lifecycle.contracts.ProcessLifecycleEvent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The container's load rules: the provider's graph orders the loads, each event loads its own classes. */
public class LifecycleLoadControllerTest {
    /**
     * Static, so it outlives a test, and each test that reads it clears it first; entries are
     * "load X" from Loader and "X<Event" from Aware.
     */
    static final List<String> log = new ArrayList<>();

    /** Run once by the next class that hears an event. */
    static Runnable onHeard;

    static class Aware implements ILifecycleAware {
        @Override
        public void onLifeCycle(@NonNull LifecycleEvent event) {
            log.add(getClass().getSimpleName() + "<" + event.getClass().getSimpleName());
            // The hook is read and cleared before it runs, so it fires once, for the first class
            // to hear an event, even if running it leads to more deliveries.
            Runnable hook = onHeard;
            onHeard = null;
            if (hook != null) {
                hook.run();
            }
        }
    }

    /**
     * Logger and Net carry no LifecycleAware annotation, and the first test expects both to load
     * on LifecycleStage, while Push, annotated with PermissionGrantedEvent, waits for that event.
     */
    public static class Logger extends Aware {}

    public static class Net extends Aware {}

    @LifecycleAware(event = PermissionGrantedEvent.class, dependencies = {})
    public static class Push extends Aware {}

    static class Provider implements LifecycleProvider {
        @NonNull
        @Override
        public List<Class<? extends ILifecycleAware>> allLifecycleAware() {
            // The classes are listed against graph order, so a log in Logger, Net, Push order
            // shows that the graph, not this list, orders the loads.
            return Arrays.asList(Push.class, Net.class, Logger.class);
        }

        @NonNull
        @Override
        public List<Class<? extends LifecycleEvent>> allLifecycleEvents() {
            return Arrays.asList(ProcessLifecycleEvent.class, AppLifecycleEvent.class);
        }

        @NonNull
        @Override
        public DependencyGraph createDag() {
            DependencyGraph dag = new DependencyGraph();
            // The first argument sorts before the second, giving Logger, then Net, then Push, as
            // the last test confirms.
            dag.addDependency(Logger.class, Net.class);
            dag.addDependency(Net.class, Push.class);
            return dag;
        }
    }

    static class Loader implements LifecycleLoader {
        final Map<Class<?>, ILifecycleAware> loaded = new HashMap<>();

        @Override
        public ILifecycleAware peek(@NonNull Class<? extends ILifecycleAware> clazz) {
            return loaded.get(clazz);
        }

        @NonNull
        @Override
        public ILifecycleAware load(@NonNull Class<? extends ILifecycleAware> clazz) {
            log.add("load " + clazz.getSimpleName());
            try {
                ILifecycleAware instance = clazz.newInstance();
                loaded.put(clazz, instance);
                return instance;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void eachEventLoadsItsClassesInGraphOrder() {
        log.clear();
        LifecycleLoadController controller = new LifecycleLoadController(new Loader(), (tag, message) -> { });
        controller.addProvider(new Provider());

        controller.onLifecycle(LifecycleStage.INSTANCE);
        // All loads for the event come before its first delivery, and both follow graph order.
        assertEquals(Arrays.asList("load Logger", "load Net", "Logger<LifecycleStage", "Net<LifecycleStage"), log);

        log.clear();
        controller.onLifecycle(PermissionGrantedEvent.INSTANCE);
        // Only Push is new; the classes already loaded hear the event too, still in graph order
        // with Push last.
        assertEquals(Arrays.asList("load Push", "Logger<PermissionGrantedEvent", "Net<PermissionGrantedEvent", "Push<PermissionGrantedEvent"), log);

        // MainInterfaceCreatedEvent is no event of this provider: nothing loads, nothing hears it.
        log.clear();
        controller.onLifecycle(MainInterfaceCreatedEvent.INSTANCE);
        assertEquals(Collections.emptyList(), log);
        // Every event passed to onLifecycle is recorded, including one that reached no class.
        assertEquals(Arrays.asList(LifecycleStage.INSTANCE, PermissionGrantedEvent.INSTANCE, MainInterfaceCreatedEvent.INSTANCE),
                controller.getLoadedEvents());
    }

    @Test
    public void aProviderAddedByAnotherThreadWhileAnEventIsPublishedStopsNoPublishing() throws Exception {
        log.clear();
        LifecycleLoadController controller = new LifecycleLoadController(new Loader(), (tag, message) -> { });
        controller.addProvider(new Provider());
        // while the first class hears the event, another thread adds a provider
        onHeard = () -> {
            Thread other = new Thread(() -> controller.addProvider(new Provider()));
            other.start();
            try {
                // join waits for addProvider to finish on the other thread, so if adding a
                // provider had to wait for the publishing to end, this test would never return.
                other.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        };

        controller.onLifecycle(LifecycleStage.INSTANCE);
        // The log matches the first test's: Net still hears the event after the provider is added,
        // and the added provider loads nothing during this delivery.
        assertEquals(Arrays.asList("load Logger", "load Net", "Logger<LifecycleStage", "Net<LifecycleStage"), log);
    }

    @Test
    public void graphRefusesACycleAndSortsDependentsAfter() {
        DependencyGraph dag = new DependencyGraph();
        assertTrue(dag.addDependency(Logger.class, Net.class));
        assertTrue(dag.addDependency(Net.class, Push.class));
        // An edge that would close the cycle Logger, Net, Push is refused, and so is a class
        // depending on itself.
        assertFalse(dag.addDependency(Push.class, Logger.class));
        assertFalse(dag.addDependency(Net.class, Net.class));
        assertEquals(Arrays.<Class<?>>asList(Logger.class, Net.class, Push.class),
                dag.sort(Arrays.<Class<?>>asList(Push.class, Net.class, Logger.class)));
    }
}
