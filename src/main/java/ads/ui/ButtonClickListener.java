/*
 * Forwards every click on the attached view to the screen's n() method, whichever view was
 * clicked.
 */
package ads.ui;

import android.view.View;

import com.appbrain.offerwall.m_2;

public final class ButtonClickListener implements View.OnClickListener {

    public final m_2 screen;

    public ButtonClickListener(m_2 interstitialScreen) {
        this.screen = interstitialScreen;
    }

    @Override
    public final void onClick(View view) {
        screen.n();
    }
}
