// Stand-in for the app's server (not the real one): part of stubs/server, see ServerStandIn.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Yueta message server and its file store, on loopback only.
 * TCP: one JSON object a line (UTF-8) both ways; HTTP: PUT stores a file under its path, GET reads it back.
 * Usage: java server.ServerStandIn [tcpPort] [httpPort] (0 = any free port).
 */
public class ServerStandIn {
    private final Store store = new Store();
    private final List<Connection> connections = new ArrayList<>();
    private ServerSocket serverSocket;
    private HttpServer httpServer;
    private ExecutorService httpExecutor;
    private volatile boolean stopped;

    public static ServerStandIn start(int tcpPort, int httpPort) throws IOException {
        ServerStandIn server = new ServerStandIn();
        server.open(tcpPort, httpPort);
        return server;
    }

    private void open(int tcpPort, int httpPort) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(loopback, tcpPort));
        // The file store is bound to loopback too, unlike the real file store, which the app
        // fetches pictures from over the network.
        httpServer = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        httpServer.createContext("/", new FileStore());
        httpExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "server-http");
            t.setDaemon(true);
            return t;
        });
        httpServer.setExecutor(httpExecutor);
        httpServer.start();
        Thread acceptor = new Thread(this::acceptLoop, "server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void acceptLoop() {
        while (!stopped) {
            try {
                Socket socket = serverSocket.accept();
                Connection connection = new Connection(socket, store, this);
                synchronized (connections) {
                    connections.add(connection);
                }
                Thread t = new Thread(connection, "server-conn-" + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (stopped) {
                    return;
                }
            }
        }
    }

    void removed(Connection connection) {
        synchronized (connections) {
            connections.remove(connection);
        }
    }

    public int tcpPort() {
        return serverSocket.getLocalPort();
    }

    public int httpPort() {
        return httpServer.getAddress().getPort();
    }

    public String filesUrl() {
        return "http://127.0.0.1:" + httpPort() + "/";
    }

    public void stop() {
        stopped = true;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        List<Connection> open;
        synchronized (connections) {
            open = new ArrayList<>(connections);
        }
        for (Connection c : open) {
            c.close();
        }
        httpServer.stop(0);
        httpExecutor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int tcp = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int http = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        final ServerStandIn server = start(tcp, http);
        System.out.println("listening tcp=" + server.tcpPort() + " http=" + server.httpPort());
        System.out.flush();
        final CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            done.countDown();
        }));
        done.await();
    }
}
