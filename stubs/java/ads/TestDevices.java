// Stand-in for the AppBrain SDK's test-device list (outside ad service): ids whose requests are test requests.
package ads;

import java.util.HashSet;
import java.util.Set;

public final class TestDevices {
    private static final Set<String> ids = new HashSet<>();

    private TestDevices() {
    }

    public static synchronized void add(String id) {
        ids.add(id);
    }
}
