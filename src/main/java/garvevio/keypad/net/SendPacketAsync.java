/*
 * Sends one UDP datagram off the UI thread: the constructor resolves the destination,
 * doInBackground opens a socket and sends the buffer, and onPostExecute, run afterwards on the UI
 * thread, closes that socket and reports a failure. The two phases share state only through the
 * udpClient and sendFailed fields.
 */
package garvevio.keypad.net;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;

public class SendPacketAsync extends AsyncTask<Void, Void, Void> {
    private DatagramSocket udpClient = null;
    private final Inet4Address currentIp;
    private final int currentPort;
    private byte[] buffer;
    private Context context;
    private boolean sendFailed = false;

    public SendPacketAsync(String ipAddress, int port, byte[] buffer, Context context)
    {
        currentIp = UdpUtilities.getDestinationAddressByString(ipAddress);
        currentPort = port;
        this.buffer = buffer;
        this.context = context;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // udpClient is null only if no socket was opened. A failed send's socket is closed here
        // too.
        if(udpClient != null)
        {
            udpClient.close();
            udpClient = null;
        }
        // A toast needs the UI thread, so a failed send is reported here, not in doInBackground.
        if(sendFailed)
        {
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {

        // A null address, a null buffer or a zero-length buffer skips the send silently, leaving
        // sendFailed false and udpClient null, so no toast appears.
        if(currentIp != null && buffer != null && buffer.length > 0)
        {
            try
            {
                // A new unbound socket for each task, with the local port chosen by the system; it
                // stays open here and is closed in onPostExecute.
                udpClient = new DatagramSocket();
                DatagramPacket udpPacket = new DatagramPacket(buffer, buffer.length, currentIp, currentPort);
                udpClient.send(udpPacket);
                buffer = null;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                sendFailed = true;
            }
        }

        return null;
    }
}
