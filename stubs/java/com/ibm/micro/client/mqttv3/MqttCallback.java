// Stand-in for IBM's com.ibm.micro.client.mqttv3.MqttCallback, in the IBM shape (topic and
// delivery token objects); MqttClient calls it from Paho's callback.
package com.ibm.micro.client.mqttv3;

public interface MqttCallback {

    void connectionLost(Throwable cause);

    void deliveryComplete(MqttDeliveryToken token);

    void messageArrived(MqttTopic topic, MqttMessage message) throws Exception;
}
