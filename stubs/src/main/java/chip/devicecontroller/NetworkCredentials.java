// Stand-in for the Matter SDK's network credentials handed to commissioning (Wi-Fi only, as the app uses).
package chip.devicecontroller;

public final class NetworkCredentials {
  final WiFiCredentials wifi;

  private NetworkCredentials(WiFiCredentials wifi) {
    this.wifi = wifi;
  }

  public static NetworkCredentials forWiFi(WiFiCredentials wifi) {
    return new NetworkCredentials(wifi);
  }

  public static final class WiFiCredentials {
    final String ssid;
    final String password;

    public WiFiCredentials(String ssid, String password) {
      this.ssid = ssid;
      this.password = password;
    }
  }
}
