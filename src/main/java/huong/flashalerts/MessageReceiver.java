/*
 * Flashes for each received SMS broadcast, using a fresh thread built with the stored SMS blink
 * count and speed. The thread starts only when SMS alerts are on and the ringer mode is not muted
 * by the silent or vibrate rule. With the default count of 20 that is 40 toggles.
 */
package huong.flashalerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for run flash alert when Phone have some incoming SMS to
 * user.
 */
public class MessageReceiver extends BroadcastReceiver {

    private AppPreferences appPref;
    private Thread flashAlert = null;
    private boolean isFlashRun = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        /* Init value for flash */
        appPref = AppPreferences.getInstance(context);
        flashAlert = FlashManager.getInstance(context, null, null).createThreadToStartFlashAlert(
                appPref.getBlinkTimesSMS(), appPref.getBlinkSpeed(), false);
        isFlashRun = AppPreferences.getInstance(context).isIncomingSMS();
        // Status 2 is silent and 1 is vibrate, as written by RingerModeStateChangeReceiver.
        if (appPref.isDisableSilent() && appPref.getPhoneStatus() == 2) {
            isFlashRun = false;
        }
        if (appPref.isDisableVibrate() && appPref.getPhoneStatus() == 1) {
            isFlashRun = false;
        }
        try {
            if (isFlashRun) {
                flashAlert.start();
            }
        } catch (IllegalThreadStateException ex) {

        }
    }
}
