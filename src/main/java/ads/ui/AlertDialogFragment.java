/*
 * Builds an alert dialog from an AlertMessage proto passed as bytes under the "Alert" argument,
 * and reports what the user chose through AlertManager.setResult. onCreateDialog fills the alert
 * field, which onResume and onCancel read afterwards, so it must run first. Each button gets a
 * listener object that holds the same message. When resumed, the fragment closes itself unless
 * AlertManager.current has the same id as its alert.
 */
package ads.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import model.AlertMessage;
import proto.MessageBase;
import proto.ParseException2;

/**
 * Dialog for alerts. See {@link AlertManager} for details.
 */
public final class AlertDialogFragment extends DialogFragment {
  public static final int DEFAULT_CODE;

  public AlertMessage alert;

  static {
    DEFAULT_CODE = 0;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    try {
      byte[] protoData = getArguments().getByteArray("Alert");
      // A ParseException2 is swallowed, so alert keeps whatever value it held before this call.
      alert = (AlertMessage) MessageBase.parseFrom(AlertMessage.DEFAULT_INSTANCE, protoData);
    } catch (ParseException2 e) {
      // Fine.
    }
    Activity activity = getActivity();
    AlertMessage alert = this.alert;
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setMessage(alert.message);
    // With a cancel button the dialog shows a negative and a positive button; otherwise it shows a
    // single neutral button. Null or empty button texts fall back to the platform's cancel and ok
    // strings.
    if (alert.hasCancelButton()) {
      builder.setNegativeButton(!TextUtils.isEmpty(alert.cancelText) ? alert.cancelText
              : activity.getString(android.R.string.cancel),
          new AlertCancelListener(alert));
      builder.setPositiveButton(!TextUtils.isEmpty(alert.okText) ? alert.okText
              : activity.getString(android.R.string.ok),
          new AlertOkListener(activity, alert));
    } else {
      builder.setNeutralButton(!TextUtils.isEmpty(alert.okText) ? alert.okText
              : activity.getString(android.R.string.ok),
          new AlertDismissListener(alert));
    }
    return builder.create();
  }

  @Override
  public void onResume() {
    super.onResume();
    AlertMessage current = AlertManager.current;
    if (!(current != null && current.id == alert.id)) {
      // Dismiss if this is not the active dialog fragment.
      dismiss();
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    // Cancelling the dialog, rather than pressing a button, reports a false result for the alert.
    AlertManager.setResult(alert, false);
  }
}
