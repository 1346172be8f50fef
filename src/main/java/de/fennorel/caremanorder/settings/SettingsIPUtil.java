/*
 * Static helpers for hex and UTF-8 conversion, for reading a file into a string, and for finding
 * the device's MAC and IP addresses by walking the network interfaces. The IP lookup feeds the two
 * helpers that wrap the address as a ";IP=" Base64 parameter.
 */
package de.fennorel.caremanorder.settings;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class SettingsIPUtil {


    /**
     * Each byte becomes two uppercase hex digits, and the 0xFF mask removes sign extension; for
     * example {0x0A, (byte)0xFF} gives "0AFF". A null array throws.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<bytes.length;i++)
        {
            int b = bytes[i] & 0xFF;
            if (b < 0x10) sb.append('0');
            sb.append(Integer.toHexString(b).toUpperCase());
        }
        return sb.toString();
    }

    public static byte[] getUTF8Bytes(String str) {
        // Returns null instead of throwing, including for a null string.
        try { return str.getBytes("UTF-8"); } catch (Exception ex) { return null; }
    }

    /**
     * Reads in 1024-byte chunks. A UTF-8 byte order mark is looked for only at the start of the
     * first chunk and is dropped when found. With the mark the bytes decode as UTF-8; without it
     * they decode with the platform default charset.
     */
    public static String loadFileAsString(String filename) throws IOException{
        final int BUFLEN=1024;
        BufferedInputStream is = new BufferedInputStream(new FileInputStream(filename), BUFLEN);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFLEN);
            byte[] bytes = new byte[BUFLEN];
            boolean isUTF8=false;
            int read,count=0;
            while((read=is.read(bytes)) != -1) {
                if (count==0 && bytes[0]==(byte)0xEF && bytes[1]==(byte)0xBB && bytes[2]==(byte)0xBF )
                {
                    isUTF8=true;
                    baos.write(bytes, 3, read-3); // drop UTF8 bom marker
                }
                else baos.write(bytes, 0, read);
                count+=read;
            }
            return isUTF8 ? new String(baos.toByteArray(), "UTF-8") : new String(baos.toByteArray());
        } finally {
            try{ is.close(); } catch(Exception ex){}
        }
    }


    public static String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // A null name takes the first interface enumerated; otherwise names are compared
                // ignoring case. The first match decides the result, and an interface without a
                // hardware address gives "".
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac==null) return "";
                StringBuilder buf = new StringBuilder();
                for (int idx=0; idx<mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                return buf.toString();
            }
        } catch (Exception ex) { } // exceptions are swallowed
        return "";
    }

    /**
     * Returns the first non-loopback address of the requested family in enumeration order, or ""
     * if there is none or on any exception.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces =Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();

                        // The family is told by a colon in the text form, since IPv6 addresses
                        // contain one and IPv4 addresses never do.
                        boolean isIPv4 = sAddr.indexOf(':')<0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                // For example "fe80::1%wlan0" becomes "FE80::1".
                                int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
                                return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) { } // exceptions are swallowed
        return "";
    }

    public static String GetIPBase64orNull()
    {
        String sIP;
        String sIPText = "";

        // An empty lookup returns null before encoding; otherwise the address is Base64 encoded
        // and prefixed. Base64.DEFAULT ends its output with a newline, so the result ends with one
        // too.
        sIP = getIPAddress(true);
        if(sIP.isEmpty())
        {
            return null;
        }
        try {
            sIPText = Base64.encodeToString(sIP.getBytes("UTF-8"), Base64.DEFAULT);

            sIPText = ";IP=" + sIPText;
        }
        catch (Exception e)
        {
            Timber.e(e);
            sIPText = null;
        }

        return sIPText;
    }

            /**
             * Returns the IPv4 address as ";IP=" parameter in Base64, or null on an encoding error.
             */
    public String GetIPorNull()
    {
        // Unlike the static variant there is no empty check, so finding no address still yields
        // ";IP=" followed by the encoding of zero bytes.
        String sIP = getIPAddress(true);
        String sIPText=null;

        try {
            sIPText = Base64.encodeToString(sIP.getBytes("UTF-8"), Base64.DEFAULT);

            sIPText = ";IP=" + sIPText;
        }
        catch (Exception e)
        {
            Timber.e(e);
            sIPText = null;
        }

        return sIPText;
    }
}
