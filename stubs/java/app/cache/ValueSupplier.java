// Stand-in for the outside AppBrain SDK: the value source its caches wrap.
package app.cache;

public interface ValueSupplier {
    Object get();
}
