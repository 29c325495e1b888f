// Stand-in for the Ogury (Presage) SDK's receiver of the same name, declared in the manifest; the app only disables it.
package io.presage.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
