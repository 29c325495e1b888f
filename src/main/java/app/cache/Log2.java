/*
 * Static logging helpers that turn a message and a throwable's cause chain into one line. The line
 * goes to the optional LogSink at level 2 for the verbose methods and level 3 for the debug
 * methods. Nothing is logged when sink is null, and exceptions thrown by the sink are swallowed.
 * checkState throws instead of logging.
 */
package app.cache;

import android.text.TextUtils;

public final class Log2 {
    public static LogSink sink;

    public interface LogSink {
        void log(int level, String message);
    }

    public static void logVerbose(String str) {
        // A plain message is wrapped in an IllegalStateException, so the logged text reads
        // "java.lang.IllegalStateException: msg".
        logVerbose("", new IllegalStateException(str));
    }

    public static void requireVerbose(String str, boolean z) {
        if (!z) {
            logVerbose(str);
        }
    }

    public static void logVerbose(String str, Throwable th) {
        String str2 = null;
        // With a non-empty prefix the text is the prefix, a space and the description. Otherwise
        // it is the description alone.
        if (!TextUtils.isEmpty(str)) {
            StringBuilder builder = new StringBuilder(str).append(" ");
            builder.append(describe(th));
            String sb = builder.toString();
            new IllegalStateException(sb);
            str2 = sb;
        }
        if (str2 == null) {
            str2 = describe(th);
        }
        LogSink logSink = sink;
        if (logSink != null) {
            try {
                logSink.log(2, str2);
            } catch (Throwable unused) {
            }
        }
    }

    public static void checkState(String str, boolean z) {
        if (!z) {
            throw new IllegalStateException(str);
        }
    }

    public static void logDebug(String str) {
        logDebug("", new IllegalStateException(str));
    }

    public static void requireDebug(String str, boolean z) {
        if (!z) {
            logDebug(str);
        }
    }

    public static void logDebug(String str, Throwable th) {
        String str2 = null;
        if (!TextUtils.isEmpty(str)) {
            StringBuilder builder = new StringBuilder(str).append(" ");
            builder.append(describe(th));
            String sb = builder.toString();
            new IllegalStateException(sb);
            str2 = sb;
        }
        if (str2 == null) {
            str2 = describe(th);
        }
        LogSink logSink = sink;
        if (logSink != null) {
            try {
                logSink.log(3, str2);
            } catch (Throwable unused) {
            }
        }
    }

    // the throwable followed by its chain of causes
    public static String describe(Throwable th) {
        // For example, "java.io.IOException: a < java.net.SocketException: b". th must not be
        // null.
        StringBuilder sb = new StringBuilder(th.toString());
        for (Throwable cause = th.getCause(); cause != null; cause = cause.getCause()) {
            sb.append(" < ");
            sb.append(cause.toString());
        }
        return sb.toString();
    }
}
