/*
 * Wraps one Paho MQTT client behind a lazily created singleton. creatConnect builds the connect
 * options and replaces any existing client, then connects synchronously. publish and subscribe do
 * nothing unless that client is currently connected. The client is held in a static field, so the
 * static disConnect, isConnected and release methods work on the same connection as the instance
 * methods. The instance registers itself as the client callback, and its callbacks only log
 * events. creatConnect must run before publish or subscribe can have any effect.
 */
package et.song.app.yu.op.tools;

import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttUtil implements MqttCallback{
    /**
     * Single shared instance, created on the first getInstance call and set back to null by
     * release.
     */
    private static MqttUtil mInstance;

    /**
     * Always this object; creatConnect hands it to each new client so the three callback methods
     * below receive that client's events.
     */
    private MqttCallback mCallback;

    /**
     * Null until the first creatConnect and again after release; while it is null, every other
     * method quietly does nothing or returns false.
     */
    private static MqttClient client;

    /**
     * Options from the most recent creatConnect; doConnect reuses them when it is called on its
     * own to reconnect.
     */
    private MqttConnectOptions conOpt;

    private MqttUtil(){
        mCallback = this;
    }

    public static MqttUtil getInstance(){
        if (mInstance == null){
            synchronized (MqttUtil.class){
                if (mInstance == null){
                    mInstance = new MqttUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * 释放单例, 及其所引用的资源
     */
    public static void release(){
        try{
            if (mInstance != null){
                // Disconnects before closing the client. If either step throws, the exception is
                // only logged, and both client and mInstance stay set.
                disConnect();
                if (client != null) {
                    client.close();
                    client = null;
                }
                mInstance = null;
            }
        }catch (Exception e){
            Log.e("MqttManager", "release : " + e.toString());
        }
    }
    /**
     * 创建一个客户端MqttClient的实例
     * @param host
     * @param username
     * @param password
     * @param clientid
     * @param topic
     */
    public void creatConnect(String host, String username, String password, String clientid, String topic) {

        try {
            conOpt = new MqttConnectOptions();
            conOpt.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
            conOpt.setCleanSession(true);
            // The client pings the broker when no traffic has flowed for 3 seconds.
            conOpt.setKeepAliveInterval(3);//设置心跳为3s
            if (username != null) {
                conOpt.setUserName(username);
            }
            if (password != null) {
                conOpt.setPassword(password.toCharArray());
            }

            // Body of the last-will message.
            final String offlineBody = "{ret:" + "0" + "}";


            // Retained QoS 2 will on the same topic: if the connection drops without a clean
            // disconnect, the broker publishes this body there and keeps it.
            conOpt.setWill(topic, offlineBody.getBytes(), 2, true);
            // With automatic reconnect off and connectionLost only logging, a dropped link stays
            // down until doConnect or creatConnect is called again.
            conOpt.setAutomaticReconnect(false);
            // Any previous client is disconnected and closed before its reference is replaced.
            if (client != null) {
                disConnect();
                client.close();
            }
            // In-flight message state is kept only in memory, so it is lost when the process ends.
            client = new MqttClient(host, clientid, new MemoryPersistence());
            client.setCallback(mCallback);
            // A failed connect is logged inside doConnect and is not seen here.
            doConnect();
        } catch (MqttException e) {
            e.printStackTrace();
        }

    }

    public void doConnect(){
        if (client != null){
            try {
                // Blocking call that returns only after the connect succeeds or fails.
                client.connect(conOpt);
            }catch (Exception e){
                Log.e("MqttManager", "doConnect : " + e.toString());
            }
        }
    }


    public void publish(String topic,int qos,byte[] message) {
        // When there is no live connection the message is dropped with no queueing and no error.
        if (client != null && client.isConnected()){
            MqttMessage mqttMessage = new MqttMessage(message);
            mqttMessage.setPayload(message);
            mqttMessage.setQos(qos);
            try {
                client.publish(topic,mqttMessage);
            } catch (MqttException e) {
                Log.e("MqttManager", "publish : " + e.toString());
            }
        }
    }


    public void publish(String topic,int qos,String message) {
        if (client != null && client.isConnected()){
            // Uses the platform default charset to turn the string into the payload bytes.
            MqttMessage mqttMessage = new MqttMessage(message.getBytes());
            mqttMessage.setPayload(message.getBytes());
            mqttMessage.setQos(qos);
            try {
                client.publish(topic,mqttMessage);
            } catch (MqttException e) {
                Log.e("MqttManager", "publish : " + e.toString());
            }
        }
    }



    /**
     * 订阅某个主题
     * @param topic
     * @param qos
     */
    public void subscribe(String topic, int qos){
        // With a clean session, the broker forgets subscriptions when the client reconnects, so
        // they have to be made again after each connect.
        if (client != null && client.isConnected()) {
            try {
                client.subscribe(topic,qos);
            } catch (MqttException e) {
                Log.e("MqttManager", "subscribe : " + e.toString());
            }
        }
    }

    /**
     * Unlike the instance methods, lets MqttException reach the caller.
     */
    public static void disConnect()  throws MqttException {
        if (client != null && client.isConnected()){
            client.disconnect();
        }
    }

    /**
     * 是否已连接
     * @return true false
     */
    public static boolean isConnected() {
        return client != null && client.isConnected();
    }


    @Override
    public void connectionLost(Throwable cause) {
        // Only logs; nothing reconnects from here.
        Log.e("MqttManager","cause : " + cause.toString());
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        // Incoming messages are only logged and not handed on anywhere.
        Log.e("MqttManager", "topic : " + topic + "\t MqttMessage : " + message.toString());
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        Log.e("MqttManager", "token : " + token.getMessageId());
    }
}
