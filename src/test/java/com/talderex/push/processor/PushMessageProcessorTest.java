/*
 * Feeds PushMessageProcessor JSON push messages built by two helpers, then reads the results from
 * Robolectric's record of broadcasts, started services and notifications. A message must reach the
 * target app's receiver once per id and must start BackgroundService. A plain message must post no
 * notification, and each of two notifications must open its own message.
 */
package com.talderex.push.processor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.talderex.push.model.PushMessage;
import com.talderex.push.mqtt.MqttConfig;
import com.talderex.push.service.BackgroundService;
import com.talderex.push.service.PushService;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A push message from the broker reaches its app's receiver once, and its feedback is reported. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushMessageProcessorTest {

    private static MqttMessage mqtt(String id, String payload) {
        // Builds the JSON by concatenation, so id and payload must contain no quote or backslash.
        String json = "{\"id\":\"" + id + "\",\"type\":\"message\","
                + "\"message\":{\"payload\":\"" + payload + "\"},"
                + "\"target\":{\"app_package_name\":\"com.talderex.radio\"}}";
        return new MqttMessage(json.getBytes(StandardCharsets.UTF_8));
    }

    private static MqttMessage notification(String id, String title) {
        // Works like mqtt but builds a message of type notification, with a title, fixed text and
        // a click action; the title must likewise contain no quote or backslash.
        String json = "{\"id\":\"" + id + "\",\"type\":\"notification\","
                + "\"notification\":{\"title\":\"" + title + "\",\"text\":\"news\",\"click\":\"open_app\"},"
                + "\"target\":{\"app_package_name\":\"com.talderex.radio\"}}";
        return new MqttMessage(json.getBytes(StandardCharsets.UTF_8));
    }

    private static List<Intent> messageBroadcasts() {
        List<Intent> result = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Keeps only broadcasts with this action, dropping any other broadcast the service
            // sends.
            if ("com.talderex.artery.action.MESSAGE_RECEIVE".equals(intent.getAction())) {
                result.add(intent);
            }
        }
        return result;
    }

    @Test
    public void messageIsBroadcastToItsAppOnce() {
        // Each test sets the broker address before the service is created.
        MqttConfig.setBrokerURI("tcp://127.0.0.1:1883");
        PushService service = Robolectric.buildService(PushService.class).create().get();
        PushMessageProcessor processor = new PushMessageProcessor(service);

        processor.process("radio/user", mqtt("m1", "hello"));
        processor.process("radio/user", mqtt("m1", "hello"));
        // A repeated id and an empty id: the assertion below expects neither to produce a
        // broadcast.
        processor.process("radio/user", mqtt("", "no id"));

        List<Intent> sent = messageBroadcasts();
        assertEquals(1, sent.size());
        Intent intent = sent.get(0);
        // The broadcast is explicit, aimed at the receiver class in the target app's package. It
        // carries the topic and the whole message JSON, which PushMessage.from parses back.
        assertEquals("com.talderex.radio.receiver.MessageReceiver", intent.getComponent().getClassName());
        assertEquals("radio/user", intent.getStringExtra("mqtt_topic"));
        assertEquals("hello", com.talderex.push.model.PushMessage.from(
                intent.getStringExtra("extra_message"), null).message.payload);

        // Besides sending the broadcast, processing must start BackgroundService.
        Intent feedback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), feedback.getComponent().getClassName());
    }

    @Test
    public void plainTextMessageReachesTheAppWithNoNotice() {
        MqttConfig.setBrokerURI("tcp://127.0.0.1:1883");
        PushService service = Robolectric.buildService(PushService.class).create().get();

        new PushMessageProcessor(service).process("radio/user", mqtt("m2", "hello"));
        // Runs the work posted to the main looper, so a notification posted later would be counted
        // too.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager =
                (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void eachNotificationOpensItsOwnMessage() {
        MqttConfig.setBrokerURI("tcp://127.0.0.1:1883");
        PushService service = Robolectric.buildService(PushService.class).create().get();
        PushMessageProcessor processor = new PushMessageProcessor(service);

        processor.process("radio/user", notification("n1", "First"));
        processor.process("radio/user", notification("n2", "Second"));

        NotificationManager manager =
                (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // The distinct ids n1 and n2 must give two notifications, not one replacing the other.
        assertEquals(2, shown.size());
        for (Notification n : shown) {
            // The titles differ, so this check fails if both notifications open the same message;
            // each content intent must carry the JSON of the message that made it.
            Intent opened = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(n.extras.getString(Notification.EXTRA_TITLE),
                    PushMessage.from(opened.getStringExtra("extra_message"), null).notification.title);
        }
    }
}
