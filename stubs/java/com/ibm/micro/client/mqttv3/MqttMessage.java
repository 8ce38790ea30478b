// Stand-in for IBM's com.ibm.micro.client.mqttv3.MqttMessage: Paho's MqttMessage (payload, QoS)
// under the IBM name, so it is published as it is.
package com.ibm.micro.client.mqttv3;

public class MqttMessage extends org.eclipse.paho.client.mqttv3.MqttMessage {

    public MqttMessage(byte[] payload) {
        super(payload);
    }
}
