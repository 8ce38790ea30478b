// Stand-in for IBM's com.ibm.micro.client.mqttv3.MqttConnectOptions: Paho's options under the IBM
// name (clean session, user name, password, keep-alive, socket factory for SSL), handed to Paho's
// connect as they are.
package com.ibm.micro.client.mqttv3;

public class MqttConnectOptions extends org.eclipse.paho.client.mqttv3.MqttConnectOptions {
}
