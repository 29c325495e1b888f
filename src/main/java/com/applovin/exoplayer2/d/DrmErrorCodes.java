/*
 * Maps an exception from DRM work to an int error code, falling back to an event code when no
 * exception type matches. getErrorCode tries platform exception types first, each behind an SDK
 * level read from ai.a, then local exception types, then the event code. The nested checker
 * classes hold the instanceof tests on platform classes, so those tests run only after the
 * matching SDK check passes.
 */
package com.applovin.exoplayer2.d;

import android.media.DeniedByServerException;
import android.media.MediaDrm.MediaDrmStateException;
import android.media.MediaDrmResetException;
import android.media.NotProvisionedException;

import com.applovin.exoplayer2.b.n0_2;
import com.applovin.exoplayer2.l.ai;

public final class DrmErrorCodes {
    /**
     * The first matching test wins, so a MediaDrmStateException on SDK 21+ is never mapped by a
     * later test. With no match, eventCode 1 gives 6006, 2 gives 6004 and 3 gives 6002, and
     * anything else throws IllegalArgumentException.
     */
    public static int getErrorCode(Exception exception, int eventCode) {
        int sdkInt = ai.a;
        if (sdkInt >= 21 && MediaDrmStateExceptionChecker.isMediaDrmStateException(exception)) {
            return MediaDrmStateExceptionChecker.getErrorCodeFromStateException(exception);
        } else if (sdkInt >= 23 && MediaDrmResetExceptionChecker.isMediaDrmResetException(exception)) {
            return 6006;
        } else if (sdkInt >= 18 && DrmProvisionExceptionChecker.isNotProvisionedException(exception)) {
            return 6002;
        } else if (sdkInt >= 18 && DrmProvisionExceptionChecker.isDeniedByServerException(exception)) {
            return 6007;
        } else if (exception instanceof t_2) {
            return 6001;
        } else if (exception instanceof com.applovin.exoplayer2.d.c_2.d_2) {
            return 6003;
        } else if (exception instanceof q_2) {
            return 6008;
        } else if (eventCode == 1) {
            return 6006;
        } else if (eventCode != 2) {
            if (eventCode == 3) {
                return 6002;
            } else {
                throw new IllegalArgumentException();
            }
        } else return 6004;
    }

    public static final class DrmProvisionExceptionChecker {
        public static boolean isNotProvisionedException(Throwable throwable) {
            return throwable instanceof NotProvisionedException;
        }

        public static boolean isDeniedByServerException(Throwable throwable) {
            return throwable instanceof DeniedByServerException;
        }
    }

    public static final class MediaDrmStateExceptionChecker {
        public static boolean isMediaDrmStateException(Throwable throwable) {
            return throwable instanceof MediaDrmStateException;
        }

        /**
         * Casts without checking, so it throws ClassCastException unless isMediaDrmStateException
         * returned true for the same throwable.
         */
        public static int getErrorCodeFromStateException(Throwable throwable) {
            return com.applovin.exoplayer2.h_2.b(ai.d(n0_2.c(((MediaDrmStateException) throwable))));
        }
    }

    public static final class MediaDrmResetExceptionChecker {
        public static boolean isMediaDrmResetException(Throwable throwable) {
            return throwable instanceof MediaDrmResetException;
        }
    }
}
