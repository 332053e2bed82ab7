/*
 * Reads this device's network identity, its Ethernet MAC, wired IPv4 address, Wi-Fi IP and
 * BSSID/SSID, and looks up other hosts by reachability and the kernel ARP table. Each method
 * catches its own errors and returns "" or false, so callers never see an exception.
 */
package pl.renrevan.mctreader.Utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Addresses of this terminal and of its neighbours.
 */
public class UtilsNetworkHelper {

    public static String getETHMacAddress() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/eth0/address"))) {
            String mac = reader.readLine();
            // Upper-cased in the root locale, so the result does not depend on the device
            // language.
            return mac == null ? "" : mac.trim().toUpperCase(Locale.ROOT);
        } catch (Exception e) {
            return "";
        }
    }

    /** The first IPv4 address of a wired (non Wi-Fi, non loopback) interface that is up. */
    public static String getlanIPAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Skips interfaces that are down, loopback, or named wlan*, which leaves the wired
                // ones.
                if (!nif.isUp() || nif.isLoopback() || nif.getName().startsWith("wlan")) continue;
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // Returns the first IPv4 address in enumeration order; IPv6 addresses are
                    // passed over.
                    if (address instanceof Inet4Address) return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getwifiIpAddress(Context ctx) {
        WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A missing Wi-Fi service and an unconnected state both give 0, which returns "".
        int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        if (ip == 0) return "";
        // The int holds the first octet in its low byte, so 0x0101A8C0 gives 192.168.1.1.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /** { BSSID, SSID } of the current Wi-Fi connection. */
    public static String[] getWifiInfo(Context ctx) {
        WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        if (info == null) return new String[]{"", ""};
        // String.valueOf turns a null BSSID or SSID into the text "null".
        return new String[]{String.valueOf(info.getBSSID()), String.valueOf(info.getSSID())};
    }

    public static boolean isReachable(String ip) {
        try {
            // Waits at most 300 ms; an unknown host name also gives false.
            return InetAddress.getByName(ip).isReachable(300);
        } catch (Exception e) {
            return false;
        }
    }

    /** The MAC of ip from the ARP table, "" when unknown. */
    public static String getHardwareAddress(String ip) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                // ARP rows are IP, HW type, flags, HW address. The header row and short lines fail
                // the field count or pattern test.
                if (fields.length >= 4 && fields[0].equals(ip) && fields[3].matches("..:..:..:..:..:..")) return fields[3];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
