/*
 * Robolectric tests that send phone-state, SMS-received and ringer-mode broadcasts through the
 * application, then check the flash modes recorded by RecordingCamera and the values stored in
 * AppPreferences. Blinking runs off the main thread, so tests poll with await, which gives up
 * after about 10 seconds (1000 polls of 10 ms), or sleep through assertNothingBlinks. setUp clears
 * recorded camera state and the static singletons before each test, so every test starts from
 * default preferences.
 */
package huong.flashalerts;

import static android.hardware.Camera.Parameters.FLASH_MODE_OFF;
import static android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
import static huong.flashalerts.RecordingCamera.assertNothingBlinks;
import static huong.flashalerts.RecordingCamera.await;
import static huong.flashalerts.RecordingCamera.flashModes;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.stream.StreamSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingCamera.class)
public class AlertReceiversTest {
    private Application app;
    private AppPreferences prefs;
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        // Clearing the singletons first keeps the getInstance call below from returning
        // preferences left by an earlier test.
        RecordingCamera.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferences.getInstance(app);
        prefs.setBlinkSpeed(9);
        telephony = shadowOf(app.getSystemService(TelephonyManager.class));
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling the main looper runs the receivers that sendBroadcast queued, so the effects are
        // visible once this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void ringerMode(int mode) {
        // The stored phone status changes only when the broadcast is handled, so setting the mode
        // alone is not enough.
        app.getSystemService(AudioManager.class).setRingerMode(mode);
        broadcast(AudioManager.RINGER_MODE_CHANGED_ACTION);
    }

    @Test
    public void ringingBlinksUntilTheCallIsAnsweredWithOneListenerForAllBroadcasts()
            throws Exception {
        // A second broadcast must not add a second call-state listener; the count below checks
        // this through the shadow's getListenersForFlags, called reflectively.
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(telephony,
                "getListenersForFlags", ClassParameter.from(int.class,
                        PhoneStateListener.LISTEN_CALL_STATE));
        assertEquals(1, StreamSupport.stream(listeners.spliterator(), false).count());
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Seeing OFF means at least one full torch-on, torch-off cycle ran before the call is
        // answered.
        await(() -> flashModes.contains(FLASH_MODE_OFF));
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Going off-hook stops blinking; released turns true only when the camera that had its
        // flash set is released.
        await(() -> RecordingCamera.released);
        assertEquals(asList(FLASH_MODE_TORCH, FLASH_MODE_OFF), flashModes.subList(0, 2));
        assertEquals(FLASH_MODE_OFF, flashModes.get(flashModes.size() - 1));
    }

    @Test
    public void ringingBlinksNothingWhenCallAlertsAreOffOrSilentIsDisabled() throws Exception {
        // The broadcast registers the call-state listener, so the state changes below reach the
        // app.
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        prefs.setIncomingCall(false);
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
        prefs.setIncomingCall(true);
        prefs.setDisableSilent(true);
        ringerMode(AudioManager.RINGER_MODE_SILENT);
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
        // flashModes covers the whole test, so an empty list proves that neither ringing blinked.
        assertNothingBlinks();
    }

    @Test
    public void smsBlinksTheStoredCountOfCycles() throws Exception {
        prefs.setBlinkTimesSMS(2);
        broadcast(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // Waiting for the release means the blink thread is done and the list is complete.
        await(() -> RecordingCamera.released);
        // A count of 2 gives exactly two TORCH, OFF pairs, four entries in all.
        assertEquals(asList(FLASH_MODE_TORCH, FLASH_MODE_OFF, FLASH_MODE_TORCH, FLASH_MODE_OFF),
                flashModes);
    }

    @Test
    public void smsBlinksNothingWhenSmsAlertsAreOffOrVibrateIsDisabled() throws Exception {
        prefs.setIncomingSMS(false);
        broadcast(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        prefs.setIncomingSMS(true);
        prefs.setDisableVibrate(true);
        ringerMode(AudioManager.RINGER_MODE_VIBRATE);
        broadcast(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        assertNothingBlinks();
    }

    @Test
    public void ringerModeIsStoredAsPhoneStatus() {
        // Silent is stored as 2, vibrate as 1 and normal as 0.
        ringerMode(AudioManager.RINGER_MODE_SILENT);
        assertEquals(2, prefs.getPhoneStatus());
        ringerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals(1, prefs.getPhoneStatus());
        ringerMode(AudioManager.RINGER_MODE_NORMAL);
        assertEquals(0, prefs.getPhoneStatus());
    }
}
