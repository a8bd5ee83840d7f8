package org.eclipse.paho.client.mqttv3;

import android.os.Bundle;

import java.util.Iterator;
import java.util.Map.Entry;

import org.eclipse.paho.client.mqttv3.internal.ClientComms;
import org.eclipse.paho.client.mqttv3.internal.ClientState;
import org.eclipse.paho.client.mqttv3.logging.Logger;
import org.eclipse.paho.client.mqttv3.logging.LoggerFactory;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.eclipse.paho.client.mqttv3.util.Debug;

public class AndroidMqttClient extends MqttClient
{
    private final static String                        CLASS_NAME             = "AndroidMqttClient";

    private static final Logger                        log                    = LoggerFactory.getLogger("org.eclipse.paho.client.mqttv3.internal.nls.logcat", AndroidMqttClient.class.getSimpleName());

    /**
     * Byte codes 0 to 4, one per connection state.
     */
    public final static byte                           MQTT_CONNECTED         = 0x00;
    public final static byte                           MQTT_CONNECTING        = 0x01;
    public final static byte                           MQTT_DISCONNECTING     = 0x02;
    public final static byte                           MQTT_DISCONNECTED      = 0x03;
    public final static byte                           MQTT_CLOSED            = 0x04;

    public static int                                  LOG_LEVEL              = 7;

    /**
     * Constructor - create an MqttClient that uses in-memory persistence and the default PingSender for communication with an MQTT server
     * 
     * @param serverURI
     *            is the address of the Server to communicate with.
     * @param clientId
     *            is the unique identifier for this client
     * @throws MqttException
     *             if any other problem was encountered.
     */
    public AndroidMqttClient(String serverURI, String clientId) throws MqttException
    {
        // MemoryPersistence keeps in-flight messages only in process memory, so they are lost when
        // the process ends.
        super(serverURI, clientId, new MemoryPersistence());
    }

    /**
     * Constructor - create an MqttClient that uses in-memory persistence and the given <code>MqttPingSender</code>
     * for communication with an MQTT server
     * 
     * @param serverURI
     *            is the address of the Server to communicate with.
     * @param clientId
     *            is the unique identifier for this client
     * @param pingSender
     *            sends the keep-alive pings
     * @throws MqttException
     *             if any other problem was encountered.
     */
    public AndroidMqttClient(String serverURI, String clientId, MqttPingSender pingSender) throws MqttException
    {
        super(serverURI, clientId, new MemoryPersistence());
        // MqttClient takes no ping sender: its async client is swapped for one that has it (nothing has
        // started it yet).
        aClient = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence(), pingSender);
    }

    /**
     * 发送心跳包。
     * <p>
     * 心跳包是维持客户端与服务器连接完整性的重要的手段。<br>
     * 应用程序可以调用这个方法来提前发出一个心跳包来保持客户端与服务器的连接。
     * </p>
     * 
     * @throws MqttException
     *             if an problem was encountered.
     */
    public boolean ping() throws MqttException
    {
        // Returns true or throws; false is never returned.
        boolean ret = false;
        IMqttToken ping = null;
        final String methodName = "ping";

        try
        {
            log.fine(CLASS_NAME, methodName, "ping send", null);

            // A null token means nothing was sent, and it still counts as success. Otherwise this
            // blocks until the ping completes.
            ping = aClient.checkPing(null, null);
            if (ping != null)
                ping.waitForCompletion();
            else
                log.fine(CLASS_NAME, methodName, "ping send, token is null", null);

            ret = true;
        }
        catch (MqttException e)
        {
            // Logged, then rethrown so the caller still sees the failure.
            log.warning(CLASS_NAME, methodName, "ping error", null, e);
            throw e;
        }

        return ret;
    }

    /**
     * This is the inherited async client that every getter below reaches through.
     */
    public MqttAsyncClient getClient()
    {
        return aClient;
    }

    public long getKeepAlive()
    {
        return this.getClientComms().getKeepAlive();
    }

    /**
     * Unlike dump(), the getters that chain through this result use it without a null test.
     */
    public ClientComms getClientComms()
    {
        return this.getClient().comms;
    }

    public ClientState getClientState()
    {
        return this.getClientComms().getClientState();
    }

    public MqttConnectOptions getOptions()
    {
        return this.getClientComms().getConOptions();
    }

    public int getConnState()
    {
        return getConnState(this.getClientComms());
    }

    /**
     * Builds a string-only snapshot. Entries go in this order: server URI, client id, connection
     * flags, state debug entries, option debug entries. All share one Bundle, so a later key with
     * the same name overwrites an earlier one.
     */
    public Bundle dump()
    {
        Bundle bundle = new Bundle();
        bundle.putString("ServerURI", aClient.getServerURI());
        bundle.putString("ClientId", aClient.getClientId());
        ClientComms comms = aClient.comms;
        if (comms != null)
        {
            bundle.putString("ConnectionState", String.valueOf(getConnState(comms)));
            bundle.putString("StoppingConnection", String.valueOf(isStoppingComms(comms)));
            ClientState state = comms.getClientState();
            if (state != null)
            {
                for (Iterator<Entry<Object, Object>> i = state.getDebug().entrySet().iterator(); i.hasNext();)
                {
                    Entry<Object, Object> e = i.next();
                    // String.valueOf turns a null key or value into the text "null" instead of
                    // failing.
                    bundle.putString(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
                // Options are dumped only when a client state exists, since this sits inside that
                // check.
                MqttConnectOptions conOptions = comms.getConOptions();
                if (conOptions != null)
                {
                    for (Iterator<Entry<Object, Object>> i = conOptions.getDebug().entrySet().iterator(); i.hasNext();)
                    {
                        Entry<Object, Object> e = i.next();
                        bundle.putString(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                    }
                }
            }
        }
        return bundle;
    }

    /**
     * The connection state as one of the MQTT_* bytes (ClientComms keeps it private).
     */
    private static int getConnState(ClientComms comms)
    {
        if (comms.isConnected())
            return MQTT_CONNECTED;
        if (comms.isConnecting())
            return MQTT_CONNECTING;
        if (comms.isDisconnecting())
            return MQTT_DISCONNECTING;
        if (comms.isClosed())
            return MQTT_CLOSED;
        return MQTT_DISCONNECTED;
    }

    /**
     * Whether the connection is being shut down; ClientComms keeps the flag private, so it is read by
     * reflection, and false when that fails.
     */
    private static boolean isStoppingComms(ClientComms comms)
    {
        try
        {
            java.lang.reflect.Field field = ClientComms.class.getDeclaredField("stoppingComms");
            field.setAccessible(true);
            return field.getBoolean(comms);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public Debug getDebug()
    {
        // Delegates to the async client, so the values come from its comms.
        return this.getClient().getDebug();
    }

}
