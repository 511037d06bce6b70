/*
 * Maps a network interface name or a numeric connection code to one of a few network type labels.
 */
package unnamed;

import java.io.Serializable;

class NetworkTypes2 implements Serializable {


  public static String getNetworkType(String interfaceName) {
    return getNetworkType(interfaceName, "Mobile");
  }


  public static String getNetworkType(String interfaceName, String defaultName) {
    String name = null;
    // Prefixes are tested top to bottom and the first match wins. Example: "rmnet_data0" gives
    // Mobile, "wlan0" gives Wifi, and "usb0" matches nothing and gets defaultName.
    if (interfaceName.startsWith("wlan") || interfaceName.startsWith("eth") || interfaceName.startsWith("en")) {
      name = "Wifi";
    } else if (interfaceName.startsWith("p2p")) {
      name = "WifiLink";
    } else if (interfaceName.startsWith("rmnet") || interfaceName.startsWith("ccmni")) {
      name = "Mobile";
    } else if (interfaceName.startsWith("lo")) {
      name = "LoopBack";
    } else if (interfaceName.startsWith("sit") || interfaceName.startsWith("tunl") || interfaceName.startsWith("ip6tnl")) {
      name = "Vpn";
    } else if (interfaceName.startsWith("tun")) {
      name = "Vpn";
    } else {
      name = defaultName;
      String message = "Couldn't find a network type for " + interfaceName + ". Default it to " + name;
    }
    return name;
  }

  /**
   * Codes that are not listed, such as 9, keep the initial "Mobile".
   */
  public static String getNetworkTypeFromCode(int code) {
    String result = "Mobile";
    switch (code) {
      case 0: {
        result = "Mobile";
        break;
      }
      case 1: {
        result = "Wifi";
        break;
      }
      case 7: {
        result = "Bluetooth";
        break;
      }
      case 13: {
        result = "WifiLink";
        break;
      }
      case 17: {
        result = "Vpn";
        break;
      }
    }
    return result;
  }
}
