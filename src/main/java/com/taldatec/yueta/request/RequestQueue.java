package com.taldatec.yueta.request;

import com.taldatec.yueta.model.MsgValues;
import com.taldatec.yueta.upload.UploadException;
import com.taldatec.yueta.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One TCP connection to the message server. Frames are one JSON object a line (UTF-8) both ways.
 * Outgoing messages are written in order by a worker thread; incoming ones go to the registered
 * handlers that match them.
 */
public class RequestQueue {
    private static final String TAG = "YuetaMessageQueue";
    private static final int CONNECT_TIMEOUT = 20 * 1000;

    /** Sent requests by "n", kept until their reply has been handled. */
    private static final Map<Long, MsgValues> pendingRequests = new ConcurrentHashMap<Long, MsgValues>();

    private final String host;
    private final int port;
    private final List<MessageHandler> handlers = new CopyOnWriteArrayList<MessageHandler>();
    private MessageListener listener;
    private Connection current;

    private volatile long lastTaskTime;
    private volatile long lastReadTime;
    private volatile long disconnectTime;

    public RequestQueue(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static MsgValues findPending(MsgValues reply) {
        return pendingRequests.get(reply.getSequence());
    }

    /**
     * Connects in the background; messages sent meanwhile wait for the connection.
     */
    public synchronized void connect() {
        if (current != null && !current.closed) {
            return;
        }
        Util.logInfo(TAG, "Connect to " + host + ":" + port);
        current = new Connection();
        current.start();
    }

    public synchronized void disconnect() {
        if (current != null) {
            current.close();
        }
    }

    public void setListener(MessageListener listener) {
        boolean notify;
        synchronized (this) {
            this.listener = listener;
            notify = current != null && current.connected && !current.notified;
            if (notify) {
                current.notified = true;
            }
        }
        if (notify && listener != null) {
            listener.onConnected(host, port);
        }
    }

    public synchronized boolean isConnected() {
        return current != null && !current.closed;
    }

    /**
     * Queues a message; false when there is no live connection to send it on.
     */
    public boolean send(MsgValues msg) {
        Connection connection;
        synchronized (this) {
            connection = current;
        }
        if (connection == null) {
            return false;
        }
        synchronized (connection.tasks) {
            if (connection.closed) {
                return false;
            }
            pendingRequests.put(msg.getSequence(), msg);
            connection.tasks.add(msg.hasFile() ? new FileSendRequest(this, msg) : new SendTask(this, msg));
        }
        return true;
    }

    public void send(MessageHandler handler) {
        handlers.add(handler);
    }

    public long getLastTaskTime() {
        return lastTaskTime;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public long getDisconnectTime() {
        return disconnectTime;
    }

    void write(String frame) throws IOException {
        Connection connection;
        synchronized (this) {
            connection = Thread.currentThread() instanceof Connection ? (Connection) Thread.currentThread() : current;
        }
        if (connection == null || connection.writer == null) {
            throw new IOException("Not connected");
        }
        connection.writer.write(frame);
        connection.writer.write('\n');
        connection.writer.flush();
        lastTaskTime = System.currentTimeMillis();
    }

    void dispatch(MsgValues msg) {
        for (MessageHandler handler : handlers) {
            if (handler.matches(msg)) {
                handler.handle(msg);
                if (handler.isDone()) {
                    handlers.remove(handler);
                }
            }
        }
        pendingRequests.remove(msg.getSequence());
    }

    void dispatchError(MsgValues msg, Throwable e) {
        Util.logInfo(TAG, "Send failed: " + msg + " " + e);
        for (MessageHandler handler : handlers) {
            if (handler.matches(msg)) {
                handler.onError(msg, e);
                if (handler.isDone()) {
                    handlers.remove(handler);
                }
            }
        }
        pendingRequests.remove(msg.getSequence());
    }

    private class Connection extends Thread {
        final LinkedBlockingQueue<SendTask> tasks = new LinkedBlockingQueue<SendTask>();
        volatile boolean closed;
        volatile boolean connected;
        boolean notified;
        Socket socket = new Socket();
        Writer writer;

        Connection() {
            super("YuetaMessageQueue");
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
                writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
                new ReadThread(this).start();
                MessageListener l;
                synchronized (RequestQueue.this) {
                    connected = true;
                    l = listener;
                    notified = l != null;
                }
                Util.logInfo(TAG, "Connected to " + host + ":" + port);
                if (l != null) {
                    l.onConnected(host, port);
                }
                while (!closed) {
                    SendTask task = tasks.take();
                    try {
                        task.execute();
                    } catch (UploadException e) {
                        dispatchError((MsgValues) task.getMessage(), e);
                    } catch (IOException e) {
                        dispatchError((MsgValues) task.getMessage(), e);
                        break;
                    }
                }
            } catch (IOException e) {
                Util.logInfo(TAG, "Connection failed: " + e);
            } catch (InterruptedException e) {
                // closed
            } finally {
                close();
                finish();
            }
        }

        void close() {
            synchronized (tasks) {
                closed = true;
            }
            try {
                socket.close();
            } catch (IOException e) {
            }
            if (Thread.currentThread() != this) {
                interrupt();
            }
        }

        private void finish() {
            disconnectTime = System.currentTimeMillis();
            ArrayList unsent = new ArrayList();
            for (SendTask task : tasks) {
                unsent.add(task.getMessage());
            }
            tasks.clear();
            IOException error = new IOException("Connection closed");
            for (Object msg : unsent) {
                dispatchError((MsgValues) msg, error);
            }
            MessageListener l;
            synchronized (RequestQueue.this) {
                l = listener;
            }
            Util.logInfo(TAG, "Disconnected, unsent: " + unsent.size());
            if (l != null) {
                l.onDisconnected(unsent, new ArrayList(pendingRequests.values()));
            }
        }
    }

    private class ReadThread extends Thread {
        final Connection connection;

        ReadThread(Connection connection) {
            super("YuetaMessageQueueReader");
            this.connection = connection;
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.socket.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    lastReadTime = System.currentTimeMillis();
                    if (line.trim().length() == 0) {
                        continue;
                    }
                    MsgValues msg;
                    try {
                        msg = MsgValues.fromJson(new JSONObject(line));
                    } catch (JSONException e) {
                        Util.logError(TAG, "Bad frame: " + line);
                        continue;
                    }
                    if (msg != null) {
                        Util.logInfo(TAG, "Incoming: " + msg);
                        dispatch(msg);
                    }
                }
            } catch (IOException e) {
                Util.logInfo(TAG, "Read failed: " + e);
            } finally {
                connection.close();
            }
        }
    }
}
