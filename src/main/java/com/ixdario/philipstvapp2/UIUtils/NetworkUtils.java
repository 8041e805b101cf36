/*
 * Decides whether a TV address is on the phone's local subnet. isInSameNetwork picks IPv4 or IPv6
 * from the form of the TV address. The IPv4 path reads the phone address and mask from Wi-Fi DHCP
 * data, falling back to the active network's link properties for the mask, and compares masked
 * 32-bit values. The IPv6 path takes the first IPv6 link address and its prefix and compares
 * leading bits byte by byte. Every helper queries the system services afresh, and no state is kept
 * between calls.
 */
package com.ixdario.philipstvapp2.UIUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.List;
import java.util.stream.Collectors;

public class NetworkUtils {
    public static String getPhoneIPv4Address(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        return Formatter.formatIpAddress(dhcpInfo.ipAddress);
    }

    public static String getIPv4SubnetMask(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        // A zero netmask counts as unknown, so the link-properties lookup below is tried instead.
        if (dhcpInfo != null && dhcpInfo.netmask != 0) {
            return Formatter.formatIpAddress(dhcpInfo.netmask);
        }

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();
        LinkProperties linkProperties = connectivityManager.getLinkProperties(network);

        if (linkProperties != null) {
            for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
                // Only dotted host text is taken as IPv4, and the first such address decides the
                // mask through its prefix length.
                if (linkAddress.getAddress().getHostAddress().contains(".")) {
                    int prefixLength = linkAddress.getPrefixLength();
                    return prefixLengthToSubnetMask(prefixLength);
                }
            }
        }
        // Null when no mask is found; isInSameNetwork then fails inside ipv4ToInt and returns
        // false through its catch.
        return null;
    }

    private static String prefixLengthToSubnetMask(int prefixLength) {
        // Shifts ones left so that the top prefixLength bits stay set; for 24, 0xffffffff << 8
        // gives 0xffffff00.
        int mask = 0xffffffff << (32 - prefixLength);
        int[] octets = new int[4];
        for (int i = 3; i >= 0; i--) {
            octets[i] = (mask & 0xff);
            mask = mask >> 8;
        }
        return octets[0] + "." + octets[1] + "." + octets[2] + "." + octets[3];
    }

    private static int ipv4ToInt(String ipAddress) {
        String[] parts = ipAddress.split("\\.");
        int result = 0;
        result |= Integer.parseInt(parts[0]) << 24;
        result |= Integer.parseInt(parts[1]) << 16;
        result |= Integer.parseInt(parts[2]) << 8;
        result |= Integer.parseInt(parts[3]);
        return result;
    }

    public static InetAddress getPhoneIPv6Address(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();
        LinkProperties linkProperties = connectivityManager.getLinkProperties(network);

        if (linkProperties != null) {
            // Keeps the first IPv6 address in list order, which may be link-local or global;
            // getIPv6PrefixLength applies the same first-match rule.
            List<InetAddress> ipv6Addresses = linkProperties.getLinkAddresses().stream()
                    .map(LinkAddress::getAddress)
                    .filter(address -> address instanceof Inet6Address)
                    .collect(Collectors.toList());
            if (!ipv6Addresses.isEmpty()) {
                return ipv6Addresses.get(0);
            }
        }
        return null;
    }

    public static int getIPv6PrefixLength(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();
        LinkProperties linkProperties = connectivityManager.getLinkProperties(network);

        if (linkProperties != null) {
            // Prefix of the first IPv6 link address, or 0 when there is none, which
            // isInSameNetwork treats as no usable IPv6 setup.
            return linkProperties.getLinkAddresses().stream()
                    .filter(linkAddress -> linkAddress.getAddress() instanceof Inet6Address)
                    .findFirst()
                    .map(LinkAddress::getPrefixLength)
                    .orElse(0);
        }
        return 0;
    }

    private static boolean isInSameIPv6Subnet(InetAddress address1, InetAddress address2, int prefixLength) {
        byte[] addr1 = address1.getAddress();
        byte[] addr2 = address2.getAddress();

        // An IPv4 address (4 bytes) never matches an IPv6 one (16 bytes).
        if (addr1.length != addr2.length) {
            return false;
        }

        // For a prefix of 60, fullBytes is 7 and remainingBits is 4: bytes 0 to 6 must be equal,
        // then only the high nibble of byte 7 is compared.
        final int fullBytes = prefixLength / 8;
        final int remainingBits = prefixLength % 8;

        for (int i = 0; i < fullBytes; i++) {
            if (addr1[i] != addr2[i]) {
                return false;
            }
        }

        if (remainingBits != 0) {
            // Builds the top remainingBits of a byte: for 4, (1<<4)-1 = 0x0F shifted left by 4
            // gives 0xF0; the & with this int also drops the sign extension of the byte values.
            int mask = (1 << remainingBits) - 1;
            mask = mask << (8 - remainingBits);
            return (addr1[fullBytes] & mask) == (addr2[fullBytes] & mask);
        }

        return true;
    }

    public static boolean isInSameNetwork(Context context, String tvIPAddress) {
        try {
            // A literal address is parsed without a lookup; any other host text would go through
            // DNS resolution.
            InetAddress tvAddress = InetAddress.getByName(tvIPAddress);
            if (tvAddress instanceof Inet6Address) {
                InetAddress phoneIPv6Address = getPhoneIPv6Address(context);
                int prefixLength = getIPv6PrefixLength(context);
                if (phoneIPv6Address == null || prefixLength == 0) {
                    return false;
                }
                return isInSameIPv6Subnet(phoneIPv6Address, tvAddress, prefixLength);
            } else {
                String phoneIP = getPhoneIPv4Address(context);
                String subnetMask = getIPv4SubnetMask(context);
                int ip = ipv4ToInt(phoneIP);
                int tvIp = ipv4ToInt(tvIPAddress);
                int sub = ipv4ToInt(subnetMask);
                return isInSameIPv4Subnet(ip, tvIp, sub);
            }
        } catch (Exception e) {
            // Any failure, such as unparsable text, a null mask or a service error, is logged and
            // reported as not the same network.
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isInSameIPv4Subnet(int ip, int tvIp, int subnetMask) {
        return (ip & subnetMask) == (tvIp & subnetMask);
    }
}
