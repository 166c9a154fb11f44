/*
 * Mirrors the current ringer mode into AppPreferences as phone status 0 (normal), 1 (vibrate) or 2
 * (silent), which the call and SMS receivers read to decide whether to flash. It reads the mode
 * from AudioManager rather than from the intent, so every broadcast it receives refreshes the
 * stored value.
 */
package huong.flashalerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Class RingerModeStateChangeReceiver for check phone status Normal/Silent Mode
 */
public class RingerModeStateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A ringer mode outside these three cases leaves the stored status unchanged.
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                AppPreferences.getInstance(context).setPhoneStatus(2);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                AppPreferences.getInstance(context).setPhoneStatus(1);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                AppPreferences.getInstance(context).setPhoneStatus(0);
                break;
        }

    }

}
