/*
 * Rebuilds one of two kinds of object from a Bundle, and the constructor's type picks which. Type
 * 1 reads boolean flags, while any other value reads five ints that have defaults. release ignores
 * type and forwards to k0_2.a().
 */
package com.applovin.exoplayer2.d;

import android.os.Bundle;

import e2.b2_2;
import e2.x0_2;

public final class BundleCreator implements h_2.a_2, e2.h_2.a_2 {
    public final int type;

    @Override
    public final e2.h_2 fromBundle_2(Bundle bundle) {
        // Only 1 takes the first branch; every other type value falls through to the five-int
        // default branch.
        switch (this.type) {
            case 1: {
                String string = x0_2.g;
                // A missing key reads as -1, so the checked condition holds only when the bundle
                // stores 0 under that key.
                d4.a_2.a(bundle.getInt(b2_2.c, -1) == 0);
                if (bundle.getBoolean(x0_2.g, false)) {
                    return new x0_2(bundle.getBoolean(x0_2.h, false));
                } else {
                    return new x0_2();
                }
            }
            default: {
                String firstKey = g2.d_2.j;
                // Absent keys fall back to 0, 0, 1, 1 and 0 in that order, so an empty bundle
                // yields new g2.d_2(0, 0, 1, 1, 0).
                int first = bundle.containsKey(firstKey) ? bundle.getInt(firstKey) : 0;
                String secondKey = g2.d_2.k;
                int second = bundle.containsKey(secondKey) ? bundle.getInt(secondKey) : 0;
                String thirdKey = g2.d_2.l;
                int third = bundle.containsKey(thirdKey) ? bundle.getInt(thirdKey) : 1;
                String fourthKey = g2.d_2.m;
                int fourth = bundle.containsKey(fourthKey) ? bundle.getInt(fourthKey) : 1;
                String fifthKey = g2.d_2.n;
                int fifth = bundle.containsKey(fifthKey) ? bundle.getInt(fifthKey) : 0;
                return new g2.d_2(first, second, third, fourth, fifth);
            }
        }
    }

    public BundleCreator(int type) {
        this.type = type;
    }

    @Override
    public final void release() {
        k0_2.a();
    }
}
