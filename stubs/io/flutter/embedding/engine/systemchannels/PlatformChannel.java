/*
 * Stand-in for Flutter's platform channel (host engine; not on Maven Central): no messages flow.
 */
package io.flutter.embedding.engine.systemchannels;

public class PlatformChannel {
}
