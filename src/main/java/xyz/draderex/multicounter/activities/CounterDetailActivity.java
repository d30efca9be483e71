/*
 * Shows one counter from a group, lets the user step it up or down, and reports back to the
 * calling screen with a result code. onCreate reads the counter from the launching intent and
 * reloads it from CounterDatabase. It then binds the views and loads every counter of the same
 * group into counterList, with each expression converted to postfix. Taps go through updateCount,
 * which changes counterItem and its own entry in counterList, then checks its own target and the
 * targets of mode 1 counters whose computed value changed, to choose tap or notify sound and
 * vibration. Tap changes stay in memory until onPause writes counterItem back, while reset and
 * delete write at once. Dialogs answer through fragment result listeners keyed by their tag, and
 * the activity finishes with RESULT_OK on back, 100 after delete or 102 after copy.
 */
package xyz.draderex.multicounter.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import app.calc.CalcState;
import app.color.CounterDatabase;
import app.color.DateValue;
import app.color.NumberUtils;
import dialogs.ListDialogFragment;
import dialogs.MessageDialogFragment;
import dialogs.NumberInputDialogFragment;
import touch.TapState;

import xyz.draderex.multicounter.MyApp;
import xyz.draderex.multicounter.R;

public class CounterDetailActivity extends AppCompatActivity {

    /**
     * The counter on screen. It is mutated by taps, the input dialog and reset, replaced whole by
     * onEditResult, and persisted by saveCounter and onResetResult.
     */
    private CalcState counterItem;

    private Resources resources;

    private TextView titleView;
    private TextView countValueView;
    private TextView targetValueView;
    private TextView lastDateView;
    private TextView startDateView;
    private LinearLayout counterButtonLayout;
    private ImageView minusButton;
    private ImageView plusButton;
    private View separatorView;

    private TextView detailView;

    /**
     * Every counter of counterItem's group, filled in refreshUi. Formula evaluation reads values
     * from here, so the own entry has to be kept equal to counterItem.countValue.
     */
    private final ArrayList<CalcState> counterList = new ArrayList<>();

    // バイブレータ
    private Vibrator vibrator = null;

    /**
     * Attached to the buttons only when longTapMode is 1. While its state.running flag is true,
     * updateCount skips the tap sound and the short vibration. onPause and onDestroy clear the
     * flag.
     */
    private final TapState tapState = new TapState();

    /**
     * Applies delta to the shown counter, refreshes the value and last date views, and picks
     * feedback: notify sound or pattern vibration when a target is hit exactly, otherwise the tap
     * sound and a short pulse. Nothing is written to the database here.
     */
    private void updateCount(long delta) {

        // Snapshot of every formula counter's value before the change, so the second loop can tell
        // which ones this tap actually moved.
        long[] originalValues = new long[counterList.size()];
        for (int i = 0; i < counterList.size(); ++i) {
            // Non-formula entries and failed evaluations stay 0. A formula whose earlier
            // evaluation returned null is therefore compared against 0 afterwards.
            originalValues[i] = 0;
            CalcState cs = counterList.get(i);
            if (cs.mode == 1) {
                // 演算モードの場合
                Long l = NumberUtils.evaluateExpression(cs.tokenStack, counterList);
                if (l != null) {
                    originalValues[i] = l;
                }
            }
        }

        // The timestamp is taken for every step, including one that is undone by a reset further
        // down.
        counterItem.lastDate = new DateValue();
        counterItem.countValue += delta;

        countValueView.setText(NumberUtils.formatValue(counterItem.numberFormat, counterItem.countValue));

        lastDateView.setText(counterItem.lastDate.formatDateTime());

        // 通知音再生
        boolean playSound = false;

        // バイブレーション
        boolean playVibration = false;

        //リセットするか
        boolean resetValue = false;

        //目標値到達時の処理
        if (counterItem.targetEnabled && counterItem.countValue == counterItem.targetValue) {
            // Only exact equality counts. With target 10 and increase 3, going from 9 to 12 gives
            // no notification. Stepping down onto the target with the minus button does trigger
            // it.
            playSound = counterItem.notifySoundEnabled;
            playVibration = counterItem.notifyVibrationEnabled;
            // The reset is only flagged here and applied at the end.
            if (counterItem.resetValueEnabled) {
                resetValue = true;
            }
        }

        // The own entry must be updated before the next loop. evaluateExpression reads values from
        // counterList, so without this the formulas would still see the old count.
        for (int i = 0; i < counterList.size(); ++i) {
            CalcState cs = counterList.get(i);
            if (cs.id == counterItem.id) {
                // リスト内の自分自身の値を更新
                cs.countValue = counterItem.countValue;
                break;
            }
        }

        //参照先の目標値到達判定（最初に到達したカウンターのみ）
        for (int i = 0; i < counterList.size(); ++i) {
            CalcState cs = counterList.get(i);
            // Only formula counters with a target enabled are checked.
            if (cs.mode != 1 || !cs.targetEnabled) {
                continue;
            }
            // 演算モードの場合

            Long l = NumberUtils.evaluateExpression(cs.tokenStack, counterList);
            // A formula that cannot be evaluated is skipped rather than treated as 0.
            if (l == null) {
                continue;
            }
            // Example: A goes from 4 to 5 and formula B = A * 2 has target 10. Before the change B
            // was 8, after it is 10, so it changed and equals the target, and B's notify flags are
            // merged in. The loop stops at the first such counter.
            if (originalValues[i] != l) {
                // 値が変わっている場合
                if (cs.targetValue == l) {
                    if (cs.notifySoundEnabled) {
                        playSound = true;
                    }
                    if (cs.notifyVibrationEnabled) {
                        playVibration = true;
                    }
                    break;
                }
            }
        }

        // Sound plays only when MyApp.soundEnabled is set and a pool exists. Volume is the music
        // stream's level as a fraction of its maximum, applied to both channels; for example, 6 of
        // 15 gives 0.4.
        if (MyApp.soundEnabled && soundPool != null) {
            // 最大音量を取得
            int audioMaxVolume = ((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // 音量取得(相対値)
            float udVolume = (float) ((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC) / audioMaxVolume;

            // The notify sound replaces the tap sound. It plays even while tapState is running,
            // which only silences the tap sound.
            if (playSound) {
                // 目標値到達時
                soundPool.play(soundIdNotify, udVolume, udVolume, 0, 0, 1);

            } else {
                if (!tapState.state.running) {
                    // Arguments after the volumes are priority 0, no loop and normal playback rate
                    // 1.
                    soundPool.play(soundIdTap, udVolume, udVolume, 0, 0, 1);

                }

            }

        }

        // Vibration is gated on MyApp.vibrationEnabled. vibrator is assigned in onCreate, before any
        // click can arrive.
        if (MyApp.vibrationEnabled) {
            // API 31 and up builds VibrationEffect objects; older versions use the deprecated
            // long[] and duration calls.
            int os_version = Build.VERSION.SDK_INT;
            if (os_version >= Build.VERSION_CODES.S) {
                if (playVibration) {
                    // Three 80 ms pulses at default amplitude separated by 80 ms pauses. The
                    // repeat index -1 plays the pattern once.
                    VibrationEffect effect =
                            VibrationEffect.createWaveform(new long[]{80, 80, 80, 80, 80},
                                    new int[]{VibrationEffect.DEFAULT_AMPLITUDE, 0, VibrationEffect.DEFAULT_AMPLITUDE, 0, VibrationEffect.DEFAULT_AMPLITUDE}, -1);
                    // From API 33 the effect is sent with accessibility-usage VibrationAttributes;
                    // below that it is sent without attributes.
                    if (os_version < Build.VERSION_CODES.TIRAMISU) {
                        vibrator.vibrate(effect);
                    } else {
                        VibrationAttributes attribute =
                                new VibrationAttributes.Builder()
                                        .setUsage(VibrationAttributes.USAGE_ACCESSIBILITY)
                                        .build();
                        vibrator.vibrate(effect, attribute);

                    }
                } else {
                    // A target hit vibrates even while tapState is running; only this plain tap
                    // pulse is suppressed.
                    if (!tapState.state.running) {
                        VibrationEffect effect =
                                VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);
                        if (os_version < Build.VERSION_CODES.TIRAMISU) {
                            vibrator.vibrate(effect);
                        } else {
                            VibrationAttributes attribute =
                                    new VibrationAttributes.Builder()
                                            .setUsage(VibrationAttributes.USAGE_ACCESSIBILITY)
                                            .build();
                            vibrator.vibrate(effect, attribute);

                        }
                    }
                }
            } else {
                if (playVibration) {
                    // In the legacy pattern the first entry is the initial delay, here 0, and the
                    // rest alternate on and off. This gives the same three 80 ms pulses.
                    vibrator.vibrate(new long[]{0, 80, 80, 80, 80, 80}, -1);
                } else {
                    if (!tapState.state.running) {
                        // Plain tap feedback on older versions: a single 50 ms pulse.
                        vibrator.vibrate(50);
                    }
                }
            }
        }

        // Reset runs last, so sound and vibration are decided on the reached target value. The
        // display and the own entry in counterList are then rewritten to initialValue.
        if (resetValue) {
            // Unlike onResetResult, startDate is kept and nothing is saved until onPause.
            counterItem.countValue = counterItem.initialValue;
            for (CalcState cs : counterList) {
                if (cs.id == counterItem.id) cs.countValue = counterItem.countValue;
            }
            countValueView.setText(NumberUtils.formatValue(counterItem.numberFormat, counterItem.countValue));
        }

    }

    /**
     * Built in onResume and released in onResume and onDestroy. It is null before the first
     * onResume, which updateCount checks.
     */
    private SoundPool soundPool = null;
    /**
     * Placeholder ids until onResume stores the ids returned by SoundPool.load.
     */
    private int soundIdTap = 0;
    private int soundIdNotify = 1;

    /**
     * Inflates the layout, loads the counter and sets up the buttons. It must run before
     * refreshUi, which writes into the views found here.
     */
    private void initViews() {
        setContentView(R.layout.activity_counter_detail);

        // 画面遷移元から渡されたカウンター情報を取得
        Intent intent = getIntent();
        // The intent supplies at least the id. loadCounter then fills the same object from the
        // database, so stored settings take over from the values passed in.
        counterItem = (CalcState) intent.getSerializableExtra("CounterItem");

        // カウンター設定情報取得
        try (CounterDatabase helper = new CounterDatabase(this);
             SQLiteDatabase db = helper.getWritableDatabase()) {
            CounterDatabase.loadCounter(db, counterItem.id, counterItem);
        }

        titleView = findViewById(R.id.txtTitle);

        countValueView = findViewById(R.id.txtCountValue);

        targetValueView = findViewById(R.id.txtTargetValue);

        startDateView = findViewById(R.id.txtStartDate);

        lastDateView = findViewById(R.id.txtLastDate);

        counterButtonLayout = findViewById(R.id.layoutCounterButton);
        minusButton = findViewById(R.id.btnMinus);

        plusButton = findViewById(R.id.btnPlus);

        separatorView = findViewById(R.id.viewSeparator);

        detailView = findViewById(R.id.txtDetail);

        // A mode 1 counter's value is computed, so the stepping controls and reset are hidden and
        // the formula text in detailView is shown instead.
        if (counterItem.mode == 1) {
            // 演算モードの場合
            findViewById(R.id.layoutHeader).setVisibility(View.GONE);
            findViewById(R.id.btnReset).setVisibility(View.GONE);
            minusButton.setVisibility(View.GONE);
            plusButton.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
            detailView.setVisibility(View.VISIBLE);

        } else {
            // 通常モードの場合
            findViewById(R.id.layoutHeader).setVisibility(View.VISIBLE);
            findViewById(R.id.btnReset).setVisibility(View.VISIBLE);
            minusButton.setVisibility(View.VISIBLE);
            plusButton.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.VISIBLE);
            detailView.setVisibility(View.GONE);

        }

        // Icon tint and pressed-state background both come from the counter's backgroundColor, and
        // onEditResult repeats this after a settings change.
        minusButton.setColorFilter(NumberUtils.getColorById(this, counterItem.backgroundColor));
        NumberUtils.setBackgroundCompat(minusButton, NumberUtils.createStateDrawable(counterItem.backgroundColor));
        // Plain clicks are always wired; long-press behaviour depends on MyApp.longTapMode.
        minusButton.setOnClickListener(this::onMinusClick);
        // Long-tap mode 2 adds a long press that opens the number input dialog; style 1 hands the
        // button to tapState instead.
        if (MyApp.longTapMode == 2) {
            // 長押し
            minusButton.setOnLongClickListener(this::onMinusLongClick);
        } else if (MyApp.longTapMode == 1) {
            tapState.attach(minusButton);
        }

        plusButton.setColorFilter(NumberUtils.getColorById(this, counterItem.backgroundColor));
        NumberUtils.setBackgroundCompat(plusButton, NumberUtils.createStateDrawable(counterItem.backgroundColor));
        plusButton.setOnClickListener(this::onPlusClick);
        if (MyApp.longTapMode == 2) {
            // 長押し
            plusButton.setOnLongClickListener(this::onPlusLongClick);
        } else if (MyApp.longTapMode == 1) {
            tapState.attach(plusButton);
        }

    }

    private void onMinusClick(View v) {
        // Each tap steps by the increase; minus applies it negated.
        updateCount(-counterItem.increase);
    }

    /**
     * Returning true consumes the long press, so onMinusClick does not also run. Minus opens the
     * dialog with flgSubTotal true and plus with false, and the flag is passed through unchanged.
     */
    private boolean onMinusLongClick(View v) {
        boolean flgSubTotal = true;
        showInputDialog(flgSubTotal);
        return true;
    }

    private void onPlusClick(View v) {
        updateCount(counterItem.increase);

    }

    /**
     * Same as the minus long press, with flgSubTotal false.
     */
    private boolean onPlusLongClick(View v) {
        boolean flgSubTotal = false;
        showInputDialog(flgSubTotal);
        return true;
    }


    // カウンター設定画面の処理結果
    ActivityResultLauncher<Intent> resultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onEditResult);

    /**
     * Handles the settings screen's result. resultLauncher is registered as a field initializer
     * because registerForActivityResult has to be called before the activity reaches STARTED.
     */
    private void onEditResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // カウンター設定画面の処理結果を画面へ反映
            Intent resultIntent = result.getData();
            // counterItem becomes the object returned by the settings screen; the entries in
            // counterList are not replaced.
            counterItem = (CalcState) resultIntent.getSerializableExtra("CounterItem");

            titleView.setText(counterItem.label);
            titleView.setBackgroundColor(counterItem.backgroundColor);

            if (counterItem.mode == 1) {
                // 演算モードの場合
                for (int i = 0; i < counterList.size(); ++i) {
                    CalcState cs = counterList.get(i);
                    // Recomputes only when the counter is in counterList. It uses toPostfix on the
                    // returned settings rather than the cached tokenStack, because the expression
                    // may have been edited. A null result shows 0.
                    if(cs.id==counterItem.id) {
                        Long l = NumberUtils.evaluateExpression(counterItem.toPostfix(), counterList);
                        if (l != null) {
                            counterItem.countValue = l;
                        } else {
                            counterItem.countValue = 0;
                        }
                        break;
                    }
                }
            }
            countValueView.setText(NumberUtils.formatWithPattern(counterItem.numberFormat, counterItem.countValue));
            countValueView.setBackgroundColor(counterItem.backgroundColor);

            targetValueView.setVisibility(counterItem.targetEnabled ? View.VISIBLE : View.GONE);
            // The target text is wrapped in parentheses and is set even while the view is hidden.
            targetValueView.setText("(" + NumberUtils.formatValue(counterItem.numberFormat, counterItem.targetValue) + ")");
            targetValueView.setBackgroundColor(counterItem.backgroundColor);

            NumberUtils.setBackgroundCompat(minusButton, NumberUtils.createStateDrawable(counterItem.backgroundColor));
            NumberUtils.setBackgroundCompat(plusButton, NumberUtils.createStateDrawable(counterItem.backgroundColor));

            // The formula text is rebuilt against counterList, which may show operand counters by
            // their current data.
            detailView.setText(counterItem.toDisplayString(counterList));

            minusButton.setColorFilter(NumberUtils.getColorById(this, counterItem.backgroundColor));
            plusButton.setColorFilter(NumberUtils.getColorById(this, counterItem.backgroundColor));

            titleView.setTextColor(NumberUtils.getColorById(this, counterItem.backgroundColor));
            countValueView.setTextColor(NumberUtils.getColorById(this, counterItem.backgroundColor));
            targetValueView.setTextColor(NumberUtils.getColorById(this, counterItem.backgroundColor));

        }
    }

    // カウンター削除ダイアログの処理結果
    private void onDeleteResult(String key, @NonNull String requestKey, @NonNull Bundle result) {
        // Ignores results that arrive under any other key.
        if (!requestKey.equals(key)) return;

        // The row is deleted first. The finished activity then returns code 100 with the deleted
        // counter, so the caller can tell which one to drop.
        try (CounterDatabase helper = new CounterDatabase(this);
             SQLiteDatabase db = helper.getWritableDatabase()) {
            // カウンター設定削除
            CounterDatabase.deleteCounter(db, counterItem.id);
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("CounterItem", counterItem);
        setResult(100, resultIntent);
        finish();
    }

    // カウンター操作メニューダイアログの処理結果
    private void onMenuResult(String key, @NonNull String requestKey, @NonNull Bundle result) {
        if (!requestKey.equals(key)) return;

        String s = result.getString("value");

        // Compares against the same string resources that onClickMenu puts into the list, so the
        // match holds in any locale.
        if (s.equals(resources.getString(R.string.counter_settings))) {
            // カウンター設定画面の表示
            Intent intent = new Intent(CounterDetailActivity.this, CounterSettingsActivity.class);
            intent.putExtra("CounterItem", counterItem);
            // The answer comes back through resultLauncher to onEditResult.
            resultLauncher.launch(intent);

        } else if (s.equals(resources.getString(R.string.copy))) {
            // コピー
            CalcState newCounterItem = new CalcState();
            // The copy keeps groupId so it stays in the same group; copyCounter fills in the rest
            // from the source id.
            newCounterItem.groupId = counterItem.groupId;
            // copyCounter receives the source id and the new object with only groupId set.
            try (CounterDatabase helper = new CounterDatabase(this);
                 SQLiteDatabase db = helper.getWritableDatabase()) {
                // カウンターのコピー
                CounterDatabase.copyCounter(db, counterItem.id, newCounterItem);
            }
            // カウンター画面に戻る
            Intent resultIntent = new Intent();
            resultIntent.putExtra("CounterItem", newCounterItem);
            // Code 102 returns the new copy, not the counter that was shown.
            setResult(102, resultIntent);
            finish();

        } else if (s.equals(resources.getString(R.string.delete))) {
            // 削除
            // カウンター削除ダイアログの表示
            FragmentManager fm = getSupportFragmentManager();
            // The tag check keeps a second dialog from opening on repeated taps. Registering with
            // this as the lifecycle owner removes the listener when the activity is destroyed.
            if (fm.findFragmentByTag("delete_dialog") == null) {
                fm.setFragmentResultListener("delete_dialog", this, (key1, result2) -> CounterDetailActivity.this.onDeleteResult("delete_dialog", key1, result2));
                MessageDialogFragment dialog = MessageDialogFragment.newInstance(
                        resources.getString(R.string.delete),
                        resources.getString(R.string.msg_delete_counter));
                dialog.show(fm, "delete_dialog");
            }

        } else if (s.equals(resources.getString(R.string.copy_to_clipboard))) {
            // クリップボードへコピー
            String clipBoard = counterItem.label + "\t" + NumberUtils.formatValue(counterItem.numberFormat, counterItem.countValue);
            // The clip text is the label, a tab, then the formatted value; the clip label is
            // empty.
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText("", clipBoard));
        }
    }

    // カウンターリセットダイアログの処理結果
    private void onResetResult(String key, @NonNull String requestKey, @NonNull Bundle result) {
        // Runs only on the reset dialog's answer.
        if (!requestKey.equals(key)) return;

        // This reset also stamps startDate and writes at once, unlike the target reset in
        // updateCount, which waits for onPause.
        try (CounterDatabase helper = new CounterDatabase(this);
             SQLiteDatabase db = helper.getWritableDatabase()) {
            // カウンターリセット

            counterItem.countValue = counterItem.initialValue;
            // The reset is written to the database at once.
            counterItem.startDate = new DateValue();
            counterItem.lastDate = new DateValue();
            CounterDatabase.updateCounter(db, counterItem);

            countValueView.setText(NumberUtils.formatValue(counterItem.numberFormat, counterItem.countValue));
            startDateView.setText(counterItem.startDate.formatDateTime());
            lastDateView.setText(counterItem.lastDate.formatDateTime());
        }

    }

    // 数値入力ダイアログ処理
    private void onInputResult(String key, @NonNull String requestKey, @NonNull Bundle result) {
        if (!requestKey.equals(key)) return;

        String s = result.getString("value");

        counterItem.lastDate = new DateValue();
        // The entered number is scaled by 1000 and rounded before adding; for example, "1.5"
        // adds 1500. This path updates only the value and last date, with no target check and no
        // feedback.
        counterItem.countValue += NumberUtils.parseToMillis(s);

        countValueView.setText(NumberUtils.formatValue(counterItem.numberFormat, counterItem.countValue));
    }

    /**
     * Writes counterItem into the views, then loads the whole group. The detail text is set last
     * because toDisplayString reads counterList, which must already be loaded.
     */
    private void refreshUi() {
        // カウンター名を設定
        titleView.setText(counterItem.label);
        titleView.setBackgroundColor(counterItem.backgroundColor);

        titleView.setTextColor(NumberUtils.getColorById(this, counterItem.backgroundColor));

        startDateView.setText(counterItem.startDate.formatDateTime());
        lastDateView.setText(counterItem.lastDate.formatDateTime());

        countValueView.setText(NumberUtils.formatValue(counterItem.numberFormat, counterItem.countValue));
        countValueView.setBackgroundColor(counterItem.backgroundColor);

        countValueView.setTextColor(NumberUtils.getColorById(this, counterItem.backgroundColor));

        targetValueView.setText("(" + NumberUtils.formatValue(counterItem.numberFormat, counterItem.targetValue) + ")");
        targetValueView.setBackgroundColor(counterItem.backgroundColor);

        targetValueView.setTextColor(NumberUtils.getColorById(this, counterItem.backgroundColor));

        // 全カウンター設定を取得
        try (CounterDatabase helper = new CounterDatabase(this);
             SQLiteDatabase db = helper.getWritableDatabase()) {
            // カウンター設定取得
            CounterDatabase.loadCounters(db, counterItem.groupId, counterList);

            // counterList now holds the counters sharing groupId. Each expression is converted to
            // postfix once here, so updateCount can evaluate tokenStack without reparsing.
            for (int i = 0; i < counterList.size(); ++i) {
                counterList.get(i).tokenStack = counterList.get(i).toPostfix();
            }

        }

        detailView.setText(counterItem.toDisplayString(counterList));
    }

    /**
     * Shows the ad only when MyApp reports ads are due, the screen is portrait and a request was
     * made. Otherwise it hides the banner, including when ads are due but not yet requested.
     */
    private void updateAdVisibility() {

        Configuration config = resources.getConfiguration();
        if (MyApp.isAdsDue() && config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (MyApp.adsRequested.get()) {
                MyApp.showAdView(this);
            }
        } else {
            AdView adView;
            adView = findViewById(R.id.adView);
            adView.setVisibility(View.GONE);
        }

    }

    /**
     * The only write for tap and input changes; it is called from onPause.
     */
    private void saveCounter() {
        try (CounterDatabase helper = new CounterDatabase(this);
             SQLiteDatabase db = helper.getWritableDatabase()) {
            CounterDatabase.updateCounter(db, counterItem);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enabled from the start, so it replaces the default back handling. It returns counterItem
        // with RESULT_OK before finishing.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent resultIntent = new Intent(CounterDetailActivity.this, CounterSettingsActivity.class);
                resultIntent.putExtra("CounterItem", counterItem);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        };

        getOnBackPressedDispatcher().addCallback(callback);

        resources = getResources();

        // VibratorManager exists from API 31. vibrator is set before initViews wires any button,
        // so updateCount never sees it null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager vibratorManager = (VibratorManager) getSystemService(VIBRATOR_MANAGER_SERVICE);
            vibrator = vibratorManager.getDefaultVibrator();
        } else {
            // バイブ取得
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }

        // initViews must come first: refreshUi reads counterItem and the views it sets, and
        // counterList is empty until refreshUi runs.
        initViews();

        refreshUi();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the pool built in the last onResume.
        if (soundPool != null) {
            soundPool.release();

        }
        // Clears the running flag so a later attach does not start with tap feedback suppressed.
        tapState.state.running = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Persists in-memory changes each time the screen goes to the background.
        saveCounter();

        tapState.state.running = false;
    }

    // 画面の復帰時に呼ばれる
    @Override
    protected void onResume() {
        super.onResume();

        // The hardware volume keys then adjust the music stream, the same stream whose level
        // scales playback in updateCount.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        titleView.setText(counterItem.label);
        titleView.setBackgroundColor(counterItem.backgroundColor);

        countValueView.setText(NumberUtils.formatValue(counterItem.numberFormat, counterItem.countValue));
        countValueView.setBackgroundColor(counterItem.backgroundColor);

        // Visibility follows targetEnabled, which may have changed in the settings screen.
        targetValueView.setVisibility(counterItem.targetEnabled ? View.VISIBLE : View.GONE);
        targetValueView.setText("(" + NumberUtils.formatValue(counterItem.numberFormat, counterItem.targetValue) + ")");
        targetValueView.setBackgroundColor(counterItem.backgroundColor);

        // The screen stays on only while MyApp.keepScreenOn is set.
        if (MyApp.keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // AudioAttributesでコンテンツタイプや用途を設定
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        // The pool made by the previous onResume is released before it is replaced.
        if (soundPool != null) {
            soundPool.release();
        }
        // With a limit of one stream, at most one sound plays at a time.
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(1)
                .build();
        // load returns the ids at once while decoding continues in the background, and both ids
        // are overwritten on each resume.
        soundIdTap = soundPool.load(this, R.raw.tap, 1);
        soundIdNotify = soundPool.load(this, R.raw.notify, 1);

        // 広告
        updateAdVisibility();
    }

    /**
     * Opens the number input dialog once, starting from "0", with the decimal places read from
     * numberFormat. The answer is added to the count in onInputResult.
     */
    public void showInputDialog(boolean flgSubTotal) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("inputnumber_dialog") == null) {
            fm.setFragmentResultListener("inputnumber_dialog", this, (key, result) -> CounterDetailActivity.this.onInputResult("inputnumber_dialog", key, result));

            String initialValueString = "0";
            int decimalPlaces = NumberUtils.getDecimalPlaces(counterItem.numberFormat);

            NumberInputDialogFragment dialog = NumberInputDialogFragment.newInstance(initialValueString, decimalPlaces, flgSubTotal);

            dialog.show(fm, "inputnumber_dialog");

        }

    }

    /**
     * Sends the button through the dispatcher, so the same callback sets RESULT_OK and finishes.
     */
    public void onClickBack(View view) {
        getOnBackPressedDispatcher().onBackPressed();

    }

    /**
     * Opens the action menu. The order of items here is the order shown, and onMenuResult tells
     * them apart by their text.
     */
    public void onClickMenu(View v) {
        // カウンター操作メニューダイアログの表示

        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("menu_dialog") != null) {
            // 既にダイアログ表示中の場合は何もしない
            return;
        }

        // メニューダイアログの処理結果を受け取るリスナーを登録
        fm.setFragmentResultListener("menu_dialog", this, (key, result) -> CounterDetailActivity.this.onMenuResult("menu_dialog", key, result));

        // メニューダイアログに表示する選択項目を登録
        ArrayList<String> list = new ArrayList<>();
        list.add(resources.getString(R.string.counter_settings));
        list.add(resources.getString(R.string.copy));
        list.add(resources.getString(R.string.delete));
        list.add(resources.getString(R.string.copy_to_clipboard));

        String title = resources.getString(R.string.menu);
        ListDialogFragment dialog = ListDialogFragment.newInstance(title, list);
        dialog.show(fm, "menu_dialog");

    }

    /**
     * Asks for confirmation before a reset; the tag check blocks a second dialog while one is
     * open.
     */
    public void onClickReset(View v) {
        // カウンターリセットダイアログの表示
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("reset_dialog") == null) {
            // カウンターリセットダイアログの処理結果を受け取るリスナーを登録
            fm.setFragmentResultListener("reset_dialog", this, (key, result) -> CounterDetailActivity.this.onResetResult("reset_dialog", key, result));
            MessageDialogFragment dialog = MessageDialogFragment.newInstance(
                    resources.getString(R.string.reset),
                    resources.getString(R.string.msg_reset));
            dialog.show(fm, "reset_dialog");
        }

    }

}
