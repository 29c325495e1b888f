/*
 * Holds small static helpers for reading a binder from a parcel and checking values, plus a
 * callback that calls D on the object it receives.
 */
package com.applovin.exoplayer2.d;

import android.os.IBinder;
import android.os.Parcel;

public final class ParcelHelper implements d4.o_2.a_2 {
    public static k5.a_2 parseFromParcel(Parcel parcel) {
        IBinder iBinder = parcel.readStrongBinder();
        k5.a_2 binder = k5.a_2.a_3.P(iBinder);
        // The parcel is recycled after the binder is read, so callers must not use it afterwards.
        parcel.recycle();
        return binder;
    }

    @Override
    public void invoke(Object o) {
        ((f2.b_2) ((f2.b_2) o)).D();
    }

    /**
     * Both arguments are ignored and nothing is stored.
     */
    public ParcelHelper(f2.b_2.a_2 source, int type) {}

    // Accepts only the values 1 to 5; anything else throws a NullPointerException.
    public static int checkValue(int value) {
        if (value == 1) {
            return 1;
        }
        if (value == 2) {
            return 2;
        }
        if (value == 3) {
            return 3;
        }
        if (value == 4) {
            return 4;
        }
        if (value != 5) {
            throw null;
        }
        return 5;
    }

    /**
     * Returns for null and throws ClassCastException for any other argument.
     */
    public static void requireNull(Object o) {
        if (o != null) {
            throw new ClassCastException();
        }
    }
}
