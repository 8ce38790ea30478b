// Stand-in for IBM's com.ibm.micro.client.mqttv3.MqttSecurityException: made from Paho's
// MqttSecurityException (authentication or authorisation refused).
package com.ibm.micro.client.mqttv3;

public class MqttSecurityException extends MqttException {

    MqttSecurityException(org.eclipse.paho.client.mqttv3.MqttException e) {
        super(e);
    }
}
