/*
 * Stores the app's alert settings as key-value pairs in one private SharedPreferences file,
 * through a single process-wide instance. Each setter writes one key and calls commit(), so the
 * value is on disk when the call returns. Each getter reads the key back, with a fixed default
 * when the key was never written. The activity and the receivers use the same keys, so a value
 * saved on the settings screen is seen by the next call or SMS alert.
 */
package huong.flashalerts;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class AppPreference for save Preference in Application
 */
public class AppPreferences {
    /**
     * Created lazily by getInstance and shared for the whole process.
     */
    private static AppPreferences instance;
    private Context mContext;
    private SharedPreferences sharedpreferences;
    /**
     * One editor is made in the constructor and reused by every setter, each of which commits
     * right after its put.
     */
    private SharedPreferences.Editor editor;
    // Name of SharedPreferences file to store the user's preferences
    private final String NAME_SHARE_PREFERENCES = "flashapp";
    private final String DISABLE_TIME = "DISABLE_TIME";
    private final String FIRST_TIME = "FIRST_TIME";
    private final String FLASH_TYPE = "FLASH_TYPE";
    private final String INCOMING_CALL = "INCOMING_CALL";
    private final String INCOMING_SMS = "INCOMING_SMS";
    private final String DISABLE_VIBRATE = "VIBRATE";
    private final String DISABLE_SILENT = "SILENT";
    private final String BLINK_SPEED = "BLINK_SPEED";
    private final String BLINK_TIMES_SMS = "BLINK_TIMES_SMS";
    /**
     * Holds the ringer mode as written by RingerModeStateChangeReceiver: 0 normal, 1 vibrate, 2
     * silent.
     */
    private final String PHONE_STATUS = "PHONE_STATUS";

    private AppPreferences(Context context) {
        this.mContext = context;
        sharedpreferences = mContext.getSharedPreferences(NAME_SHARE_PREFERENCES,
                Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
    }

    /**
     * Only the first caller's context is used, reduced to the application context so the singleton
     * does not keep an activity alive.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * setFirstTime set boolean value for Preference in Application
     * 
     * @param isFirstTime
     *            : boolean value
     */
    public void setFirstTime(boolean isFirstTime) {
        editor.putBoolean(FIRST_TIME, isFirstTime).commit();
    }

    /**
     * isFirstTime get boolean value for Preference in Application
     * 
     * @return true if it is first time, false otherwise
     */
    public boolean isFirstTime() {
        // Defaults to true until MainActivity.onCreate stores false.
        return sharedpreferences.getBoolean(FIRST_TIME, true);
    }

    public void setFlashType(int flashType) {
        editor.putInt(FLASH_TYPE, flashType).commit();
    }

    public int getFlashType() {
        // Default 0 matches the first spinner entry; FlashManager treats 1 as the mode that
        // attaches a SurfaceTexture and uses the slower delay table.
        return sharedpreferences.getInt(FLASH_TYPE, 0);
    }

    public void setIncomingCall(boolean isIncomingCall) {
        editor.putBoolean(INCOMING_CALL, isIncomingCall).commit();
    }

    public boolean isIncomingCall() {
        // Call and SMS alerts are on by default, while both mute rules default to off.
        return sharedpreferences.getBoolean(INCOMING_CALL, true);
    }

    public void setIncomingSMS(boolean isIncomingSMS) {
        editor.putBoolean(INCOMING_SMS, isIncomingSMS).commit();
    }

    public boolean isIncomingSMS() {
        return sharedpreferences.getBoolean(INCOMING_SMS, true);
    }

    public void setDisableVibrate(boolean isDisableVibrate) {
        editor.putBoolean(DISABLE_VIBRATE, isDisableVibrate).commit();
    }

    public boolean isDisableVibrate() {
        return sharedpreferences.getBoolean(DISABLE_VIBRATE, false);
    }

    public void setDisableSilent(boolean isDisableSilent) {
        editor.putBoolean(DISABLE_SILENT, isDisableSilent).commit();
    }

    public boolean isDisableSilent() {
        return sharedpreferences.getBoolean(DISABLE_SILENT, false);
    }

    public void setBlinkSpeed(int speed) {
        editor.putInt(BLINK_SPEED, speed).commit();
    }

    public int getBlinkSpeed() {
        // The default 10 lies outside the 1..9 table in FlashManager.convertDelayTime, so it maps
        // to that table's default delay: 500 ms for flash type 1, 50 ms otherwise.
        return sharedpreferences.getInt(BLINK_SPEED, 10);
    }

    public void setBlinkTimesSMS(long blinkTimes) {
        editor.putLong(BLINK_TIMES_SMS, blinkTimes).commit();
    }

    public long getBlinkTimesSMS() {
        // Number of on/off cycles per SMS alert; MainActivity keeps user input between 1 and 5000.
        return sharedpreferences.getLong(BLINK_TIMES_SMS, 20);
    }

    public void setPhoneStatus(int phoneStatus) {
        editor.putInt(PHONE_STATUS, phoneStatus).commit();
    }

    public int getPhoneStatus() {
        return sharedpreferences.getInt(PHONE_STATUS, 0);
    }

    public boolean isDisableTime() {
        return sharedpreferences.getBoolean(DISABLE_TIME, false);
    }

    public void setDisableTime(boolean isDisableTime) {
        editor.putBoolean(DISABLE_TIME, isDisableTime).commit();
    }
}
