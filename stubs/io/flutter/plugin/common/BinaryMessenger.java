package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's messenger (not served): channels leave their handler under their name, and
 * the Dart side looks it up to call a method or listen to a stream.
 */
public interface BinaryMessenger {
    void setMessageHandler(String channel, Object handler);

    Object getMessageHandler(String channel);
}
