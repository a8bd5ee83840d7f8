// Stand-in for Flutter's platform channel (see io.flutter.embedding.engine.FlutterEngine): no Dart side
// sends platform messages here.
package io.flutter.embedding.engine.systemchannels

class PlatformChannel
