// Stand-in for IBM's com.ibm.micro.client.mqttv3.MqttPersistenceException: made from Paho's
// MqttPersistenceException (the message store failed).
package com.ibm.micro.client.mqttv3;

public class MqttPersistenceException extends MqttException {

    MqttPersistenceException(org.eclipse.paho.client.mqttv3.MqttException e) {
        super(e);
    }
}
