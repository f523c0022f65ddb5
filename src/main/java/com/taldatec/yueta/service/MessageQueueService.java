/*
 * Runs a background service that owns one RequestQueue connection to the message server and is
 * driven by broadcasts. Static helpers build intents for sending messages, registering handlers
 * and switching users. While the service is not yet created, the helpers start it and park their
 * intents in a static list, which onStartCommand replays after initialize has registered
 * ServiceReceiver. ServiceReceiver calls the handle methods, and ServiceRequest objects turn
 * server replies and errors into broadcasts through broadcastIncoming and broadcastError. A
 * repeating alarm drives connection checks and heartbeats, and onDestroy resets both the
 * per-instance connection fields and the static serviceCreated flag.
 */
package com.taldatec.yueta.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.request.MessageListener;
import com.taldatec.yueta.request.RequestQueue;
import com.taldatec.yueta.util.UserInfoKeeper;
import com.taldatec.yueta.util.Util;
import com.taldatec.yueta.util.Utils;

import java.security.MessageDigest;
import java.util.ArrayList;

public class MessageQueueService extends Service {
    /**
     * Last value handed out by nextUniqueTime, shared by all callers under the class lock.
     */
    private static long lastUniqueTime;

    /**
     * Returns the current time in milliseconds but forces it to strictly increase. If two calls
     * both read 1000, the first gets 1000 and the second gets 1001. A clock that moves backwards
     * is handled the same way.
     */
    public static synchronized long nextUniqueTime() {
        long curr = System.currentTimeMillis();
        if (curr <= lastUniqueTime) {
            curr = lastUniqueTime + 1;
        }
        lastUniqueTime = curr;
        return curr;
    }

    /**
     * Hashes the string's bytes (platform default charset) with MD5 and renders the 16-byte digest
     * as 32 lowercase hex characters. If the digest cannot be computed, it logs a warning and
     * returns null.
     */
    public static String md5Hex(String str) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5','6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            byte[] btInput = str.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char str2[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The high nibble comes first. The unsigned shift plus mask turns a byte such as
                // 0xA3 into index 10 and then index 3, which gives "a3" even for negative bytes.
                str2[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str2[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str2);
        } catch (Exception e) {
            Util.logWarn("MessageQueueService", "MD5 error: " + Utils.getStackTraceString(e));
            return null;
        }
    }

    public static void stopMessageQueue(Context context) {
        Util.logInfo("MessageQueueService", "Stop service");
        context.stopService(new Intent(context, MessageQueueService.class));
    }

    /**
     * Always requires authentication. handleSendRequest therefore attaches the stored token, or
     * drops the message with an ACTION_INVALID_TOKEN broadcast if there is no token.
     */
    public static void sendMessage(Context context, MsgValues req) {
        sendMessageWithAuth(context, req, true);
    }

    /**
     * True from initialize until onDestroy. It is static so the static helpers can tell whether a
     * registered ServiceReceiver will pick up their broadcasts.
     */
    private static boolean serviceCreated;
    /**
     * When the service is created, this broadcasts the request directly. Otherwise it starts the
     * service and queues the intent for onStartCommand to replay after initialize. startService
     * returns before onStartCommand runs on the main thread, so a main-thread caller still queues
     * the intent ahead of the flush.
     */
    public static void sendMessageWithAuth(Context context, MsgValues req, boolean auth) {
        Util.logInfo("MessageQueueService", "Send message: " + req);
        Intent intent = new Intent(ACTION_SEND_MESSAGE_REQ);
        intent.putExtra(KEY_MESSAGE_REQ, req);
        intent.putExtra(KEY_NEED_AUTHERATION, auth);
        if (serviceCreated) {
            context.sendBroadcast(intent);
        } else {
            Util.logInfo("MessageQueueService", "Service not created, add to pending lisg");
            startQueueService(context);
            pendingIntents.add(intent);
        }
    }

    /**
     * Starts the service with the credentials as extras. onStartCommand sees KEY_USER_NAME and
     * runs the login through handleUserExchange.
     */
    public static void startWithLogin(Context context, String account, String md5pwd) {
        Util.logInfo("MessageQueueService", "Start service");
        Intent intent = new Intent(context, MessageQueueService.class);
        intent.putExtra(KEY_USER_NAME, account);
        intent.putExtra(KEY_USER_PASSWORD, md5pwd);
        context.startService(intent);
    }

    /**
     * Uses the same broadcast-or-queue pattern as sendMessageWithAuth. ServiceReceiver routes
     * ACTION_EXCHANGE_USER to handleUserExchange, which logs in with these credentials.
     */
    public static void exchangeUser(Context context, String user, String md5pwd) {
        Util.logInfo("MessageQueueService", "Exchange user: " + user);
        Intent intent = new Intent(ACTION_EXCHANGE_USER);
        intent.putExtra(KEY_USER_NAME, user);
        intent.putExtra(KEY_USER_PASSWORD, md5pwd);
        if (serviceCreated) {
            context.sendBroadcast(intent);
        } else {
            Util.logInfo("MessageQueueService", "Service not created, add to pending lisg");
            startQueueService(context);
            pendingIntents.add(intent);
        }
    }

    public static void startNoop(Context context, String T1, String T2, String T3) {
    }

    /**
     * Asks the service to rebroadcast replies to this request on the given action. A null request
     * is rejected up front, because handleHandlerRegistration would then find neither a request
     * nor a name and category pair and register nothing.
     */
    public static void registerMessageHandler(Context context, boolean once, MsgValues request, String action) {
        if (request == null) {
            throw new NullPointerException();
        }
        Util.logInfo("MessageQueueService", "Register incomding msg handler" + request);
        Intent intent = new Intent(ACTION_REGISTER_HANDLER);
        intent.putExtra(KEY_DISPOSABLE, once);
        intent.putExtra(KEY_MESSAGE_REQ, request);
        intent.putExtra(KEY_HANDLER_ACTION, action);
        if (serviceCreated) {
            context.sendBroadcast(intent);
        } else {
            Util.logInfo("MessageQueueService", "Service not created, add to pending lisg" + request);
            startQueueService(context);
            pendingIntents.add(intent);
        }
    }

    /**
     * Name and category variant used by MessageHandler and by initialize. Both values must be
     * non-null for the same reason as in registerMessageHandler.
     */
    public static void registerNamedHandler(Context context, boolean once, String a, String c, String action) {
        if (a == null || c == null) {
            throw new NullPointerException();
        }
        Util.logInfo("MessageQueueService", "Register incomding msg handler" + a + c);
        Intent intent = new Intent(ACTION_REGISTER_HANDLER);
        intent.putExtra(KEY_DISPOSABLE, once);
        intent.putExtra(KEY_A, a);
        intent.putExtra(KEY_C, c);
        intent.putExtra(KEY_HANDLER_ACTION, action);
        if (serviceCreated) {
            context.sendBroadcast(intent);
        } else {
            Util.logInfo("MessageQueueService", "Service not created, add to pending lisg");
            startQueueService(context);
            pendingIntents.add(intent);
        }
    }

    /**
     * Builds a message with a=login and c=user, with the credentials and device type in a nested
     * "p" map. It is wrapped in a ServiceRequest bound to ACTION_AUTHERATION_RESULT, where
     * ServiceReceiver reads the token out of the reply.
     */
    private void login(String userName, String pwd) {
        MsgValues login = new MsgValues();
        login.putString("a", "login");
        login.putString("c", "user");
        MsgValues loginMap = new MsgValues();
        loginMap.putString("email", userName);
        loginMap.putString("password", pwd);
        loginMap.putString("device", "android");
        login.putMap("p", loginMap);
        ServiceRequest request = new ServiceRequest(this, this, login, ACTION_AUTHERATION_RESULT);
        connection.send(request);
        connection.send(login);
    }

    /**
     * Makes initialize do its setup only once per service instance. onDestroy resets it.
     */
    private boolean initialized;
    private BroadcastReceiver connectCheckReceiver = new ServiceReceiver(this);

    /**
     * Runs on every onStartCommand but does its setup only the first time. It registers
     * ServiceReceiver for the internal actions plus the alarm action, opens the connection unless
     * one exists, and marks the service created. It then subscribes to the server's
     * system/force_user_logout messages, announces readiness and arms the repeating check alarm.
     */
    public void initialize(Intent intent) {
        Util.logInfo("MessageQueueService", "Do initialize: " + initialized);
        if (!initialized) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_SEND_MESSAGE_REQ);
            filter.addAction(ACTION_REGISTER_HANDLER);
            filter.addAction(ACTION_EXCHANGE_USER);
            filter.addAction(ACTION_AUTHERATION_RESULT);
            filter.addAction(ACTION_FORCE_USER_LOGOUT);

            filter.addAction(connectCheckAction);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(connectCheckReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(connectCheckReceiver, filter);
            }
            if (connection == null) {
                Util.logInfo("MessageQueueService", "Initialize connection");
                // System properties can override the host and port. Otherwise the defaults chosen
                // in the static block below are used.
                connection = new RequestQueue(System.getProperty("yueta.host", host), Integer.getInteger("yueta.port", port));
                connection.connect();
                connection.setListener(connectionListener);
            }
            // Set before registerNamedHandler so that call broadcasts straight to the receiver
            // just registered, instead of queueing the intent and starting the service again.
            serviceCreated = true;
            registerNamedHandler(this, false, "force_user_logout", "system", ACTION_FORCE_USER_LOGOUT);
            sendBroadcast(new Intent(ACTION_MESSAGE_QUEUE_SERVICE_INITIALIZED));
            connectCheckAlarm = PendingIntent.getBroadcast(this, 0, new Intent(connectCheckAction), PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            // Type 0 is AlarmManager.RTC, which uses wall-clock time and does not wake the device.
            // The first tick comes one interval from now, and later ticks follow every 15 seconds.
            am.setRepeating(0, System.currentTimeMillis() + CHECK_INTERVAL_LONG, CHECK_INTERVAL_LONG, connectCheckAlarm);
            initialized = true;
        }
    }

    /**
     * Chooses which host and port pair the static block below assigns.
     */
    private static ServerEnv env = ServerEnv.Release;

    public static String host;
    public static int port;
    static {
        // Runs once when the class loads, so the server choice is fixed for the life of the
        // process.
        switch (env) {
            case InsideDev:
                host = "192.168.20.203";
                port = 6222;
                break;
            case InsideTest:
                host = "192.168.20.203";
                port = 6223;
                break;
            case TestOutsice:
                host = "203.0.113.9";
                port = 6223;
                break;
            case Release:
                host = "api.backend.example";
                port = 6222;
                break;
            default:
                host = "203.0.113.69";
                port = 6222;
                break;
        }
    }

    /**
     * Action fired by the repeating alarm. ServiceReceiver treats it as a connection-check tick.
     */
    public static final String connectCheckAction = MessageQueueService.ACTION_PREFIX + "connect_check_time";

    /**
     * Period of the connection-check alarm in milliseconds, which is 15 seconds.
     */
    private static final long CHECK_INTERVAL_LONG = 15 * 1000;

    /**
     * Intents built before the service was created. The list is static because the static helpers
     * fill it, and only flushPendingIntents empties it.
     */
    private static ArrayList<Intent> pendingIntents = new ArrayList<Intent>();
    /**
     * Messages that connection.send refused. resendPendingMessages replays them when the
     * connection comes back.
     */
    private ArrayList pendingMessages = new ArrayList();

    /**
     * Null before initialize and after onDestroy. ServiceReceiver and ServiceConnectionListener
     * use it directly.
     */
    RequestQueue connection;
    private PendingIntent connectCheckAlarm;

    private MessageListener connectionListener = new ServiceConnectionListener(this);

    public static void startQueueService(Context context) {
        Util.logInfo("MessageQueueService", "Start service");
        context.startService(new Intent(context, MessageQueueService.class));
    }

    @Override
    public void onCreate() {
        Util.logInfo("MessageQueueService", "On create");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Util.logInfo("MessageQueueService", "On destroied");
        Util.logInfo("MessageQueueService", "disconnect because of service destoried");
        // connection is non-null here only if initialize has run, and onStartCommand always calls
        // initialize before anything else.
        connection.disconnect();
        unregisterReceiver(connectCheckReceiver);
        // Clearing this flag makes later static calls queue their intents and restart the service,
        // instead of broadcasting to a receiver that was just unregistered.
        serviceCreated = false;
        connection = null;
        initialized = false;
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (am != null && connectCheckAlarm != null) {
            am.cancel(connectCheckAlarm);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Util.logInfo("MessageQueueService", "On start command");
        initialize(intent);
        if (intent != null && intent.hasExtra(KEY_USER_NAME)) {
            handleUserExchange(intent);
        }
        flushPendingIntents(this);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Broadcasts the queued intents in the order they were added, then empties the list. It must
     * run after initialize has registered the receiver, or the broadcasts reach no one.
     */
    private static void flushPendingIntents(Context context) {
        for (Intent i : pendingIntents) {
            Util.logInfo("MessageQueueService", "send pending request: " + i);
            context.sendBroadcast(i);
        }

        pendingIntents.clear();
    }

    private MsgValues getRequestExtra(Intent intent) {
        return (MsgValues) intent.getSerializableExtra(KEY_MESSAGE_REQ);
    }

    /**
     * True once more than HEARTBEAT_INTERVAL (5 minutes) has passed since the last heartbeat.
     * While lastHeartbeatTime is still 0, it is true at once.
     */
    final boolean isHeartbeatDue() {
        return System.currentTimeMillis() - lastHeartbeatTime > HEARTBEAT_INTERVAL;
    }

    /**
     * Sends a "heart" message carrying the saved token. Without a token nothing is sent and the
     * timer is not reset, so the next check tries again.
     */
    final void sendHeartbeat() {
        String token = UserInfoKeeper.getToken(this);
        if (token == null || token.length() <= 0) {
            return;
        }
        lastHeartbeatTime = System.currentTimeMillis();
        MsgValues heartbeat = new MsgValues();
        heartbeat.setName("heart");
        heartbeat.setTag("user");
        heartbeat.putString("t", token);
        connection.send(heartbeat);
    }

    private long lastHeartbeatTime;

    /**
     * Replays refused messages in order and stops at the first one that is still refused, so later
     * messages keep their place. Sent messages are collected first and removed after the loop,
     * because the list cannot be changed while it is being iterated.
     */
    final void resendPendingMessages() {
        ArrayList para = new ArrayList();
        for (Object msg : pendingMessages) {
            Util.logInfo("MessageQueueService", "Send pending message: " + msg);
            MsgValues loginMessage = (MsgValues) msg;
            boolean isLogin = loginMessage.keys().contains("a")
                && loginMessage.keys().contains("c")
                && "user".equals(loginMessage.getTag())
                && "login".equals(loginMessage.getName());
            // pending login messages are skipped and stay in the list
            if (isLogin) {
                continue;
            }
            if (!connection.send((MsgValues) msg)) {
                break;
            }
            para.add(msg);
        }
        pendingMessages.removeAll(para);
    }

    /**
     * Handles ACTION_SEND_MESSAGE_REQ. It reconnects if needed, adds the token under "t" when
     * authentication is required, and keeps the message in pendingMessages when send returns
     * false.
     */
    void handleSendRequest(Intent intent) {
        MsgValues req = getRequestExtra(intent);
        // Defaults to true, so a broadcast without the flag still requires a token.
        boolean needAuth = intent.getBooleanExtra(KEY_NEED_AUTHERATION, true);
        Util.logInfo("MessageQueueService", "Receive send message broadcast: " + req + "\nneed autheration: " + needAuth);
        Util.logInfo("MessageQueueService", "Is connected: " + connection.isConnected());
        if (!connection.isConnected()) {
            Util.logInfo("MessageQueueService", "Not connect and not connecting, need reconnect");
            connection.connect();
            connection.setListener(connectionListener);
        }
        Util.logInfo("MessageQueueService", "Need login: " + needAuth);
        if (needAuth) {
            // With no token the message is dropped rather than queued, and only
            // ACTION_INVALID_TOKEN is broadcast.
            if (UserInfoKeeper.getToken(this) == null) {
                Util.logInfo("MessageQueueService", "Invalid token");
                sendBroadcast(new Intent(ACTION_INVALID_TOKEN));
                return;
            } else {
                req.putString("t", UserInfoKeeper.getToken(this));
            }
        }
        Util.logInfo("MessageQueueService", "Add message to message queue");
        if (!connection.send(req)) {
            Util.logInfo("MessageQueueService", "Message queue terminated, add to pending message");
            pendingMessages.add(req);
        }
    }

    /**
     * Handles both the credentials on a start intent and ACTION_EXCHANGE_USER broadcasts,
     * connecting first if needed.
     */
    void handleUserExchange(Intent intent) {
        if (!connection.isConnected()) {
            Util.logInfo("MessageQueueService", "Not connected do connect");
            connection.connect();
        }
        login(intent.getStringExtra(MessageQueueService.KEY_USER_NAME), intent.getStringExtra(MessageQueueService.KEY_USER_PASSWORD));
    }

    /**
     * A request extra takes priority over the a/c pair, and an intent with neither produces no
     * registration. The disposable flag is used only in the name and category form, and it
     * defaults to true when absent.
     */
    void handleHandlerRegistration(Intent intent) {
        boolean disposable = intent.getBooleanExtra(MessageQueueService.KEY_DISPOSABLE, true);
        String action = intent.getStringExtra(KEY_HANDLER_ACTION);
        MsgValues request = getRequestExtra(intent);
        String a = intent.getStringExtra(MessageQueueService.KEY_A);
        String c = intent.getStringExtra(MessageQueueService.KEY_C);
        if (request != null) {
            Util.logInfo("MessageQueueService", String.format("Receive add message handler broadcast: %s %s", action, request));
            ServiceRequest sr = new ServiceRequest(this, this, request, action);
            connection.send(sr);
        } else if (a != null && c != null) {
            Util.logInfo("MessageQueueService", String.format("Receive add message handler broadcast: %s %s %s", action, a, c));
            ServiceRequest sr = new ServiceRequest(this, this, disposable, a, c, action);
            connection.send(sr);
        }
    }

    /**
     * Sends a server message, together with the request it answers, as a broadcast on the
     * registered handler action. HandlerReceiver reads the message from KEY_INC_PMSG.
     */
    static void broadcastIncoming(Context context, MsgValues pm, MsgValues req, String action) {
        Util.logInfo("MessageQueueService", "Send incoming message broadcast");
        Intent incoming = new Intent(action);
        incoming.putExtra(KEY_INC_PMSG, pm);
        incoming.putExtra(KEY_MESSAGE_REQ, req);
        context.sendBroadcast(incoming);
    }

    /**
     * Puts the failing message under both KEY_MESSAGE and KEY_ERR_PMSG. The original request is
     * attached only when it is known.
     */
    static void broadcastError(String action, Context context, MsgValues pm, MsgValues request, Throwable e) {
        Util.logInfo("MessageQueueService", "Send error broadcast: " + action + pm + e);
        Intent error = new Intent(action);
        error.putExtra(KEY_ERROR, e);
        error.putExtra(KEY_MESSAGE, pm);
        error.putExtra(KEY_ERR_PMSG, pm);
        if (request != null) {
            error.putExtra(KEY_MESSAGE_REQ, request);
        }
        context.sendBroadcast(error);
    }

    /**
     * Variant for send failures. Here the failed message itself is the request, so it goes under
     * KEY_MESSAGE and KEY_MESSAGE_REQ.
     */
    static void broadcastErrorSimple(String action, Context context, MsgValues request, Throwable e) {
        Util.logInfo("MessageQueueService", "Send error broadcast: " + action + request + e);
        Intent error = new Intent(action);
        error.putExtra(KEY_ERROR, e);
        error.putExtra(KEY_MESSAGE, request);
        if (request != null) {
            error.putExtra(KEY_MESSAGE_REQ, request);
        }
        context.sendBroadcast(error);
    }

    /**
     * Heartbeat spacing in milliseconds (5 minutes). isHeartbeatDue checks it on every 15-second
     * alarm tick.
     */
    public static final int HEARTBEAT_INTERVAL = 300 * 1000;

    public static final String KEY_ERROR = "com.taldatec.yueta.error";
    public static final String KEY_ERR_PMSG = "com.taldatec.yueta.key.err_pmsg";
    public static final String KEY_INC_PMSG = "com.taldatec.yueta.key.inc_pmsg";
    public static final String KEY_MESSAGE = "com.taldatec.yueta.key.msg";
    public static final String KEY_MESSAGE_REQ = "com.taldatec.yueta.key.req_msg";
    public static final String KEY_USER_NAME = "com.taldatec.yueta.key.user_name";
    public static final String KEY_USER_PASSWORD = "com.taldatec.yueta.key.password";
    public static final String KEY_A = "com.taldatec.yueta.key.a";
    public static final String KEY_C = "com.taldatec.yueta.key.c";

    public static final String KEY_DISPOSABLE = "com.taldatec.yueta.key.disposable";
    public static final String KEY_HANDLER_ACTION = "com.taldatec.yueta.key.handler_action";
    public static final String KEY_NEED_AUTHERATION = "com.taldatec.yueta.key.need_autheration";

    /**
     * All internal service actions share this fixed prefix. In contrast, MessageHandler and
     * ResponseTask build their per-handler actions from the package name.
     */
    public static final String ACTION_PREFIX = "com.taldatec.yueta.action.";
    public static final String ACTION_SEND_MESSAGE_REQ = ACTION_PREFIX + "send_msg";
    public static final String ACTION_REGISTER_HANDLER = ACTION_PREFIX + "register_handler";
    public static final String ACTION_EXCHANGE_USER = ACTION_PREFIX + "exchange_user";
    public static final String ACTION_AUTHERATION_RESULT = ACTION_PREFIX + "autheration_result";
    public static final String ACTION_INVALID_TOKEN = ACTION_PREFIX + "action_invalid_token";
    public static final String ACTION_FORCE_USER_LOGOUT = ACTION_PREFIX + "force_user_logout";
    public static final String ACTION_MESSAGE_QUEUE_SERVICE_INITIALIZED = ACTION_PREFIX + "message_queue_service_initialized";
}
