// Stand-in for the AndroidX data binding runtime (not on Maven Central): only what the app's mapper uses.
package androidx.databinding;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
