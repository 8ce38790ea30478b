// Stand-in for IBM's com.ibm.micro.client.mqttv3.MqttException (the old IBM MQTT client API),
// carrying the reason code and cause of the Eclipse Paho exception underneath it
// (e.g. 4 = bad user name or password).
package com.ibm.micro.client.mqttv3;

public class MqttException extends Exception {

    private final int reasonCode;

    MqttException(org.eclipse.paho.client.mqttv3.MqttException e) {
        super(e.getMessage(), e.getCause());
        reasonCode = e.getReasonCode();
    }

    public int getReasonCode() {
        return reasonCode;
    }

    @Override
    public String toString() {
        return super.toString() + " (" + reasonCode + ")";
    }

    /** The IBM exception of the same kind as Paho's. */
    static MqttException of(org.eclipse.paho.client.mqttv3.MqttException e) {
        if (e instanceof org.eclipse.paho.client.mqttv3.MqttSecurityException) {
            return new MqttSecurityException(e);
        }
        if (e instanceof org.eclipse.paho.client.mqttv3.MqttPersistenceException) {
            return new MqttPersistenceException(e);
        }
        return new MqttException(e);
    }
}
