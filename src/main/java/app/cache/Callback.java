package app.cache;

/**
 * Receives a single value.
 */
public interface Callback<T> {
    /**
     * ResourceLoader calls this once per load, and the data may be null.
     */
    void accept(T value);
}
