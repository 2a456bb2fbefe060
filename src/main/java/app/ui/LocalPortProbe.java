/*
 * Reports whether something on this device accepts a TCP connection on local port 9060 within 50
 * milliseconds.
 */
package app.ui;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;

public final class LocalPortProbe implements Callable<Boolean> {

    @Override
    public Boolean call() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 9060), 50);
            // Try-with-resources closes the socket right after a successful connect; a refusal or
            // timeout arrives as IOException and yields false.
            return Boolean.TRUE;
        } catch (IOException e) {
            return Boolean.FALSE;
        }
    }
}
