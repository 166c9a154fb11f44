/*
 * Robolectric tests of the main screen. Each test opens MainActivity through open(), drives its
 * switches, flash button, seek bar, text field, spinner or back key, and then checks three things:
 * the values stored in AppPreferences, the camera calls recorded by RecordingCamera, and the
 * messages logged under the StartApp tag by StartAppAd and StartAppSDK. Opening a second activity
 * shows whether saved values are read back.
 */
package huong.flashalerts;

import static android.hardware.Camera.Parameters.FLASH_MODE_OFF;
import static android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
import static huong.flashalerts.RecordingCamera.await;
import static huong.flashalerts.RecordingCamera.flashModes;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingCamera.class)
public class MainActivityTest {
    private AppPreferences prefs;

    @Before
    public void setUp() {
        RecordingCamera.reset();
        prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    private static MainActivity open() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Idling runs work the activity posted while starting, such as ad calls and listener
        // callbacks, before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static List<String> adCalls() {
        // Messages keep their log order, so comparing lists checks which ad calls ran and in what
        // order.
        return ShadowLog.getLogsForTag("StartApp").stream().map(item -> item.msg)
                .collect(Collectors.toList());
    }

    private static boolean[] switches(MainActivity activity) {
        // The order is call, SMS, disable vibrate, disable silent, matching the boolean arrays in
        // the tests.
        int[] ids = { R.id.switchIncomingCall, R.id.switchIncomingSMS, R.id.switchDisableVibrate,
                R.id.switchDisableSilent };
        boolean[] checked = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            checked[i] = ((Switch) activity.findViewById(ids[i])).isChecked();
        }
        return checked;
    }

    @Test
    public void opensWithTheStoredSettingsAndMarksTheFirstRunDone() {
        prefs.setDisableSilent(true);
        MainActivity activity = open();
        // Only disable silent was set, so call on, SMS on and vibrate off are the defaults, as are
        // 20 blinks, Flash 1 and the flash_on label.
        assertArrayEquals(new boolean[] { true, true, false, true }, switches(activity));
        assertEquals("20", ((EditText) activity.findViewById(R.id.edtBlinkTimesSMS)).getText()
                .toString());
        assertEquals("Flash 1", ((Spinner) activity.findViewById(R.id.spnFlashType))
                .getSelectedItem());
        assertEquals(activity.getString(R.string.flash_on),
                ((Button) activity.findViewById(R.id.btnFlashOnOff)).getText().toString());
        assertFalse(prefs.isFirstTime());
    }

    @Test
    public void flashButtonBlinksTheTorchUntilPressedAgain() throws Exception {
        prefs.setBlinkSpeed(9);
        MainActivity activity = open();
        Button button = (Button) activity.findViewById(R.id.btnFlashOnOff);
        button.performClick();
        assertEquals(activity.getString(R.string.flash_off), button.getText().toString());
        // Three entries, torch on, off and on again, show that blinking repeats rather than
        // stopping after one flash.
        await(() -> flashModes.size() >= 3);
        button.performClick();
        assertEquals(activity.getString(R.string.flash_on), button.getText().toString());
        await(() -> RecordingCamera.released);
        assertEquals(asList(FLASH_MODE_TORCH, FLASH_MODE_OFF, FLASH_MODE_TORCH),
                flashModes.subList(0, 3));
        // The last mode is OFF, so stopping leaves the torch dark.
        assertEquals(FLASH_MODE_OFF, flashModes.get(flashModes.size() - 1));
    }

    @Test
    public void switchesAreSavedAndShownAgainAndTheSmsSwitchShowsAnAd() {
        MainActivity activity = open();
        ShadowLog.clear();
        activity.findViewById(R.id.switchIncomingCall).performClick();
        activity.findViewById(R.id.switchDisableVibrate).performClick();
        activity.findViewById(R.id.switchDisableSilent).performClick();
        // Opening logged its own ad calls before ShadowLog.clear, so only the clicks count here.
        assertEquals(asList(), adCalls());
        activity.findViewById(R.id.switchIncomingSMS).performClick();
        assertEquals(asList("showAd", "loadAd"), adCalls());
        assertFalse(prefs.isIncomingCall());
        assertFalse(prefs.isIncomingSMS());
        assertTrue(prefs.isDisableVibrate());
        assertTrue(prefs.isDisableSilent());
        // Each click toggles a switch, turning the defaults true, true, false, false into false,
        // false, true, true, and reopening reads them back.
        assertArrayEquals(new boolean[] { false, false, true, true }, switches(open()));
    }

    /** Taps the bar at the given progress, measured against its max, and releases it. */
    private static void tap(SeekBar bar, int progress) {
        // Maps progress onto the track between the paddings; for example, a 180 px track and a max
        // of 9 put progress 3 at 60 px past the left padding.
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float x = bar.getPaddingLeft() + track * progress / bar.getMax();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and place make a tap, with no drag between them.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
    }

    @Test
    public void blinkSpeedIsSavedOnReleaseAndShownAgain() {
        // Speed is stored as progress plus one, as the tap at 3 storing 4 shows, so speed 7 puts
        // the thumb at progress 6.
        prefs.setBlinkSpeed(7);
        SeekBar bar = (SeekBar) open().findViewById(R.id.seekBarBlinkSpeed);
        // A tap on the thumb itself moves nothing and keeps the stored speed.
        tap(bar, 6);
        assertEquals(7, prefs.getBlinkSpeed());
        tap(bar, 3);
        assertEquals(4, prefs.getBlinkSpeed());
        // Reopening turns the stored speed 4 back into progress 3.
        assertEquals(3, ((SeekBar) open().findViewById(R.id.seekBarBlinkSpeed)).getProgress());
    }

    @Test
    public void smsBlinkCountIsKeptBetween1And5000() {
        EditText field = (EditText) open().findViewById(R.id.edtBlinkTimesSMS);
        field.setText("7");
        assertEquals(7, prefs.getBlinkTimesSMS());
        // Values below 1 are raised to 1 and values above 5000 are lowered to 5000, rewriting both
        // the text and the stored value.
        field.setText("0");
        assertEquals("1", field.getText().toString());
        assertEquals(1, prefs.getBlinkTimesSMS());
        field.setText("7000");
        assertEquals("5000", field.getText().toString());
        assertEquals(5000, prefs.getBlinkTimesSMS());
        assertEquals("Min: 1 - Max :5000 ", ShadowToast.getTextOfLatestToast());
        // Emptying the field puts the last value, 5000, back into the text.
        field.setText("");
        assertEquals("5000", field.getText().toString());
    }

    @Test
    public void flashType2IsSavedAndBlinksThroughASurfaceTexture() throws Exception {
        ((Spinner) open().findViewById(R.id.spnFlashType)).setSelection(1);
        // The spinner reports the new selection through a posted callback, so the looper must be
        // idled before the stored type is read; index 1 is stored as type 1 and shown as Flash 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getFlashType());
        MainActivity activity = open();
        assertEquals("Flash 2", ((Spinner) activity.findViewById(R.id.spnFlashType))
                .getSelectedItem());
        View button = activity.findViewById(R.id.btnFlashOnOff);
        button.performClick();
        await(() -> !flashModes.isEmpty());
        button.performClick();
        await(() -> RecordingCamera.released);
        // Flash type 2 gives the camera a preview texture, which the shadow records.
        assertNotNull(RecordingCamera.previewTexture);
    }

    @Test
    public void backLoadsAnAdAndClosesTheScreen() {
        MainActivity activity = open();
        ShadowLog.clear();
        // The key must go down and then up before the activity treats it as back.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back first loads an ad and then passes the press to the ad object, which leaves the
        // activity finishing.
        assertEquals(asList("loadAd", "onBackPressed"), adCalls());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsStartOnlyWithANetwork() {
        open();
        // containsAll is used because opening logs other ad calls as well.
        assertTrue(adCalls().containsAll(asList("init", "showSplash")));
        ShadowLog.clear();
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class);
        // With no active network, opening must skip both init and showSplash.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open();
        assertFalse(adCalls().contains("init"));
        assertFalse(adCalls().contains("showSplash"));
    }
}
