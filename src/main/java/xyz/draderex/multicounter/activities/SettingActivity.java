/*
 * Shows six app preferences from CounterDatabase and writes them back when the screen pauses.
 * onCreate finds the widgets, then loadSettings turns stored strings into checkbox and radio
 * states. Click handlers change only the static MyApp fields, and onPause saves all six fields
 * under the same keys loadSettings reads. loadSettings does not set MyApp, so the toggles stay in
 * step with the widgets only while MyApp already holds the values shown.
 */
package xyz.draderex.multicounter.activities;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import app.color.CounterDatabase;
import app.color.NumberUtils;

import xyz.draderex.multicounter.MyApp;
import xyz.draderex.multicounter.R;

public class SettingActivity extends AppCompatActivity {
    /**
     * Assigned in initViews, which must run before loadSettings touches them.
     */
    CheckBox darkModeCheck;
    CheckBox soundCheck;
    CheckBox vibrateCheck;
    CheckBox keepScreenCheck;
    RadioGroup longTapGroup;
    RadioGroup counterSizeGroup;
    private void initViews(){
        setContentView(R.layout.activity_setting);
        darkModeCheck = (CheckBox)findViewById(R.id.chkDarkMode);
        soundCheck = (CheckBox)findViewById(R.id.chkSound);
        vibrateCheck = (CheckBox)findViewById(R.id.chkVibrate);
        keepScreenCheck = (CheckBox)findViewById(R.id.chkKeepScreen);
        longTapGroup = (RadioGroup)findViewById(R.id.radioGroupLongTap);
        counterSizeGroup = (RadioGroup)findViewById(R.id.radioGroupCounterSize);
    }
    /**
     * value is a one-element array that loadSetting fills through value[0]; it is reused for every
     * key.
     */
    private void loadSettings(){
        try(SQLiteOpenHelper sqLiteOpenHelper = new CounterDatabase(getApplicationContext())) {
            try (SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase()) {
                String[] value = {""};
                CounterDatabase.loadSetting(db, "darkmode", value);
                int res = NumberUtils.atoi(value[0]);
                // darkmode: 2 checks the box, and 1 or any unrecognized value unchecks it. 0
                // follows MyApp.darkMode instead.
                switch (res) {
                    // With 0 stored, the checkbox follows MyApp.darkMode, checked only when that
                    // is 2.
                    case 0: {
                        if (MyApp.darkMode == 2) {
                            darkModeCheck.setChecked(true);
                        } else {
                            darkModeCheck.setChecked(false);
                        }
                        break;
                    }
                    default:
                    case 1: {
                        darkModeCheck.setChecked(false);
                        break;
                    }
                    case 2: {
                        darkModeCheck.setChecked(true);
                        break;
                    }
                }

                // Only the exact string "1" checks the box; "0", an empty string or anything else
                // leaves it unchecked.
                CounterDatabase.loadSetting(db, "sound", value);
                if (value[0].equals("1")){
                    soundCheck.setChecked(true);
                }else{
                    soundCheck.setChecked(false);
                }
                CounterDatabase.loadSetting(db, "vibrate", value);
                if (value[0].equals("1")){
                    vibrateCheck.setChecked(true);
                }else{
                    vibrateCheck.setChecked(false);
                }
                CounterDatabase.loadSetting(db, "keep_screen", value);
                if (value[0].equals("1")){
                    keepScreenCheck.setChecked(true);
                }else{
                    keepScreenCheck.setChecked(false);
                }
                // Stored 1 selects Continuously, 2 selects ShowInput, and 0 or any other number
                // selects None; onClickGroupLongTap writes back the same numbers.
                CounterDatabase.loadSetting(db, "long_click", value);
                res = NumberUtils.atoi(value[0]);
                switch (res) {
                    default:
                    case 0: {
                        longTapGroup.check(R.id.radioNone);
                        break;
                    }
                    case 1: {
                        longTapGroup.check(R.id.radioContinuously);
                        break;
                    }
                    case 2: {
                        longTapGroup.check(R.id.radioShowInput);
                        break;
                    }
                }
                // Stored 0 or an unrecognized number gives Normal, 1 Small, 2 Large, 3 Huge; this
                // is the inverse of onClickGroup.
                CounterDatabase.loadSetting(db, "counter_size", value);
                res = NumberUtils.atoi(value[0]);
                switch (res) {
                    default:
                    case 0: {
                        counterSizeGroup.check(R.id.radioNormal);
                        break;
                    }
                    case 1: {
                        counterSizeGroup.check(R.id.radioSmall);
                        break;
                    }
                    case 2: {
                        counterSizeGroup.check(R.id.radioLarge);
                        break;
                    }
                    case 3: {
                        counterSizeGroup.check(R.id.radioHuge);
                    }
                }
            }
        }
    }

    /**
     * Flips between 2 (checked) and 1 (unchecked) based on MyApp.darkMode, not on the widget,
     * and forces the checkbox to match. These are the values saved under "darkmode".
     */
    public void onClickDarkMode(View view)
    {
        if (MyApp.darkMode == 2) {
            darkModeCheck.setChecked(false);
            MyApp.darkMode = 1;
        }else{
            darkModeCheck.setChecked(true);
            MyApp.darkMode = 2;
        }
    }
    /**
     * The annotation silences the lint check on switching over R.id values. The checked button
     * maps back to 0 to 3, which onPause saves as "counter_size".
     */
    @SuppressLint("NonConstantResourceId")
    public void onClickGroup(View view)
    {
        int counterSize = 0;
        switch (counterSizeGroup.getCheckedRadioButtonId()){
            // When no button is checked the id is -1, which falls to default and gives 0, Normal.
            default:
            case R.id.radioNormal:{
                counterSize = 0;
                break;
            }
            case R.id.radioSmall:{
                counterSize = 1;
                break;
            }
            case R.id.radioLarge:{
                counterSize = 2;
                break;
            }
            case R.id.radioHuge:{
                counterSize = 3;
                break;
            }
        }
        MyApp.counterSize = counterSize;
    }
    /**
     * Maps the checked long-tap button to 0, 1 or 2, with none checked also giving 0. onPause
     * saves it as "long_click".
     */
    @SuppressLint("NonConstantResourceId")
    public void onClickGroupLongTap(View view)
    {
        int longTapSelect = 0;
        switch (longTapGroup.getCheckedRadioButtonId()){
            default:
            case R.id.radioNone:{
                longTapSelect = 0;
                break;
            }
            case R.id.radioContinuously:{
                longTapSelect = 1;
                break;
            }
            case R.id.radioShowInput:{
                longTapSelect = 2;
                break;
            }
        }
        MyApp.longTapMode = longTapSelect;
    }
    /**
     * Same toggle pattern: MyApp.keepScreenOn holds the "keep_screen" flag and the checkbox is
     * forced to match it.
     */
    public void onClickKeepScreen(View view)
    {
        if (MyApp.keepScreenOn) {
            keepScreenCheck.setChecked(false);
            MyApp.keepScreenOn = false;
        }else{
            keepScreenCheck.setChecked(true);
            MyApp.keepScreenOn = true;
        }
    }
    /**
     * MyApp.soundEnabled holds the "sound" flag.
     */
    public void onClickSound(View view)
    {
        if (MyApp.soundEnabled) {
            soundCheck.setChecked(false);
            MyApp.soundEnabled = false;
        }else{
            soundCheck.setChecked(true);
            MyApp.soundEnabled = true;
        }
    }
    /**
     * MyApp.vibrationEnabled holds the "vibrate" flag.
     */
    public void onClickVibrate(View view)
    {
        if (MyApp.vibrationEnabled) {
            vibrateCheck.setChecked(false);
            MyApp.vibrationEnabled = false;
        }else{
            vibrateCheck.setChecked(true);
            MyApp.vibrationEnabled = true;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back only finishes; onPause still runs afterwards, so the settings are saved this way
        // too.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
        initViews();
        loadSettings();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Writes all six values on every pause: booleans as "1" or "0" and modes as decimal strings,
     * the forms loadSettings parses.
     */
    @Override
    protected void onPause(){
        super.onPause();
        try(SQLiteOpenHelper sqLiteOpenHelper = new CounterDatabase(getApplicationContext())) {
            try (SQLiteDatabase db = sqLiteOpenHelper.getWritableDatabase()) {
                CounterDatabase.saveSetting(db, "darkmode", String.valueOf(MyApp.darkMode));
                CounterDatabase.saveSetting(db, "sound", MyApp.soundEnabled? "1":"0");
                CounterDatabase.saveSetting(db, "vibrate", MyApp.vibrationEnabled? "1":"0");
                CounterDatabase.saveSetting(db, "keep_screen", MyApp.keepScreenOn ? "1":"0");
                CounterDatabase.saveSetting(db, "long_click", String.valueOf(MyApp.longTapMode));
                CounterDatabase.saveSetting(db, "counter_size", String.valueOf(MyApp.counterSize));
            }
        }

    }

    /**
     * No reload here, so after a resume the widgets keep whatever state they already had.
     */
    @Override
    protected void onResume(){
        super.onResume();
    }
}
