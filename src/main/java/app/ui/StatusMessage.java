/*
 * Holds an integer code with a message string, both fixed once built.
 */
package app.ui;

public final class StatusMessage {
    public final String message;
    public final int code;

    public StatusMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
