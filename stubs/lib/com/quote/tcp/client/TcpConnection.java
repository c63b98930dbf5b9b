// Stand-in for the push client library com.quote.tcp.client that the quote library compiles
// against: one connection to a push server, written on the MQTT client
// org.eclipse.paho.client.mqttv3 (topics are the quote codes).
package com.quote.tcp.client;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public final class TcpConnection {
    public final Client client;
    public final String auth;
    public final String serverAddress;

    /** serverAddress is "host:port"; nothing is sent until client.connect. */
    public TcpConnection(String serverAddress, String auth) throws MqttException {
        this.serverAddress = serverAddress;
        this.auth = auth;
        client = new Client("tcp://" + serverAddress);
    }

    /** Messages and connection loss go to callback (null: to nobody); a loss reports its cause. */
    public void setCallback(final TcpCallback callback) {
        client.setCallback(callback == null ? null : new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                callback.onConnectionLost(String.valueOf(cause));
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                callback.onMessage(topic, message.getPayload());
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    /** The blocking client: connect, subscribe, unsubscribe and disconnect throw on failure. */
    public static final class Client extends MqttClient {
        Client(String uri) throws MqttException {
            super(uri, MqttClient.generateClientId(), new MemoryPersistence());
        }

        /** Connects with auth as the user name. */
        public void connect(String auth) throws MqttException {
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(auth);
            options.setCleanSession(true);
            connect(options);
        }
    }
}
