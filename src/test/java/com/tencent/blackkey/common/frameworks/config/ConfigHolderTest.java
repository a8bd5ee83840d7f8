/*
 * Checks ConfigHolder against one JSON tree that holds a top-level preloadSeconds of 7 and an
 * audioStreaming member whose preloadSeconds is 12. Each holder's key decides which of the two
 * values is read.
 */
package com.tencent.blackkey.common.frameworks.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;

public class ConfigHolderTest {
    static class Streaming {
        int preloadSeconds;
    }

    private final JsonElement json = JsonParser.parseString("{\"audioStreaming\":{\"preloadSeconds\":12},\"preloadSeconds\":7}");

    @Test
    public void readsItsMemberOrTheWholeConfigAndNullWhereTheConfigHoldsNone() throws Exception {
        assertEquals(12, new ConfigHolder<Streaming>("audioStreaming").apply(json, Streaming.class).preloadSeconds);
        assertEquals(7, new ConfigHolder<Streaming>("").apply(json, Streaming.class).preloadSeconds);
        // A key with no member in the tree, here cdn, yields null rather than an empty Streaming.
        assertNull(new ConfigHolder<Streaming>("cdn").apply(json, Streaming.class));
    }
}
