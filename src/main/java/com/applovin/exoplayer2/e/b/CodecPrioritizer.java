/*
 * Groups several callbacks in one class: extractor factories, Bundle-to-object creators (one
 * chosen by type, one fixed) and a codec scorer. getScore prefers codecs whose name starts with
 * OMX.google. fromBundle_2 rebuilds an l2_2.a_2 from a nested Bundle plus optional arrays.
 */
package com.applovin.exoplayer2.e.b;

import android.net.Uri;
import android.os.Bundle;

import com.applovin.exoplayer2.e.c0_2;
import com.applovin.exoplayer2.e.l_2;
import com.applovin.exoplayer2.g0_2;
import com.applovin.exoplayer2.g_2;
import com.applovin.exoplayer2.x_2;

import e2.h_2;
import e2.l2_2;

import g3.r0_2;

import java.util.Map;
import java.util.regex.Pattern;

import v2.n_2;
import v2.r_2;

public final class CodecPrioritizer implements l_2, g_2.a_2, h_2.a_2, j2.l_2,
        r_2.f_2 {
    public final int type;

    public CodecPrioritizer(int type) {
        this.type = type;
    }

    @Override
    public final com.applovin.exoplayer2.e.h_2[] a(Uri uri, Map map) {
        return c0_2.a(this, uri, map);
    }

    @Override
    public final j2.h_2[] b(Uri uri, Map map) {
        return createExtractorDescriptors();
    }

    @Override
    public final g_2 fromBundle(Bundle bundle) {
        // Type 1 uses j.c_2.e_2.b; any other value goes to x_2.c.
        switch (this.type) {
            case 1: {
                return com.applovin.exoplayer2.j.c_2.e_2.b(bundle);
            }
            default: {
                return x_2.c(bundle);
            }
        }
    }

    @Override
    public final com.applovin.exoplayer2.e.h_2[] createExtractors() {
        return b_2.d();
    }

    @Override
    public final int getScore(Object obj) {
        n_2 n2 = (n_2) obj;
        Pattern pattern = r_2.a;
        // Returns 1 for names starting with OMX.google and 0 for any other name, so those codecs
        // rank above the rest.
        return n2.a.startsWith("OMX.google") ? 1 : 0;
    }

    public final j2.h_2[] createExtractorDescriptors() {
        return new j2.h_2[] { new r2.g_2() };
    }

    @Override
    public final h_2 fromBundle_2(Bundle bundle) {
        r0_2 r02;
        String str = l2_2.a_2.h;
        g0_2 creator = r0_2.j;
        Bundle bundle2 = bundle.getBundle(str);
        // Throws NullPointerException when the nested Bundle is missing, before the creator is
        // called.
        bundle2.getClass();
        r02 = (r0_2) creator.fromBundle_2(bundle2);
        int[] intArray = bundle.getIntArray(l2_2.a_2.i);
        // A missing array defaults to length r02.c with every entry 0 or false, so c = 3 with no
        // arrays gives {0, 0, 0} and {false, false, false}. Supplied arrays are used as read, with
        // no length check.
        int[] iArr = intArray == null ? new int[r02.c] : intArray;
        boolean[] booleanArray = bundle.getBooleanArray(l2_2.a_2.j);
        boolean[] zArr = booleanArray == null ? new boolean[r02.c] : booleanArray;
        return new l2_2.a_2(r02, bundle.getBoolean(l2_2.a_2.k, false), iArr, zArr);
    }
}
