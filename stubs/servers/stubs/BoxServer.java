/*
 * Stand-in for the TV box's text server on port 7888 (the box is a device, not rebuilt here):
 * each connection brings one line ("txt--..." or "cmd--..."), which is recorded and answered
 * with one line, "ok". Run it alone with: BoxServer <address> [port].
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class BoxServer extends Thread {
    public static final int PORT = 7888;

    private final ServerSocket mServer;
    private final List<String> mReceived = new ArrayList<String>();

    public BoxServer(String address, int port) throws IOException {
        mServer = new ServerSocket(port, 5, InetAddress.getByName(address));
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        while (!mServer.isClosed()) {
            try (Socket client = mServer.accept()) {
                String line = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8")).readLine();
                synchronized (mReceived) {
                    mReceived.add(line);
                    mReceived.notifyAll();
                }
                PrintWriter out = new PrintWriter(client.getOutputStream(), true);
                out.println("ok");
            } catch (IOException e) {
                // a closed server ends the loop; a broken client is dropped
            }
        }
    }

    /** The lines received so far, waiting up to millis for at least count of them. */
    public List<String> received(int count, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (mReceived) {
            while (mReceived.size() < count && System.currentTimeMillis() < end) {
                mReceived.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return new ArrayList<String>(mReceived);
        }
    }

    public void close() throws IOException {
        mServer.close();
    }

    public static void main(String[] args) throws Exception {
        BoxServer server = new BoxServer(args[0], args.length > 1 ? Integer.parseInt(args[1]) : PORT);
        for (int seen = 0; ; seen++) {
            System.out.println(server.received(seen + 1, Long.MAX_VALUE / 2).get(seen));
        }
    }
}
