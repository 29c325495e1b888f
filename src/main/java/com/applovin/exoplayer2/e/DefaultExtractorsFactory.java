/*
 * Bundles several unrelated callbacks in one class. Extractor creation delegates to c0_2, a
 * Firebase registrar hands back its components, and a Bundle is rebuilt into a command set. Two
 * further callbacks each call one method on the object passed in, and neither constructor stores
 * anything.
 */
package com.applovin.exoplayer2.e;

import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;

import com.google.firebase.components.ComponentRegistrar;

import e2.y1_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DefaultExtractorsFactory implements l_2, e2.h_2.a_2, d4.f_2, h6.f_2,
        d4.o_2.a_2 {
    public DefaultExtractorsFactory() {}

    public DefaultExtractorsFactory(f2.b_2.a_2 source, int type) {}

    @Override
    public final h_2[] a(Uri uri, Map map) {
        return c0_2.a(this, uri, map);
    }

    @Override
    public final List a(ComponentRegistrar componentRegistrar) {
        return componentRegistrar.getComponents();
    }

    @Override
    public final e2.h_2 fromBundle_2(Bundle bundle) {
        y1_2.a_2 commands;
        // A null list means the key is absent and selects the shared y1_2.a_2.d instance.
        // Otherwise each listed int becomes a true key: for example, [3, 1, 3] gives keys 1 and 3,
        // since append accepts keys out of order and a repeat just sets true again.
        ArrayList<Integer> integerArrayList = bundle.getIntegerArrayList(y1_2.a_2.e);
        if (integerArrayList == null) {
            commands = y1_2.a_2.d;
        } else {
            SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
            for (int i = 0; i < integerArrayList.size(); i++) {
                sparseBooleanArray.append(integerArrayList.get(i).intValue(), true);
            }
            commands = new y1_2.a_2(new d4.i_2(sparseBooleanArray));
        }
        return commands;
    }

    @Override
    public final void accept(Object obj) {
        ((i2.h_2.a_2) obj).c();
    }

    @Override
    public final void invoke(Object obj) {
        ((f2.b_2) obj).E0();
    }

    @Override
    public final h_2[] createExtractors() {
        return c0_2.b();
    }
}
