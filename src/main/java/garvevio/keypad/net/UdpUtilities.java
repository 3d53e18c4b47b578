/*
 * Static helpers that turn a button's text into a UTF-8 UDP payload and hand it to a new
 * SendPacketAsync aimed at the device's stored address and port, plus the IPv4 lookup that task
 * uses.
 */
package garvevio.keypad.net;

import android.content.Context;

import garvevio.keypad.ButtonDataContainer;
import garvevio.keypad.RemoteDeviceData;

import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

public final class UdpUtilities {

    private UdpUtilities() {
    }

    public static void sendUdpPacket(RemoteDeviceData remoteDevice, ButtonDataContainer buttonData, Context context) {
        // Null or empty button text sends nothing, so no task is created.
        if(buttonData != null && buttonData.getButtonData() != null && !buttonData.getButtonData().isEmpty())
        {
            byte[] dataBuffer = buttonData.getButtonData().getBytes(Charset.forName("UTF-8"));
            SendPacketAsync asyncPacket = new SendPacketAsync(remoteDevice.deviceAddress, remoteDevice.devicePort, dataBuffer, context);
            asyncPacket.execute();
        }
    }

    public static Inet4Address getDestinationAddressByString(String ipV4Address) {
        Inet4Address ipV4Destination = null;
        try {
            ipV4Destination = (Inet4Address) Inet4Address.getByName(ipV4Address);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return ipV4Destination;
    }
}
