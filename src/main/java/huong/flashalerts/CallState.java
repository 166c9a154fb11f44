/*
 * Starts a flash alert while the phone rings and stops it when the call is answered or ends. The
 * first broadcast registers a PhoneStateListener with the TelephonyManager; later broadcasts
 * return at once, and from then on the listener alone drives the flash. On ringing, it builds a
 * flash thread through the FlashManager singleton. It starts that thread only if call alerts are
 * on and the current ringer mode is not muted by the silent or vibrate rule. The idle and off-hook
 * states set the shared stop flag instead.
 */
package huong.flashalerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * BroadcastReceiver for run flash alert when Phone have some incoming call.
 */
public class CallState extends BroadcastReceiver {

    /** Registered on the first broadcast and kept, so that each call starts one alert. */
    private static PhoneStateListener listener;

    /**
     * Set from inside the listener, which keeps using the fields of the receiver instance that
     * created it.
     */
    private AppPreferences dataPref;

    private Thread flashAlert = null;
    private boolean isFlashRun = false;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A non-null listener means registration already happened in this process.
        if (listener != null) {
            return;
        }
        TelephonyManager telephony = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, final String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        killThread(context);
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        killThread(context);
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        /* Init value for flash */
                        try {

                            dataPref = AppPreferences.getInstance(context);
                            // 10000 cycles means 20000 toggles, so in practice the alert runs
                            // until killThread sets the stop flag.
                            flashAlert = FlashManager.getInstance(
                                    context, null, null)
                                    .createThreadToStartFlashAlert(10000, dataPref.getBlinkSpeed(), false);
                            isFlashRun = dataPref.isIncomingCall();
                            // Status 2 is silent and 1 is vibrate, as stored by
                            // RingerModeStateChangeReceiver; either mute rule overrides the
                            // incoming-call switch.
                            if (dataPref.isDisableSilent()
                                    && dataPref.getPhoneStatus() == 2) {
                                isFlashRun = false;
                            }
                            if (dataPref.isDisableVibrate()
                                    && dataPref.getPhoneStatus() == 1) {
                                isFlashRun = false;
                            }
                            if (isFlashRun) {

                                if (flashAlert != null && !flashAlert.isAlive()) {
                                    flashAlert.start();
                                }
                            }
                        } catch (IllegalThreadStateException ex) {

                        }

                        break;
                    default:
                        break;
                }
            }

        };
        telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * The running loop checks the flag after each toggle and exits at the next off step, then
     * releases the camera.
     */
    private void killThread(Context context) {
        try {
            FlashManager.getInstance(context).setStop(true);
        } catch (Exception e) {

        }
    }

}
