/*
 * Wraps a supplier so that get runs it under a lock until it returns a non-null value, which is
 * then cached and returned on later calls.
 */
package app.cache;

public final class LazyValue implements ValueSupplier {
    public volatile Object value;
    /**
     * Set once a value is stored. This class does not read it.
     */
    public volatile boolean initialized = false;
    public final ValueSupplier supplier;

    public LazyValue(ValueSupplier valueSupplier) {
        this.supplier = valueSupplier;
    }

    // double-checked lazy initialization
    @Override
    public final Object get() {
        Object obj = this.value;
        if (obj == null) {
            synchronized (this) {
                obj = this.value;
                if (obj == null) {
                    // A null result is not cached, so the supplier runs again on the next call.
                    obj = this.supplier.get();
                    this.value = obj;
                    this.initialized = true;
                }
            }
        }
        return obj;
    }
}
