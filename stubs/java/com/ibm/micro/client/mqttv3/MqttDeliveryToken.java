// Stand-in for IBM's com.ibm.micro.client.mqttv3.MqttDeliveryToken: tracks one publish through
// Paho's delivery token.
package com.ibm.micro.client.mqttv3;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

public class MqttDeliveryToken {

    private final IMqttDeliveryToken token;

    MqttDeliveryToken(IMqttDeliveryToken token) {
        this.token = token;
    }

    public boolean isComplete() {
        return token.isComplete();
    }

    /** Waits up to timeout ms for delivery; a failed delivery throws its exception. */
    public void waitForCompletion(long timeout) throws MqttException, MqttSecurityException {
        try {
            token.waitForCompletion(timeout);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw MqttException.of(e);
        }
    }

    @Override
    public String toString() {
        return "MqttDeliveryToken[" + token.getMessageId() + (isComplete() ? ", complete]" : "]");
    }
}
