/*
 * One class serves three callback interfaces: data is the object each callback works on, and type
 * picks the branch inside invoke. The caller must pass data of the type the chosen callback casts
 * to, or that callback throws ClassCastException.
 */
package com.applovin.exoplayer2.e.b;

import android.view.Display;

import com.applovin.exoplayer2.e.p_2;
import com.applovin.exoplayer2.m.m_2;

import d4.o_2;

import e2.i0_2;
import e2.w1_2;
import e2.y1_2;

public final class DisplayModeListener implements com.applovin.exoplayer2.e.a_2.d_2, m_2.b_2.a_2, o_2.a_2 {
    public final Object data;
    public final int type;

    public DisplayModeListener(Object data, int type) {
        this.type = type;
        this.data = data;
    }

    @Override
    public final void onDefaultDisplayChanged(Display display) {
        m_2.a((m_2) this.data, display);
    }

    @Override
    public final long timeUsToTargetTime(long j) {
        return ((p_2) this.data).a(j);
    }

    @Override
    public final void invoke(Object obj) {
        // Type 2 passes data's field f to the listener's f0; every other type calls R on the
        // object.
        switch (this.type) {
            case 2: {
                w1_2 source = (w1_2) this.data;
                y1_2.c_2 listener = (y1_2.c_2) obj;
                int fieldValue = i0_2.f0;
                listener.f0(source.f);
                return;
            }
            default: {
                ((f2.b_2) ((f2.b_2) obj)).R();
                return;
            }
        }
    }
}
