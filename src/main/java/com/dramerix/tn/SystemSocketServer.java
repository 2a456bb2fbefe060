package com.dramerix.tn;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The app's own shell server on loopback. Each connection sends one command line; the server runs
 * it with sh and sends back what it prints, then closes the connection.
 */
public final class SystemSocketServer {

    /** Starts listening on the port before it returns; false when the port cannot be bound. */
    public boolean startSystemServer(Context context, int port) {
        final ServerSocket serverSocket;
        try {
            serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            return false;
        }
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket client = serverSocket.accept();
                    Thread worker = new Thread(() -> serve(client), "LM-shell-client");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException ignored) {
                }
            }
        }, "LM-shell-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return true;
    }

    private static void serve(Socket client) {
        try (Socket socket = client) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String command = reader.readLine();
            if (command == null) {
                return;
            }
            Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            OutputStream out = socket.getOutputStream();
            try (InputStream output = process.getInputStream()) {
                output.transferTo(out);
            }
            process.waitFor();
            out.flush();
        } catch (IOException | InterruptedException ignored) {
        }
    }
}
