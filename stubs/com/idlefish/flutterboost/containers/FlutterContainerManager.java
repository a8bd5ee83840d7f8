/*
 * Stand-in for FlutterBoost's container registry (not on Maven Central): the ids of the page
 * containers that are open.
 */
package com.idlefish.flutterboost.containers;

import java.util.LinkedHashSet;
import java.util.Set;

public class FlutterContainerManager {
    private static final FlutterContainerManager INSTANCE = new FlutterContainerManager();

    private final Set<String> containers = new LinkedHashSet<>();

    public static FlutterContainerManager instance() {
        return INSTANCE;
    }

    public synchronized void addContainer(String uniqueId) {
        containers.add(uniqueId);
    }

    public synchronized void removeContainer(String uniqueId) {
        containers.remove(uniqueId);
    }

    public synchronized boolean isOpen(String uniqueId) {
        return containers.contains(uniqueId);
    }
}
