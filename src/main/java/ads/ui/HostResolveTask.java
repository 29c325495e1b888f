package ads.ui;

import java.net.InetAddress;

/**
 * Resolves each host of a comma-separated list.
 */
public final class HostResolveTask implements Runnable {
  private final String host;

  public HostResolveTask(String host) {
    this.host = host;
  }

  @Override
  public void run() {
    // Lookups run only for their side effect. Each failure is swallowed so the remaining hosts
    // still resolve.
    for (String hstr : host.split(",")) {
      try {
        InetAddress.getByName(hstr);
      } catch (Throwable t) {
        // Do nothing
      }
    }
  }
}
