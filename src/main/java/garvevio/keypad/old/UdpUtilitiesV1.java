/*
 * Keeps one shared UDP socket connected to a destination read from SharedPreferences and sends
 * UTF-8 text over it, with all state in static fields. initNewUdpClient runs before sendUdpPacket:
 * it closes any previous socket, stores the error callback, loads the IP and port, opens a socket
 * and connects it on an AsyncTask whose get() makes the caller wait. Send failures go to the
 * callback and setup failures become toasts. disposeUdpClient disconnects, closes the socket and
 * drops the callback.
 */
package garvevio.keypad.old;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import garvevio.keypad.AsyncErrorCallback;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutionException;

public final class UdpUtilitiesV1
{
    private static DatagramSocket udpClient = null;
    /**
     * Starts at loopback and port 50000, the same defaults that initNewUdpClient uses when the
     * preferences hold no values.
     */
    private static Inet4Address currentIp = getDestinationAddressByString("127.0.0.1");
    private static int currentPort = 50000;

    /**
     * Preference file name and the keys under which initNewUdpClient reads the destination IP
     * string and port int.
     */
    public static final String PREF_TAG = "garvevio.pref";
    public static final String PREF_IP_TAG = "garvevio.pref.destIP";
    public static final String PREF_PORT_TAG = "garvevio.pref.destPort";

    /**
     * Set only between initNewUdpClient and disposeUdpClient; showError does nothing while it is
     * null.
     */
    private static AsyncErrorCallback errorCallback = null;

    private UdpUtilitiesV1() {
    }

    public static void initNewUdpClient(AsyncErrorCallback errCallback, Context context)
    {
        // Set after the dispose, which drops the previous callback.
        disposeUdpClient();

        errorCallback = errCallback;

        SharedPreferences appPreferences = context.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
        currentIp = getDestinationAddressByString(appPreferences.getString(PREF_IP_TAG, "127.0.0.1"));
        currentPort = appPreferences.getInt(PREF_PORT_TAG, 50000);

        try
        {
            udpClient = new DatagramSocket();
            // connect runs on an AsyncTask thread and get() blocks until it finishes, and an
            // exception thrown by connect arrives here wrapped in ExecutionException.
            new ConnectSocketAsync(currentIp, currentPort).execute(udpClient).get();
        }
        catch (SocketException e)
        {
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        catch (IllegalArgumentException e) {
            Toast.makeText(context, "Invalid address", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        catch (SecurityException e)
        {
            Toast.makeText(context, "Security manager not allow this operation", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        catch (ExecutionException e) {
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }

    public static void disposeUdpClient()
    {
        errorCallback = null;
        if(udpClient != null)
        {
            // The socket is disconnected before it is closed, and disconnect waits for its own
            // AsyncTask through get().
            disconnect(udpClient);
            udpClient.close();
            udpClient = null;
        }
    }

    public static void sendUdpPacket(String message)
    {
        byte[] dataBuffer = message.getBytes(Charset.forName("UTF-8"));
        DatagramPacket udpPacket = null;
        try {
            // After connect, DatagramSocket.send throws IllegalArgumentException if the packet's
            // address or port differ from the connected ones; that case is reported below as an
            // invalid address or port.
            udpPacket = new DatagramPacket(dataBuffer, dataBuffer.length, currentIp, currentPort);
            udpClient.send(udpPacket);
        } catch (PortUnreachableException e) {
            showError("Destination Unreachable");
            e.printStackTrace();
        }
        catch (IOException e)
        {
            showError("I/O ERROR");
            e.printStackTrace();
        }
        catch (SecurityException e)
        {
            showError("Security manager not allow this operation");
            e.printStackTrace();
        }
        catch (IllegalArgumentException e) {
            showError("Invalid Address/Port");
            e.printStackTrace();
        }
    }

    private static void disconnect(DatagramSocket socket)
    {
        try {
            new DisconnectSocketAsync().execute(socket).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    private static Inet4Address getDestinationAddressByString(String ipV4Address)
    {
        Inet4Address ipV4Destination = null;
        try {
            ipV4Destination = (Inet4Address) Inet4Address.getByName(ipV4Address);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return ipV4Destination;
    }


    private static void showError(String error)
    {
        if(errorCallback != null)
        {
            errorCallback.onError(error);
        }
    }

    private static class DisconnectSocketAsync extends AsyncTask<DatagramSocket, Void, Void>
    {
        @Override
        protected Void doInBackground(DatagramSocket... datagramSockets) {
            // Acts only when exactly one socket is passed; none or several are ignored.
            if(datagramSockets.length == 1)
            {
                datagramSockets[0].disconnect();
            }

            return null;
        }
    }

    private static class ConnectSocketAsync extends AsyncTask<DatagramSocket, Void, Void>
    {
        /**
         * The destination is captured when the task is built, so connect uses the values
         * initNewUdpClient read just before.
         */
        private final Inet4Address inet4Address;
        private final int port;

        private ConnectSocketAsync(Inet4Address address, int port)
        {
            inet4Address = address;
            this.port = port;

        }

        @Override
        protected Void doInBackground(DatagramSocket... datagramSockets) {
            if(datagramSockets.length == 1)
            {
                datagramSockets[0].connect(inet4Address, port);
            }

            return null;
        }
    }
}
