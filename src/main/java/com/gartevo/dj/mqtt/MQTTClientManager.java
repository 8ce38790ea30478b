/*
 * Keeps one process-wide MQTT connection for the signed-in user and publishes chat, read-sync,
 * presence, SIP call and ping messages over it. getInstance builds the singleton from credentials.
 * connect() opens the client on a background thread, then sets a repeating keep-alive alarm,
 * broadcasts a connect event and sets presence; when it fails, MQTTReconnect takes over. The chat,
 * read-sync, presence and SIP senders read the shared mqttClient field into a local, publish on a
 * worker, and wait on the delivery token until it completes or the link drops. Incoming messages
 * reach the MqttCallback methods, are decoded and handed to the MessageManager; connectionLost and
 * destroy clear the client, so the next connect builds a fresh one.
 */
package com.gartevo.dj.mqtt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.ibm.micro.client.mqttv3.MqttCallback;
import com.ibm.micro.client.mqttv3.MqttClient;
import com.ibm.micro.client.mqttv3.MqttConnectOptions;
import com.ibm.micro.client.mqttv3.MqttDeliveryToken;
import com.ibm.micro.client.mqttv3.MqttException;
import com.ibm.micro.client.mqttv3.MqttMessage;
import com.ibm.micro.client.mqttv3.MqttPersistenceException;
import com.ibm.micro.client.mqttv3.MqttSecurityException;
import com.ibm.micro.client.mqttv3.MqttTopic;
import com.gartevo.dj.R;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.utils.DateTimeUtils;
import com.galrazo.library.model.IM;
import com.galrazo.library.model.IMContent;
import com.galrazo.library.model.SipCallMessage;
import com.galrazo.library.mqtt.MessageDecode;
import com.galrazo.library.mqtt.MessageEncode;
import com.galrazo.library.utils.LogUtils;
import com.galrazo.library.utils.MD5Util;
import com.galrazo.library.utils.TypeCastUtils;
import com.galrazo.library.utils.net.CheckNetWork;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class MQTTClientManager implements MqttCallback {

    private static final String TAG = MQTTClientManager.class.getCanonicalName();

    /**
     * Prefix of every id built by getClientId and getClientIdNoSuffix; for user "alice",
     * getClientIdNoSuffix gives "MT_alice".
     */
    private static final String CLIENT_TAG = "MT_";

    /**
     * Passed to MqttConnectOptions in seconds, so 360 means the broker expects traffic at least
     * every six minutes.
     */
    private static final int keepAliveInterval = 360;// second
    /**
     * Upper bound for each single waitForCompletion call in the send loops; after it returns, the
     * loop checks the token and the connection again.
     */
    private static int sendTimeOut = 60 * 1000;// milliseconds
    /**
     * Pending broadcast created by setAlarmTime and kept so that cancelAlarm can cancel the same
     * alarm; it stays null until the first successful connect.
     */
    private PendingIntent keepAliveSender;

    private Context context;

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a half-built instance.
     */
    private static volatile MQTTClientManager mClientManager;

    private String username;
    private String password;
    private MqttClient mqttClient;
    private MqttConnectOptions conOptions;
    /**
     * Static so that the static ping() can put it in its wake-lock tag; the constructor and
     * resetMQTTClient overwrite it.
     */
    private static String clientId;
    /**
     * Id without the device suffix; it goes into the presence get and presence state payloads.
     */
    private String clientIdNoSuffix;

    /**
     * Cancelled and cleared through cancelPresenceHandler when destroy runs.
     */
    private PresenceHandler presenceHandler;

    /**
     * Receives every decoded incoming message. init replaces it, and messageArrived recreates it
     * when a reset has left it null.
     */
    private MessageManager messageManager;

    /**
     * Gate checked by sendFileReceiverReplyMessage; init sets it to true.
     */
    private boolean isSendFileReceiverReplyMessage;

    /**
     * Password that opens the BKS trust store loaded in getSocketFactory.
     */
    private static final String CLIENT_TRUST_PASSWORD = "123456";
    /**
     * Copied from MyApp.isUseSSL in init; when true, connect installs the socket factory from
     * getSocketFactory.
     */
    private boolean isUseSSL = false;

    /**
     * Shared pool of five threads for the AsyncTask senders, so at most five of those sends run at
     * once and the rest queue.
     */
    private static ExecutorService ASYNC_TASK_EXCUTOR = Executors.newFixedThreadPool(5);

    /**
     * Builds both ids and prepares a fresh MessageManager; nothing connects until connect() is
     * called.
     */
    private MQTTClientManager(String userName, String passWord, Context context) {
        this.username = userName;
        this.password = passWord;
        this.clientId = getClientId(userName);
        this.clientIdNoSuffix = getClientIdNoSuffix(userName);
        this.context = context;
        resetMessageMamager();
        init();
    }

    /**
     * The arguments matter only on the first call. Later calls return the existing instance and
     * ignore new credentials, so changing user needs resetMQTTClient.
     */
    public static MQTTClientManager getInstance(String userName, String passWord, Context context) {
        if (mClientManager == null) {
            synchronized (MQTTClientManager.class) {
                if (mClientManager == null)
                    mClientManager = new MQTTClientManager(userName, passWord, context);
            }
        }
        return mClientManager;
    }

    /**
     * This disconnects and drops the old client. The next connect() then builds a new
     * MqttClient under the new client id.
     */
    public synchronized void resetMQTTClient(String userName, String passWord, Context context) {
        // New credentials and ids are stored before destroy runs, so the next connect uses them
        // for the new client.
        this.username = userName;
        this.password = passWord;
        this.clientId = getClientId(userName);
        this.clientIdNoSuffix = getClientIdNoSuffix(userName);
        // A null context keeps the previous one, which broadcasts, alarms and the keystore still
        // need.
        if (context != null) {
            this.context = context;
        }
        if (mqttClient != null) {
            destroy();
        }
        // Replaces the message manager and reads the SSL flag again for the new session.
        init();
    }

    /**
     * Affects only the next connect; a session that is already open keeps running with the old
     * password.
     */
    public synchronized void resetPD(String passWord) {
        this.password = passWord;
    }

    private synchronized void init() {
        // The old manager is destroyed before the replacement is created, so two managers never
        // handle messages at the same time.
        resetMessageMamager();
        this.messageManager = new MessageManager(context);
        // Read here only, so a later change to MyApp.isUseSSL takes effect after the next init.
        isUseSSL = MyApp.isUseSSL;

        isSendFileReceiverReplyMessage = true;
    }

    public boolean checkIsConnect() {
        // Local copy so that a concurrent destroy, which nulls the field, cannot make the
        // isConnected call fail between the check and the use.
        MqttClient _mqttClient = mqttClient;
        if (_mqttClient != null && _mqttClient.isConnected()) {
            return true;
        }

        return false;
    }

    public void connect() {
        // onFailed starts MQTTReconnect from a reset state. It also runs when connect returns
        // early because there is no network or the client is already connected.
        connect(new ConnectCallBack() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailed() {
                MQTTReconnect reconnect = MQTTReconnect.getInstance(MyApp.mClient);
                reconnect.reSet();
                reconnect.startReConnect();
            }
        });
    }

    private void connect(final ConnectCallBack callback) {
        // The early exit reports failure on the caller's thread; otherwise the callback fires
        // later on the worker thread.
        if (!CheckNetWork.isNetWorkAvailable(context) || checkIsConnect()) {
            if (callback != null)
                callback.onFailed();
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    // Locking the instance serializes this with resetMQTTClient, init and the
                    // synchronized senders, so the client is not swapped out during connect.
                    synchronized (MQTTClientManager.this) {
                        MqttClient _mqttClient = mqttClient;
                        // Checked again inside the lock, because another thread may have connected
                        // after the outer check.
                        if (checkIsConnect()) {
                            return;
                        }
                        // An existing client is reused after a failed attempt; a new one is built
                        // only after destroy has cleared the field.
                        if (_mqttClient == null) {
                            _mqttClient = new MqttClient(MyApp.mqttUrl, clientId, null);
                            // The callback is set before connect, so messages the broker has held
                            // for this session reach messageArrived.
                            _mqttClient.setCallback(MQTTClientManager.this);
                            mqttClient = _mqttClient;
                        }
                        conOptions = new MqttConnectOptions();
                        // Without a clean session the broker keeps subscriptions and queued QoS 1
                        // messages per client id, which is why getClientId gives the same id for
                        // the same user and device.
                        conOptions.setCleanSession(false);
                        conOptions.setUserName(username);
                        conOptions.setPassword(password.toCharArray());
                        conOptions.setKeepAliveInterval(MQTTClientManager.keepAliveInterval);
                        if (isUseSSL) {
                            conOptions.setSocketFactory(getSocketFactory());
                        }

                        _mqttClient.connect(conOptions);

                        // 连接成功时停止定时
                        MQTTReconnect.getInstance(MyApp.mClient).reSet();
                    }

                    // The alarm, broadcast and presence steps run outside the lock, after the
                    // connection is established.
                    MQTTClientManager.this.setAlarmTime(context);
                    if (context != null) {
                        Intent intent = new Intent(MyApp.ACTION_MQTT_CONNECT_EVENT);
                        context.sendBroadcast(intent);
                    }

                    // Presence is set only while the user is logged in and a message manager
                    // exists.
                    PresenceHandler.handleUserPresence();
                    if (LoginControler.checkIsElggLogin() && messageManager != null) {
                        PresenceHandler.setPresence(MyApp.userInfo.getUid(), messageManager);
                    }

                    LogUtils.w(TAG, "connect Success");
                    LogUtils.iRecord(TAG, "connect Success");
                    if (callback != null)
                        callback.onSuccess();
                } catch (MqttException e) {
                    // Every MqttException ends up in onFailed; for reason code 4, a new token is
                    // also requested before that.
                    e.printStackTrace();
                    LogUtils.iRecord(TAG, "reasonCode:" + e.getReasonCode() + " " + e.getCause());
                    // connection refused for bad credentials: request a new token
                    if (e.getReasonCode() == 4)
                        LoginControler.getInstance().getNewToken();
                    if (callback != null)
                        callback.onFailed();
                }
            }
        }).start();
    }

    public void reConnect(ConnectCallBack callback) {
        connect(callback);
    }

    /**
     * For a non-null user the id is "MT_" + username + "_" + the first five characters of
     * MD5Util's digest of ANDROID_ID. For "alice" it is "MT_alice_" followed by those five
     * characters, and it stays stable per device. A null user gives "".
     */
    private String getClientId(String username) {
        String new_id = "";
        if (username != null) {
            String deviceId = Settings.Secure.getString(MyApp.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String newDeviceId = MD5Util.getDigest(deviceId).substring(0, 5);
            new_id = CLIENT_TAG + username + "_" + newDeviceId;
        }
        return new_id;
    }

    /**
     * Returns "MT_" + username, or "" for a null user.
     */
    private String getClientIdNoSuffix(String username) {
        String new_id = "";
        if (username != null) {
            Settings.Secure.getString(MyApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            new_id = CLIENT_TAG + username;
        }
        return new_id;
    }

    /**
     * 发送消息异步 for document
     */
    public void sendMessageAsyncTask(final int imType, final IM im, final SendCallback callback) {
        // When the user is not logged in, im is null or there is no client, the message is dropped
        // without calling the callback.
        if (LoginControler.checkIsElggLogin() && im != null && mqttClient != null) {

            String eid = MyApp.userInfo.getEid();
            String loginUid = MyApp.userInfo.getUid();
            final String TOPIC_HEAD = "/e/" + eid;
            // Message type is chosen as follows: imType 1 gives 101; otherwise a receiver equal to
            // the logged-in uid gives 106; anything else gives 100.
            if (imType == 1) {
                im.setMessagetype(101);
            } else if (loginUid.equals(im.getReceiver())) {
                im.setMessagetype(106);
            } else {
                im.setMessagetype(100);
            }
            // Encoding runs on the caller's thread, before the background task is queued.
            MessageEncode mencode = new MessageEncode(im);
            final byte[] publish = mencode.encodeIM();

            final MqttMessage message = new MqttMessage(publish);
            message.setQos(1);
            // An empty encoding is only logged, and the callback never fires.
            if (publish.length > 0) {
                new AsyncTask<Object, Object, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Object... params) {
                        boolean res = false;

                        // Reads the field when the task runs, not when it was scheduled, so a
                        // client replaced in between is used.
                        MqttClient _mqttClient = mqttClient;
                        if (_mqttClient != null && im != null) {

                            MqttTopic topic = null;
                            try {
                                // imType 0 or 2 goes to a user topic and any other imType to a
                                // group topic. With eid "7" and receiver "42", imType 0 gives
                                // "/e/7/im/u/42", type 106 gives "/e/7/pcim/42", and imType 1
                                // gives "/e/7/im/g/42".
                                if (imType == 0 || imType == 2) {

                                    if (im.getMessagetype() == 106) {
                                        topic = _mqttClient.getTopic(TOPIC_HEAD + "/pcim/" + im.getReceiver());
                                    } else {
                                        topic = _mqttClient.getTopic(TOPIC_HEAD + "/im/u/" + im.getReceiver());
                                    }

                                } else {
                                    topic = _mqttClient.getTopic(TOPIC_HEAD + "/im/g/" + im.getReceiver());
                                }

                                MqttDeliveryToken token = null;
                                if (topic != null && message != null) {
                                    token = topic.publish(message);
                                }
                                if (token != null) {
                                    // res becomes true only once the token is complete. The loop
                                    // ends false when the client disconnects or a wait throws;
                                    // when a wait returns without completion while still
                                    // connected, it waits again.
                                    while (true) {
                                        if (token.isComplete()) {
                                            res = true;
                                            break;
                                        }
                                        if (_mqttClient != null && _mqttClient.isConnected()) {
                                            try {
                                                token.waitForCompletion(sendTimeOut);
                                            } catch (MqttSecurityException e) {
                                                e.printStackTrace();
                                                break;
                                            } catch (MqttException e) {
                                                e.printStackTrace();
                                                break;
                                            }
                                        } else {
                                            break;
                                        }
                                    }
                                }
                            } catch (MqttPersistenceException e) {
                                e.printStackTrace();
                            } catch (MqttException e) {
                                e.printStackTrace();
                            }
                            String topicName = "";
                            if (topic != null)
                                topicName = topic.getName();
                            LogUtils.iRecord("sendMessage", topicName + " " + res);

                        }
                        return res;
                    }

                    @Override
                    protected void onPostExecute(Boolean res) {
                        // Runs on the main thread, as AsyncTask does, and reports false for every
                        // failure path.
                        if (callback != null)
                            callback.load(res);
                    }
                }.executeOnExecutor(ASYNC_TASK_EXCUTOR);

            } else {
                LogUtils.w(TAG, "publish is empty!");
            }
        }
    }

    /**
     * 发送文件接收成功的指标消息
     */
    public void sendFileReceiverReplyMessage(int imType, String sender, String receiver, String contentName) {
        // Applies only to imType 0, with non-empty sender and receiver, and only while the gate
        // flag is set.
        if (this.isSendFileReceiverReplyMessage && imType == 0 && !TextUtils.isEmpty(sender)
                && !TextUtils.isEmpty(receiver)) {
            long tsc = DateTimeUtils.getCurrentTimeU();
            IM im = new IM();
            im.setSender(sender);
            im.setReceiver(receiver);
            im.setTsc(tsc);
            // The session id is derived from the detail type of imType together with both party
            // ids.
            int messageDetailType = IM.getMessageDetialType(imType);
            String seid = IM.createSessionId(messageDetailType, sender, receiver);
            im.setSeid(seid);

            final String label_file = MyApp.getStringResources(R.string.the_other_receives_file_success);
            // The file name is wrapped in curly quotes and appended to the label; for "a.pdf" the
            // text is the label followed by “a.pdf”.
            String fileInfo = "“" + contentName + "”";

            String text = label_file + fileInfo;
            List<IMContent> imContentList = new ArrayList<IMContent>();
            IMContent content = new IMContent(10, text);
            content.setFileReceiveFromTerminal("Android");
            imContentList.add(content);
            im.setContent(imContentList);

            // Sent through the normal chat path with no callback, so the outcome appears only in
            // the log.
            sendMessageAsyncTask(imType, im, null);
        }
    }

    /**
     * Publishes on the client and topic passed in rather than on the field; synchronized covers
     * only the start of the thread.
     */
    private synchronized void sendMessageAsync(final MqttClient mqttClient, final MqttTopic topic,
            final MqttMessage message) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean res = false;
                MqttClient _mqttClient = mqttClient;
                if (_mqttClient != null) {

                    MqttDeliveryToken token = null;
                    try {
                        if (topic != null && message != null) {
                            token = topic.publish(message);
                        }
                        if (token != null) {
                            while (true) {
                                if (token.isComplete()) {
                                    res = true;
                                    break;
                                }
                                if (_mqttClient != null && _mqttClient.isConnected()) {
                                    try {
                                        token.waitForCompletion(sendTimeOut);
                                    } catch (MqttSecurityException e) {
                                        e.printStackTrace();
                                        break;
                                    } catch (MqttException e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    } catch (MqttPersistenceException e) {
                        e.printStackTrace();
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                    LogUtils.iRecord("sendMessage", res + "");

                }
            }
        }).start();
    }

    /**
     * 同步已读消息
     * 
     * @param sessionID
     * @param tss
     */
    public synchronized void sendSyncReadMessage(final String sessionID, final long tss) {
        // Returns at once when the user is not logged in, the session id is null, or tss is 0.
        if (!LoginControler.checkIsElggLogin() || sessionID == null || tss == 0) {
            return;
        }

        String eid = MyApp.userInfo.getEid();
        String loginUid = MyApp.userInfo.getUid();
        final String TOPIC_HEAD = "/e/" + eid;
        // Published to the user's own notice topic; with eid "7" and uid "42" that is
        // "/e/7/u/notice/42".
        final String topicStr = TOPIC_HEAD + "/u/notice/" + loginUid;
        // Seconds since the epoch, cast to int before conversion to bytes.
        int time = (int) (System.currentTimeMillis() / 1000l);
        byte[] tsArray = TypeCastUtils.intToBytes(time);
        byte[] type = { -128 };// 通知自定义消息

        // Returns null if the JSON cannot be built.
        byte[] content = createJsonContent(sessionID, tss);

        // payload: timestamp + type + json content
        byte[] payload = new byte[tsArray.length + type.length + content.length];
        // The type byte sits at index tsArray.length, and the JSON starts one byte after it.
        System.arraycopy(tsArray, 0, payload, 0, tsArray.length);
        System.arraycopy(type, 0, payload, tsArray.length, type.length);
        System.arraycopy(content, 0, payload, tsArray.length + type.length, content.length);

        final MqttMessage message = new MqttMessage(payload);
        // QoS 0 gets no broker acknowledgement, so the token completes once the message has been
        // handed off.
        message.setQos(0);
        if (payload.length > 0) {
            new AsyncTask<Object, Object, Boolean>() {

                @Override
                protected Boolean doInBackground(Object... params) {
                    boolean res = false;
                    // Reads the field when the task runs.
                    MqttClient _mqttClient = mqttClient;
                    if (_mqttClient == null) {
                        return res;
                    }

                    MqttDeliveryToken token = null;
                    try {
                        MqttTopic topic = _mqttClient.getTopic(topicStr);
                        if (topic != null && message != null) {
                            token = topic.publish(message);
                        }
                        if (token != null) {
                            while (true) {
                                if (token.isComplete()) {
                                    res = true;
                                    break;
                                }
                                if (_mqttClient != null && _mqttClient.isConnected()) {
                                    LogUtils.w("sendMessage", "loop");
                                    try {
                                        token.waitForCompletion(sendTimeOut);
                                    } catch (MqttSecurityException e) {
                                        e.printStackTrace();
                                        break;
                                    } catch (MqttException e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    } catch (MqttPersistenceException e) {
                        e.printStackTrace();
                        return res;
                    } catch (MqttException e) {
                        e.printStackTrace();
                        return res;
                    }
                    return res;
                }

                // The result is discarded; sync-read sends report nothing to the caller.
                @Override
                protected void onPostExecute(Boolean res) {
                }

            }.executeOnExecutor(ASYNC_TASK_EXCUTOR);

        }

    }

    /**
     * 通过sessionID和最后一条消息的tsc创建json
     * 
     * @param sessionID
     * @param tss
     * @return
     */
    private static byte[] createJsonContent(String sessionID, long tss) {
        byte[] contentArr = null;
        try {
            JSONObject jsonContent = new JSONObject();
            jsonContent.put("seid", sessionID);
            jsonContent.put("lastrmid", tss);
            String json = jsonContent.toString();
            if (json != null)
                contentArr = json.getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contentArr;

    }

    /**
     * 更新在线状态请求
     * 
     * @param presGetType
     */
    public synchronized void sendPresGetMessage(final int presGetType) {
        // Returns without sending when the user is not logged in or there is no client.
        if (!LoginControler.checkIsElggLogin() || mqttClient == null) {
            return;
        }
        String eid = MyApp.userInfo.getEid();
        final String TOPIC_HEAD = "/e/" + eid;

        MessageEncode mencode = new MessageEncode();
        // The payload carries the request type and the unsuffixed client id.
        final byte[] publish = mencode.encodePresGet(presGetType, clientIdNoSuffix);

        final MqttMessage message = new MqttMessage(publish);
        message.setQos(1);
        if (publish.length > 0) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    boolean res = false;
                    MqttClient _mqttClient = mqttClient;
                    if (_mqttClient != null) {

                        MqttDeliveryToken token = null;
                        try {
                            // Goes to the fixed "/pres_get" topic, which has no enterprise prefix.
                            MqttTopic topic = _mqttClient.getTopic("/pres_get");
                            if (topic != null && message != null) {
                                token = topic.publish(message);
                            }
                            if (token != null) {
                                while (true) {
                                    if (token.isComplete()) {
                                        res = true;
                                        break;
                                    }
                                    if (_mqttClient != null && _mqttClient.isConnected()) {
                                        try {
                                            token.waitForCompletion(sendTimeOut);
                                        } catch (MqttSecurityException e) {
                                            e.printStackTrace();
                                            break;
                                        } catch (MqttException e) {
                                            e.printStackTrace();
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            }
                        } catch (MqttPersistenceException e) {
                            e.printStackTrace();
                        } catch (MqttException e) {
                            e.printStackTrace();
                        }
                        // presGetType 1 is logged as a full update; every other value is logged as
                        // an incremental one.
                        if (presGetType == 1) {
                            LogUtils.w("sendPresGetMessage", "AllUpdate" + res);
                            LogUtils.iRecord("sendPresGetMessage", "AllUpdate " + res);
                        } else {
                            LogUtils.w("sendPresGetMessage", "incUpdate" + res);
                            LogUtils.iRecord("sendPresGetMessage", "incUpdate" + res);
                        }
                    }
                }
            }).start();

        } else {
            LogUtils.w(TAG, "publish is empty!");
        }

    }

    /**
     * 发布自身在线状态
     */
    public synchronized void sendSetPresStatusMessage(final int presStatus) {
        // Returns without sending when the user is not logged in or there is no client.
        if (!LoginControler.checkIsElggLogin() || mqttClient == null) {
            return;
        }
        String eid = MyApp.userInfo.getEid();
        final String TOPIC_HEAD = "/e/" + eid;

        MessageEncode mencode = new MessageEncode();
        // The payload carries the status and the unsuffixed client id.
        final byte[] publish = mencode.encodePresState(presStatus, clientIdNoSuffix);

        final MqttMessage message = new MqttMessage(publish);
        message.setQos(1);
        if (publish.length > 0) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    boolean res = false;
                    MqttClient _mqttClient = mqttClient;
                    if (_mqttClient != null) {

                        MqttDeliveryToken token = null;
                        try {
                            // Goes to the fixed "/pres_state" topic, which has no enterprise
                            // prefix.
                            MqttTopic topic = _mqttClient.getTopic("/pres_state");
                            if (topic != null && message != null) {
                                token = topic.publish(message);
                            }
                            if (token != null) {
                                while (true) {
                                    if (token.isComplete()) {
                                        res = true;
                                        break;
                                    }
                                    if (_mqttClient != null && _mqttClient.isConnected()) {
                                        try {
                                            token.waitForCompletion(sendTimeOut);
                                        } catch (MqttSecurityException e) {
                                            e.printStackTrace();
                                            break;
                                        } catch (MqttException e) {
                                            e.printStackTrace();
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            }
                        } catch (MqttPersistenceException e) {
                            e.printStackTrace();
                        } catch (MqttException e) {
                            e.printStackTrace();
                        }
                        LogUtils.w("sendSetPresStatusMessage", res + " " + "presStatus " + presStatus);
                        LogUtils.iRecord("sendSetPresStatusMessage", res + " " + "presStatus" + presStatus);
                    }
                }
            }).start();

        } else {
            LogUtils.w(TAG, "publish is empty!");
        }

    }

    /**
     * 发送SIP呼叫消息
     * 
     * @param sipCallMessage
     * @param receiverId
     */
    public synchronized void sendSipCallMessage(final SipCallMessage sipCallMessage, String receiverId) {
        // Returns without sending when the user is not logged in or there is no client.
        if (!LoginControler.checkIsElggLogin() || this.mqttClient == null) {
            return;
        }
        String eid = MyApp.userInfo.getEid();
        final String TOPIC_HEAD = "/e/" + eid;
        // Goes to the receiver's notice topic; for eid "7" and receiver "42" that is
        // "/e/7/u/notice/42".
        final String topicStr = TOPIC_HEAD + "/u/notice/" + receiverId;

        MessageEncode mencode = new MessageEncode();
        final byte[] publish = mencode.encodeSipCallMessage(sipCallMessage);

        final MqttMessage message = new MqttMessage(publish);
        message.setQos(1);
        if (publish.length > 0) {
            MqttClient _mqttClient = this.mqttClient;

            MqttTopic topic = _mqttClient.getTopic(topicStr);
            LogUtils.iRecord("sendMessage", "sendSipCallMessage");
            new Thread(new Runnable() {

                @Override
                public void run() {
                    boolean res = false;
                    // The worker reads the field again and builds the topic from the client it
                    // finds there.
                    MqttClient _mqttClient = mqttClient;
                    if (_mqttClient != null) {

                        MqttDeliveryToken token = null;
                        try {
                            MqttTopic topic = _mqttClient.getTopic(topicStr);
                            if (topic != null && message != null) {
                                token = topic.publish(message);
                            }
                            if (token != null) {
                                while (true) {
                                    if (token.isComplete()) {
                                        res = true;
                                        break;
                                    }
                                    if (_mqttClient != null && _mqttClient.isConnected()) {
                                        LogUtils.w("sendMessage", "loop");
                                        try {
                                            token.waitForCompletion(sendTimeOut);
                                        } catch (MqttSecurityException e) {
                                            e.printStackTrace();
                                            break;
                                        } catch (MqttException e) {
                                            e.printStackTrace();
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            }
                        } catch (MqttPersistenceException e) {
                            e.printStackTrace();
                        } catch (MqttException e) {
                            e.printStackTrace();
                        }
                        LogUtils.w("sendSipCallMessage", res + "");
                        LogUtils.iRecord("sendSipCallMessage", res + "");
                    }
                }
            }).start();

        } else {
            LogUtils.w(TAG, "publish is empty!");
        }

    }

    @Override
    public void connectionLost(Throwable throwable) {
        // Logs the cause, or "disconnect" when the throwable is null.
        String msg = "";
        if (throwable != null) {
            msg = LogUtils.getMessage(throwable);
            LogUtils.w("MqttLost", msg);
            LogUtils.iRecord("MqttLost", msg);
        } else {
            LogUtils.w("MqttLost", "disconnect");
            LogUtils.iRecord("MqttLost", "disconnect");
        }

        Bundle bundle = CheckNetWork.getNetWorkType(MyApp.getContext());
        boolean isConnected = bundle.getBoolean("isConnected");
        int netType = bundle.getInt("netType", -1);
        // Only netType 0 is recorded as Wi-Fi.
        if (netType == 0) {
            LogUtils.iRecord("MqttLost", "netCheck   isConnect " + isConnected + "     isWifi true");
        } else {
            LogUtils.iRecord("MqttLost", "netCheck   isConnect " + isConnected + "     isWifi false");
        }

        // The broadcast goes out five seconds after the destroy call below has run.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (context != null) {
                    Intent intent = new Intent(MyApp.ACTION_MQTT_CONNECT_EVENT);
                    context.sendBroadcast(intent);
                }
            }
        }).start();

        // destroy clears the client field, so the reconnect builds a new client.
        MyApp.mClient.destroy();
        // 自动重连
        if (LoginControler.checkIsElggLogin()) {
            MQTTReconnect.getInstance(MyApp.mClient).startReConnect();
        }
    }

    @Override
    public void deliveryComplete(MqttDeliveryToken token) {
        LogUtils.w(TAG, "发布成功！" + token);
    }

    @Override
    public void messageArrived(MqttTopic topic, MqttMessage message) throws Exception {
        // Runs on the MQTT library's callback thread and records the topic and payload size.
        LogUtils.w(TAG + "topic", topic.getName() + "");
        if (message != null && message.getPayload() != null) {
            LogUtils.iRecord(TAG + "topic", topic.getName() + "   " + message.getPayload().length + " byte");
        } else {
            LogUtils.iRecord(TAG + "topic", topic.getName() + "");
        }

        // The topic name and raw payload are decoded together, because the decoder needs both.
        MessageDecode mdecode = new MessageDecode(topic.getName(), message.getPayload());

        // A reset may have left the manager null; it is recreated so the message is not lost.
        if (messageManager == null) {
            messageManager = new MessageManager(context);
        }
        messageManager.handleMessage(mdecode);
    }

    /**
     * Loads the CA store from the raw resource, builds X509 trust managers from it and creates an
     * SSL context without client keys, so the server must present a certificate that chains to
     * that CA. Any exception returns null.
     */
    private SocketFactory getSocketFactory() {
        SocketFactory factory = null;
        try {
            KeyStore ts = KeyStore.getInstance("BKS");
            InputStream caStream = context.getResources().openRawResource(R.raw.ca);
            try {
                ts.load(caStream, CLIENT_TRUST_PASSWORD.toCharArray());
            } finally {
                caStream.close();
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            tmf.init(ts);
            TrustManager[] tm = tmf.getTrustManagers();
            SSLContext sContext = SSLContext.getInstance("SSL");
            sContext.init(null, tm, null);
            factory = sContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return factory;
    }

    /**
     * 订阅会议状态
     * 
     * @param mid
     */
    public void subMeetingTopic(String mid) {
        // The topic is "/conf/" + mid + "/status", subscribed at QoS 1; for mid "9" that is
        // "/conf/9/status". With no client nothing happens, and errors are only printed.
        String topic = "/conf/" + mid + "/status";
        LogUtils.w("sub topic", topic);
        try {
            MqttClient _mqttClient = mqttClient;
            if (_mqttClient != null)
                _mqttClient.subscribe(topic, 1);
        } catch (MqttSecurityException e) {
            e.printStackTrace();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public boolean unSubMeetingTopic(String mid) {
        // Returns false only when unsubscribe throws; with no client it still returns true.
        boolean res = true;
        String topic = "/conf/" + mid + "/status";
        LogUtils.w("unSub topic", topic);
        try {
            MqttClient _mqttClient = mqttClient;
            if (_mqttClient != null)
                _mqttClient.unsubscribe(topic);
        } catch (MqttException e) {
            e.printStackTrace();
            res = false;
        }

        return res;
    }

    public void destroy() {
        // The field is cleared first, so checkIsConnect and the senders stop using this client at
        // once.
        MqttClient _mqttClient = mqttClient;
        mqttClient = null;

        cancelPresenceHandler();

        if (_mqttClient != null && _mqttClient.isConnected()) {

            // Disconnect runs on its own thread so that the caller is not blocked.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (_mqttClient != null) {
                        try {
                            // Detaching this manager first means the old client delivers nothing
                            // more to these callbacks.
                            _mqttClient.setCallback(null);
                            _mqttClient.disconnect();
                            LogUtils.w(TAG, "disconnect success");
                        } catch (MqttException e) {
                            e.printStackTrace();
                        }
                    }
                    // Listeners get a connect-event broadcast in both branches.
                    if (context != null) {
                        Intent intent = new Intent(MyApp.ACTION_MQTT_CONNECT_EVENT);
                        context.sendBroadcast(intent);
                    }
                }
            }).start();
        } else {
            if (context != null) {
                Intent intent = new Intent(MyApp.ACTION_MQTT_CONNECT_EVENT);
                context.sendBroadcast(intent);
            }
        }
    }

    private void setAlarmTime(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(MyApp.ACTION_KEEPALIVE);
        // FLAG_CANCEL_CURRENT makes a new PendingIntent on every connect, and keepAliveSender
        // keeps the newest one for cancelAlarm.
        keepAliveSender = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // A 90-second wakeup interval gives four broadcasts within each 360-second keep-alive
        // window.
        int longTime = 90 * 1000;
        if (Build.VERSION.SDK_INT >= 19) {
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, longTime, longTime, keepAliveSender);
        } else
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, longTime, longTime, keepAliveSender);

    }

    public void cancelAlarm() {
        // Nothing happens before the first successful connect.
        if (keepAliveSender != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(keepAliveSender);
        }
    }

    /**
     * Created once, on the first ping, so its tag keeps the client id from that moment.
     */
    private static PowerManager.WakeLock wakelock;

    /**
     * Static and synchronized, so pings never overlap. It uses MyApp.mClient's client and returns
     * when that client, the login or the connection is missing.
     */
    public static synchronized void ping() {
        if (MyApp.mClient == null)
            return;
        final MqttClient mqttClient = MyApp.mClient.mqttClient;
        if (!LoginControler.checkIsElggLogin() || mqttClient == null) {
            return;
        }
        String eid = MyApp.userInfo.getEid();
        final String loginUid = MyApp.userInfo.getUid();
        final String TOPIC_HEAD = "/e/" + eid;

        // A one-byte QoS 1 message on "/e/{eid}/atim/{uid}"; with eid "7" and uid "42" that is
        // "/e/7/atim/42".
        byte[] publish = new byte[1];
        final MqttMessage message = new MqttMessage(publish);
        message.setQos(1);

        if (publish.length > 0) {

            String wakeLockTag = "PING_WAKELOCK " + clientId;
            if (wakelock == null) {
                Context mContext = MyApp.getContext();
                if (mContext != null) {
                    PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                    wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
                }
            }

            // The partial wake lock is taken before the thread starts, so the CPU stays awake
            // until the publish attempt has finished.
            if (wakelock != null) {// Just in case.
                wakelock.acquire();
            }
            LogUtils.i(TAG, "ping");
            LogUtils.iRecord(TAG, "ping");
            new Thread(new Runnable() {

                @Override
                public void run() {
                    MqttTopic topic = mqttClient.getTopic(TOPIC_HEAD + "/atim/" + loginUid);
                    try {
                        topic.publish(message);
                    } catch (MqttPersistenceException e) {
                        e.printStackTrace();
                    } catch (MqttException e) {
                        e.printStackTrace();
                    } finally {
                        // Released in finally, so a failed publish still gives the lock back.
                        if (wakelock != null && wakelock.isHeld())
                            wakelock.release();
                    }
                }
            }).start();

        }
    }

    /**
     * Cancels the handler if one is set and always leaves the field null.
     */
    private void cancelPresenceHandler() {
        if (presenceHandler != null) {
            presenceHandler.cancel();
        }
        presenceHandler = null;
    }

    /**
     * Public so callers can drop the manager; messageArrived creates a new one on the next
     * incoming message.
     */
    public void resetMessageMamager() {
        if (messageManager != null) {
            messageManager.destroy();
            messageManager = null;
        }
    }

    /**
     * load receives true only when the delivery token completed.
     */
    public interface SendCallback {
        public void load(boolean result);
    }

    /**
     * onSuccess runs on the connect worker thread; onFailed runs on the caller's thread after an
     * early return, or on the worker after an MqttException.
     */
    public interface ConnectCallBack {
        public void onSuccess();

        public void onFailed();
    }

}
