/*
 * Click listener that calls n() on its owner for every view click.
 */
package ads.ui;

import android.view.View;

public final class ClickListener implements View.OnClickListener {
	public final com.appbrain.a.b_2 owner;

	public ClickListener(com.appbrain.a.b_2 owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.n();
	}
}
