// Stand-in for IBM's com.ibm.micro.client.mqttv3.MqttTopic: a topic of one client, publishing
// through Paho's MqttTopic.
package com.ibm.micro.client.mqttv3;

public class MqttTopic {

    private final org.eclipse.paho.client.mqttv3.MqttTopic topic;

    MqttTopic(org.eclipse.paho.client.mqttv3.MqttTopic topic) {
        this.topic = topic;
    }

    public String getName() {
        return topic.getName();
    }

    public MqttDeliveryToken publish(MqttMessage message) throws MqttException, MqttPersistenceException {
        try {
            return new MqttDeliveryToken(topic.publish(message));
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw MqttException.of(e);
        }
    }

    @Override
    public String toString() {
        return getName();
    }
}
