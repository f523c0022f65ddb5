// Stand-in for the app's server (not the real one): part of stubs/server, see ServerStandIn.
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * One client connection: reads request lines, hands them to the store, writes the frames it answers.
 */
final class Connection implements Runnable {
    private final Socket socket;
    private final Store store;
    private final ServerStandIn server;
    private final Writer writer;
    private volatile boolean closed;
    /** The account this connection speaks for; guarded by the store's lock. */
    Store.User user;

    Connection(Socket socket, Store store, ServerStandIn server) throws IOException {
        this.socket = socket;
        this.store = store;
        this.server = server;
        this.writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
    }

    boolean isOpen() {
        return !closed;
    }

    void send(JSONObject frame) {
        synchronized (writer) {
            if (closed) {
                return;
            }
            try {
                writer.write(frame.toString());
                writer.write('\n');
                writer.flush();
            } catch (IOException e) {
                close();
            }
        }
    }

    void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void run() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                JSONObject request;
                try {
                    request = new JSONObject(line);
                } catch (JSONException e) {
                    continue;
                }
                List<Store.Out> out = store.handle(this, request);
                for (Store.Out o : out) {
                    o.connection.send(o.frame);
                }
            }
        } catch (IOException ignored) {
        } finally {
            close();
            store.disconnected(this);
            server.removed(this);
        }
    }
}
