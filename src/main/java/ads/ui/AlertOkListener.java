/*
 * Handles the positive button: records a true result for the alert with AlertManager, then maps
 * the alert's action type to a code and passes it, with the alert's url and the activity, to an
 * external helper.
 */
package ads.ui;

import android.app.Activity;
import android.content.DialogInterface;

import model.AlertMessage;

/**
 * Listener for ok button clicks on the dialog.
 */
public final class AlertOkListener implements DialogInterface.OnClickListener {
  public final AlertMessage alert;
  public final Activity activity;

  public AlertOkListener(Activity activity, AlertMessage alert) {
    this.alert = alert;
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    AlertManager.setResult(alert, true);
    String url = alert.url;
    // Unknown action types fall back to type 1
    int type = 1;
    // Mapping: 0 gives 1, 1 gives 2, 3 gives 3 and 4 gives 4; 2 and every other value keep the
    // default 1.
    switch (alert.actionType) {
      case 0:
        type = 1;
        break;
      case 1:
        type = 2;
        break;
      case 3:
        type = 3;
        break;
      case 4:
        type = 4;
        break;
    }
    com.appbrain.a.v_2.a(activity, url, type);
  }
}
