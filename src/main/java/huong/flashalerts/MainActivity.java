/*
 * Settings screen for the flash alerts. It loads each stored preference into its control at start
 * and writes the control's value back to AppPreferences as the user changes it. Switches save on
 * every toggle, the spinner on selection, the seek bar when the drag ends, and the SMS blink count
 * on each text change after clamping it to 1..5000. A button runs a test alert through the
 * FlashManager singleton and stops it with the shared stop flag. When a network is present, the
 * StartApp SDK is initialised and a splash ad is shown before the layout is set.
 */
package huong.flashalerts;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Holds the stored 1-based blink speed, computed from the 0-based seek bar progress as
     * progress + 1 between drag and release.
     */
    private int progressCallSMS = 0;

    private Button btnFlashOnOff;
    private SeekBar seekBarBlinkSpeed;
    private EditText edtBlinkTimesSMS;
    private Switch switchIncomingCall;
    private Switch switchIncomingSMS;
    private Switch switchDisableVibrate;
    private Switch switchDisableSilent;
    private ImageView imgDisableVibrate;
    private ImageView imgDisableSilent;
    private Spinner spnFlashType;

    private AppPreferences appPreferences;

    private Thread testFlash = null;
    private StartAppAd startAppAd = new StartAppAd(this);

    /**
     * Records whether the button last started a test, not whether the torch is actually lit.
     */
    private boolean isFlashOn = false;
    private String[] arraySpinnerFlashTypes;
    private ArrayAdapter<String> adapterSpinner;

    /**
     * True when an active network is connected or connecting; ads are set up only in that case.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Reads appPreferences, so it must run after onCreate assigns it.
     */
    private void init() {
        seekBarBlinkSpeed = (SeekBar) findViewById(R.id.seekBarBlinkSpeed);
        edtBlinkTimesSMS = (EditText) findViewById(R.id.edtBlinkTimesSMS);
        btnFlashOnOff = (Button) findViewById(R.id.btnFlashOnOff);
        btnFlashOnOff.setText(R.string.flash_on);
        btnFlashOnOff.setOnClickListener(this);
        switchIncomingCall = (Switch) findViewById(R.id.switchIncomingCall);
        switchIncomingSMS = (Switch) findViewById(R.id.switchIncomingSMS);
        switchDisableVibrate = (Switch) findViewById(R.id.switchDisableVibrate);
        switchDisableSilent = (Switch) findViewById(R.id.switchDisableSilent);
        switchIncomingCall.setOnCheckedChangeListener(this);
        switchIncomingSMS.setOnCheckedChangeListener(this);
        switchDisableVibrate.setOnCheckedChangeListener(this);
        switchDisableSilent.setOnCheckedChangeListener(this);
        imgDisableVibrate = (ImageView) findViewById(R.id.imgViewDisableVibrate);
        imgDisableSilent = (ImageView) findViewById(R.id.imgViewDisableSlient);
        spnFlashType = (Spinner) findViewById(R.id.spnFlashType);
        arraySpinnerFlashTypes = new String[] { "Flash 1", "Flash 2" };
        adapterSpinner = new ArrayAdapter<String>(MainActivity.this,
                android.R.layout.simple_spinner_item, arraySpinnerFlashTypes);
        spnFlashType.setAdapter(adapterSpinner);
        // Spinner position equals the stored flash type, so position 0 is "Flash 1" and 1 is
        // "Flash 2".
        spnFlashType.setSelection(AppPreferences.getInstance(getApplicationContext()).getFlashType());
        // The switch listeners are attached above, so restoring a switch to a different state
        // calls onCheckedChanged, which writes the same value back.
        refeshButton();
        imgDisableVibrate.setOnClickListener(this);
        imgDisableSilent.setOnClickListener(this);
        progressCallSMS = appPreferences.getBlinkSpeed();
        // The default stored speed 10 shows as progress 9.
        seekBarBlinkSpeed.setProgress(progressCallSMS - 1);
        seekBarBlinkSpeed.setOnSeekBarChangeListener(this);
        edtBlinkTimesSMS.setText(String.valueOf(appPreferences.getBlinkTimesSMS()));

        // onCreate replaces this listener with the activity itself; both store the position as the
        // flash type.
        spnFlashType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                appPreferences.setFlashType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        edtBlinkTimesSMS.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keep the SMS blink count between 1 and 5000
                if (!edtBlinkTimesSMS.getText().toString().trim().isEmpty()) {
                    long blinkTimes;
                    try {
                        blinkTimes = Long.parseLong(edtBlinkTimesSMS.getText().toString()
                                .trim());
                    } catch (NumberFormatException e) {
                        // Too many digits for a long: above 5000 as well.
                        blinkTimes = Long.MAX_VALUE;
                    }
                    // Calling setText inside onTextChanged fires this watcher again with the new
                    // text, which then stores the clamped value; for example "0" becomes "1", and
                    // "70000" becomes "5000" with a toast.
                    if (blinkTimes <= 0) {
                        edtBlinkTimesSMS.setText("1");
                        blinkTimes = 1;
                    } else if (blinkTimes > 5000) {
                        blinkTimes = 5000;
                        edtBlinkTimesSMS.setText("5000");
                        Toast.makeText(MainActivity.this, "Min: 1 - Max :5000 ",
                                Toast.LENGTH_SHORT).show();
                    }
                    appPreferences.setBlinkTimesSMS(blinkTimes);
                } else {
                    // Clearing the field restores the saved count at once, so the field does not
                    // stay empty.
                    edtBlinkTimesSMS.setText(String.valueOf(appPreferences
                            .getBlinkTimesSMS()));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        startAppAd.loadAd();
        startAppAd.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isOnline()) {
            StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
            StartAppAd.showSplash(this, savedInstanceState,
                    new SplashConfig().setTheme(SplashConfig.Theme.SKY)
                            .setAppName("Flash Alerts"));
        }

        setContentView(R.layout.activity_main);

        // Must come before init, which reads appPreferences.
        appPreferences = AppPreferences.getInstance(this);

        init();
        spnFlashType.setOnItemSelectedListener(this);
        // From here on isFirstTime returns false.
        appPreferences.setFirstTime(false);

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        appPreferences.setFlashType(position);
    }

    private void refeshButton() {
        switchIncomingCall.setChecked(appPreferences.isIncomingCall());
        switchIncomingSMS.setChecked(appPreferences.isIncomingSMS());
        switchDisableVibrate.setChecked(appPreferences.isDisableVibrate());
        switchDisableSilent.setChecked(appPreferences.isDisableSilent());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnFlashOnOff:

                // A new thread is made on every press, which clears the shared stop flag. In the
                // stop branch, setStop(true) comes after that clear, so the running test still
                // ends. At default speed 10 with flash type 0, 500 cycles are 1000 toggles of 50
                // ms, about 50 seconds.
                testFlash = FlashManager.getInstance(this, null, null).createThreadToStartFlashAlert(500,
                        appPreferences.getBlinkSpeed(), false);
                if (isFlashOn) {

                    isFlashOn = false;
                    btnFlashOnOff.setText(R.string.flash_on);

                    FlashManager.getInstance(getApplicationContext()).setStop(true);

                } else {
                    isFlashOn = true;
                    btnFlashOnOff.setText(R.string.flash_off);
                    testFlash.start();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Only tracks the value; onStopTrackingTouch saves it, so a drag writes the preference once.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekBarBlinkSpeed:
                // Converts 0-based progress to the 1-based speed, so progress 2 becomes speed 3.
                progressCallSMS = progresValue;
                progressCallSMS++;
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekBarBlinkSpeed:
                appPreferences.setBlinkSpeed(progressCallSMS);
                break;
            default:
                break;
        }
    }

    /**
     * Each switch saves its own key at once; the SMS switch also shows an ad and loads the next
     * one.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switchIncomingCall:
                appPreferences.setIncomingCall(isChecked);
                break;

            case R.id.switchIncomingSMS:
                appPreferences.setIncomingSMS(isChecked);
                startAppAd.showAd();
                startAppAd.loadAd();
                break;

            case R.id.switchDisableVibrate:
                appPreferences.setDisableVibrate(isChecked);
                break;
            case R.id.switchDisableSilent:
                appPreferences.setDisableSilent(isChecked);
                break;

            default:
                break;
        }
    }

}
