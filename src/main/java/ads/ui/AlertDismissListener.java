/*
 * Reports a false result to AlertManager for its alert when the single neutral button of a dialog
 * without a cancel button is clicked.
 */
package ads.ui;

import android.content.DialogInterface;

import model.AlertMessage;

/**
 * Listener for dismiss button clicks on the dialog.
 */
public final class AlertDismissListener implements DialogInterface.OnClickListener {
  public final AlertMessage alert;

  public AlertDismissListener(AlertMessage alert) {
    this.alert = alert;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    AlertManager.setResult(alert, false);
  }
}
