package org.deacon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Deacon (Meteor) push client library, which no registry serves.
 * Keeps a plain TCP connection to host:port with a line protocol of its own:
 * the client sends "JOIN channel", "JOIN channel FROM id", "JOIN channel BACKTRACK n" and
 * "LEAVE channel"; the server sends "channel id payload" for each message and may send
 * "CHANNELINFO channel lastId". Observers are called on the receiver's own thread.
 */
public class MeteorPushReceiver {
    private final InetAddress address;
    private final int port;
    private final List<DeaconObserver> observers = new CopyOnWriteArrayList<DeaconObserver>();
    /** channel -> the JOIN line's argument suffix */
    private final Map<String, String> channels = new LinkedHashMap<String, String>();
    private Socket socket;
    private Writer writer;
    private Thread thread;
    private volatile boolean running;

    public MeteorPushReceiver(String host, int port) throws UnknownHostException, IOException {
        this.address = InetAddress.getByName(host);
        this.port = port;
    }

    /** Adds an observer. */
    public void a(DeaconObserver observer) {
        this.observers.add(observer);
    }

    /** Removes an observer. */
    public void b(DeaconObserver observer) {
        this.observers.remove(observer);
    }

    /** Joins a channel. */
    public void a(String channel) {
        join(channel, "");
    }

    /** Joins a channel, resuming from the given message id. */
    public void b(String channel, int fromId) {
        join(channel, " FROM " + fromId);
    }

    /** Joins a channel, asking for the last backtrack messages. */
    public void a(String channel, int backtrack) {
        join(channel, " BACKTRACK " + backtrack);
    }

    /** Leaves a channel. */
    public synchronized void c(String channel) {
        if (this.channels.remove(channel) != null) {
            send("LEAVE " + channel);
        }
    }

    /** Starts: connects on a new thread and joins every channel. */
    public synchronized void a() {
        if (this.running) {
            return;
        }
        this.running = true;
        this.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, "MeteorPushReceiver");
        this.thread.setDaemon(true);
        this.thread.start();
    }

    /** Stops: closes the connection. */
    public void b() {
        Socket s;
        synchronized (this) {
            if (!this.running) {
                return;
            }
            this.running = false;
            s = this.socket;
            this.socket = null;
            this.writer = null;
        }
        closeQuietly(s);
        for (DeaconObserver o : this.observers) {
            o.a(false, false);
        }
    }

    private synchronized void join(String channel, String suffix) {
        this.channels.put(channel, suffix);
        send("JOIN " + channel + suffix);
    }

    private synchronized void send(String line) {
        if (this.writer == null) {
            return;
        }
        try {
            this.writer.write(line + "\n");
            this.writer.flush();
        } catch (IOException e) {
            closeQuietly(this.socket);
        }
    }

    private void loop() {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(this.address, this.port), 30000);
            synchronized (this) {
                if (!this.running) {
                    closeQuietly(s);
                    return;
                }
                this.socket = s;
                this.writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                for (Map.Entry<String, String> ch : this.channels.entrySet()) {
                    send("JOIN " + ch.getKey() + ch.getValue());
                }
            }
            for (DeaconObserver o : this.observers) {
                o.a(true, true);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                handle(line);
            }
            if (this.running) {
                lost(new DeaconError("Connection closed by server", new IOException("closed"), DeaconErrorType.ConnectionError));
            }
        } catch (SocketTimeoutException e) {
            lost(new DeaconError("Connection timed out", e, DeaconErrorType.TimeoutPermanent));
        } catch (IOException e) {
            if (this.running) {
                lost(new DeaconError("Connection failed", e, DeaconErrorType.ConnectionError));
            }
        }
    }

    private void handle(String line) {
        String[] parts = line.split(" ", 3);
        if (parts.length == 3 && "CHANNELINFO".equals(parts[0])) {
            int lastId = parseId(parts[2]);
            for (DeaconObserver o : this.observers) {
                o.a(parts[1], lastId);
            }
        } else if (parts.length == 3) {
            int id = parseId(parts[1]);
            if (id < 0) {
                return;
            }
            synchronized (this) {
                if (!this.channels.containsKey(parts[0])) {
                    return;
                }
                // a later reconnect resumes after this message
                this.channels.put(parts[0], " FROM " + (id + 1));
            }
            DeaconResponse response = new DeaconResponse(parts[0], id, parts[2]);
            for (DeaconObserver o : this.observers) {
                o.a(response);
            }
        }
    }

    private void lost(DeaconError error) {
        synchronized (this) {
            this.running = false;
            closeQuietly(this.socket);
            this.socket = null;
            this.writer = null;
        }
        for (DeaconObserver o : this.observers) {
            o.b(error);
            o.a(false, false);
            o.a(error);
        }
    }

    private static int parseId(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void closeQuietly(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
