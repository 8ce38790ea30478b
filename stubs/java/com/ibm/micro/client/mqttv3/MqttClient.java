// Stand-in for IBM's com.ibm.micro.client.mqttv3.MqttClient (the old IBM MQTT client API as the
// app calls it), handing each call on to an Eclipse Paho MqttClient. Paho's callback is turned
// into the IBM shape: messageArrived(MqttTopic, MqttMessage), deliveryComplete(MqttDeliveryToken).
package com.ibm.micro.client.mqttv3;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;

public class MqttClient {

    private final org.eclipse.paho.client.mqttv3.MqttClient client;

    /** A null persistence keeps in-flight messages in memory. */
    public MqttClient(String serverURI, String clientId, MqttClientPersistence persistence)
            throws MqttException {
        try {
            client = new org.eclipse.paho.client.mqttv3.MqttClient(serverURI, clientId, persistence);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw MqttException.of(e);
        }
    }

    public void setCallback(final MqttCallback callback) {
        if (callback == null) {
            client.setCallback(null);
            return;
        }
        client.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                callback.connectionLost(cause);
            }

            @Override
            public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage m)
                    throws Exception {
                MqttMessage message = new MqttMessage(m.getPayload());
                message.setQos(m.getQos());
                message.setRetained(m.isRetained());
                callback.messageArrived(getTopic(topic), message);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                callback.deliveryComplete(new MqttDeliveryToken(token));
            }
        });
    }

    public void connect(MqttConnectOptions options) throws MqttSecurityException, MqttException {
        try {
            client.connect(options);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw MqttException.of(e);
        }
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public MqttTopic getTopic(String topic) {
        return new MqttTopic(client.getTopic(topic));
    }

    public void subscribe(String topicFilter, int qos) throws MqttSecurityException, MqttException {
        try {
            client.subscribe(topicFilter, qos);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw MqttException.of(e);
        }
    }

    public void unsubscribe(String topicFilter) throws MqttException {
        try {
            client.unsubscribe(topicFilter);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw MqttException.of(e);
        }
    }

    public void disconnect() throws MqttException {
        try {
            client.disconnect();
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw MqttException.of(e);
        }
    }
}
