package garvevio.keypad;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.concurrent.Callable;

/** The device side of the tests: a UDP listener on 127.0.0.1, and devices that point at it. */
public final class Loopback {

    private Loopback() {
    }

    /** Port 0 takes a free port. */
    public static DatagramSocket listen(int port) throws IOException {
        DatagramSocket socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
        socket.setSoTimeout(5000);
        return socket;
    }

    public static String receive(DatagramSocket socket) throws IOException {
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
        socket.receive(packet);
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
    }

    /** Stores a device through the app's own wrapper, beside those already stored. */
    public static void storeDevice(Context context, String name, int port) {
        Hashtable<String, RemoteDeviceData> devices = SharedPrefenceWrapper.getDevices(context);
        RemoteDeviceData device = new RemoteDeviceData();
        device.setDeviceName(name);
        device.deviceAddress = "127.0.0.1";
        device.devicePort = port;
        devices.put(device.getDeviceName(), device);
        SharedPrefenceWrapper.saveDevices(devices, context);
    }

    /** Runs the main looper until the condition holds: AsyncTasks finish on real threads. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
