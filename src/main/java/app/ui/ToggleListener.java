/*
 * Enables or disables the export dialog's database and EPG boxes to match the toggle's state. It
 * then has the dialog recompute whether export is allowed.
 */
package app.ui;

import android.view.View;
import android.widget.CompoundButton;

public final class ToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
  public final ExportXmlDialog owner;

  public ToggleListener(ExportXmlDialog owner) {
    this.owner = owner;
  }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
    View epgBox = this.owner.epgBox;
    this.owner.databaseBox.setEnabled(isChecked);
    epgBox.setEnabled(isChecked);
    this.owner.updateExportEnabled();
  }

}
