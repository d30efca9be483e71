/*
 * Shows an editing screen for one counter's settings, taken as a CalcState from the "CounterItem"
 * extra, and saves it to the database. The views hold the edits. refreshViews copies counterItem
 * into them, and readFormFields copies them back before a copy or a save. Each dialog uses one
 * string as both its fragment tag and its result key, and each handler ignores any other key. Mode
 * 0, a plain counter, shows the initial value, increase and reset fields, while mode 1, a formula,
 * shows the formula field, which is edited in CounterFormulaActivity through formulaLauncher. An
 * id of -1 marks a new counter: the type selector and copy button are shown, and save inserts
 * rather than updates.
 */
package xyz.draderex.multicounter.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Collections;

import app.calc.CalcState;
import app.color.ColorUtils;
import app.color.CounterDatabase;
import app.color.DateValue;
import app.color.NumberUtils;
import dialogs.ColorPickerDialogFragment;
import dialogs.ListDialogFragment;
import dialogs.NumberInputDialogFragment;

import xyz.draderex.multicounter.MyApp;
import xyz.draderex.multicounter.R;

public class CounterSettingsActivity extends AppCompatActivity {
    /**
     * Counters of the same group, loaded in onCreate. Copy picks index into this list, and
     * toDisplayString reads it to render counter references in a formula.
     */
    private final ArrayList<CalcState> counterList = new ArrayList<>();
    /**
     * Labels for the copy picker, in the same order as counterList.
     */
    private final ArrayList counterNames = new ArrayList();

    private EditText nameInput;
    private TextView colorView, numberFormatView, initialValueView, increaseView, formulaView;
    private LinearLayout counterTypeLayout, initialValueLayout, increaseLayout, formulaLayout;
    private LinearLayout targetLayout, targetActionLayout, targetNotifyLayout, targetNotifyVibrationLayout, targetResetLayout;
    private CheckBox targetCheck, targetNotifyCheck, targetVibrationCheck, targetResetCheck;
    private TextView targetActionView, targetValueView;
    private RadioGroup counterTypeGroup;

    private CalcState counterItem;
    private Resources res;

    // Create a FormulaActivity launcher
    ActivityResultLauncher<Intent> formulaLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onFormulaResult
    );

    /**
     * Expects readFormFields to have run. The checks stop at the first failure and put an
     * exclamation icon on that field. A check that passes clears its own icon.
     */
    private boolean validateInputs() {
        Drawable warningDrawable;

        if (counterItem.label.length() == 0) {
            // show error signal for empty name
            warningDrawable = ContextCompat.getDrawable(this, R.drawable.exclamation);
            warningDrawable.setBounds(0, 0, warningDrawable.getIntrinsicWidth(), warningDrawable.getIntrinsicHeight());
            nameInput.setCompoundDrawables(null, null, warningDrawable, null);
            return false;
        } else {
            nameInput.setCompoundDrawables(null, null, null, null);
        }

        // A zero increase fails.
        if (counterItem.increase == 0) {
            // show error signal for empty increase value
            warningDrawable = ContextCompat.getDrawable(this, R.drawable.exclamation);
            warningDrawable.setBounds(0, 0, warningDrawable.getIntrinsicWidth(), warningDrawable.getIntrinsicHeight());
            increaseView.setCompoundDrawables(null, null, warningDrawable, null);
            return false;
        }

        increaseView.setCompoundDrawables(null, null, null, null);

        return true;
    }

    /**
     * Copies every view into counterItem, since the views hold the edited state until save. mode
     * is 0 for a counter and 1 for a formula. The color is read back from colorView's background,
     * which onColorPicked sets.
     */
    private void readFormFields() {
        counterItem.label = nameInput.getText().toString();
        counterItem.backgroundColor = NumberUtils.getBackgroundColor(colorView);
        counterItem.numberFormat = numberFormatView.getText().toString();
        // Numeric fields are parsed with parseToMillis into the same scale that formatFixed
        // renders from in refreshViews.
        counterItem.initialValue = NumberUtils.parseToMillis(initialValueView.getText().toString());
        counterItem.increase = NumberUtils.parseToMillis(increaseView.getText().toString());
        counterItem.mode = (counterTypeGroup.getCheckedRadioButtonId() == R.id.radioCounter) ? 0 : 1;

        counterItem.targetEnabled = targetCheck.isChecked();
        counterItem.targetValue = NumberUtils.parseToMillis(targetValueView.getText().toString());
        counterItem.notifySoundEnabled = targetNotifyCheck.isChecked();
        counterItem.notifyVibrationEnabled = targetVibrationCheck.isChecked();
        counterItem.resetValueEnabled = targetResetCheck.isChecked();
    }

    private void initViews() {
        // counterItem is read here, so onCreate must call this before anything that reads
        // counterItem.
        setContentView(R.layout.activity_counter_settings);

        // counter item being edited
        counterItem = (CalcState) getIntent().getSerializableExtra("CounterItem");

        // find field views
        nameInput = findViewById(R.id.editCounterName);
        colorView = findViewById(R.id.txtColor);
        numberFormatView = findViewById(R.id.txtNumberFormat);
        initialValueView = findViewById(R.id.txtInitialValue);
        increaseView = findViewById(R.id.txtIncrease);
        formulaView = findViewById(R.id.txtFormula);

        counterTypeGroup = findViewById(R.id.radioGroupCounterType);
        counterTypeGroup.setOnCheckedChangeListener((group, checkedId) -> onCounterTypeChanged(group, checkedId));
        counterTypeLayout = findViewById(R.id.layoutCounterType);

        // only for increase/expression field visibility
        // no counter type change after created
        initialValueLayout = findViewById(R.id.layoutInitialValue);
        increaseLayout = findViewById(R.id.layoutIncrease);
        formulaLayout = findViewById(R.id.layoutFormula);
        // The type selector is shown only for a new counter, so an existing counter keeps its
        // mode.
        counterTypeLayout.setVisibility((counterItem.id == -1) ? View.VISIBLE : View.GONE);

        // target layouts
        targetLayout = findViewById(R.id.layoutTarget);
        targetActionLayout = findViewById(R.id.layoutTargetAction);
        targetNotifyLayout = findViewById(R.id.layoutTargetNotify);
        targetNotifyVibrationLayout = findViewById(R.id.layoutTargetNotifyVibration);
        targetResetLayout = findViewById(R.id.layoutTargetReset);

        // target fields
        targetCheck = findViewById(R.id.checkboxTarget);
        targetActionView = findViewById(R.id.txtTargetAction);
        targetValueView = findViewById(R.id.txtTargetValue);
        targetNotifyCheck = findViewById(R.id.checkboxTargetValueNotify);
        targetVibrationCheck = findViewById(R.id.checkboxTargetValueNotifyVibration);
        targetResetCheck = findViewById(R.id.checkboxTargetValueReset);
    }

    private void onCounterTypeChanged(RadioGroup group, int checkedId ) {
        // Only the radioFormula id maps to mode 1, and every other id maps to mode 0.
        boolean showExpression = (checkedId == R.id.radioFormula);
        updateTypeVisibility(showExpression ? 1 : 0);
    }

    private void onFormulaResult(ActivityResult result) {
        // A cancelled formula screen leaves counterItem.expression as it was.
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            // formula is returned
            counterItem.expression = data.getStringExtra("Formula");
            // Rendering with counterList lets counter references show their labels.
            formulaView.setText(counterItem.toDisplayString(counterList));
        }
    }

    private void onColorPicked(String tag, String requestKey, Bundle result) {
        if (!requestKey.equals(tag)) return;
        int color = result.getInt("color");
        // The colour is kept only as colorView's background until readFormFields reads it back.
        // The text colour is switched to contrast with it.
        colorView.setBackgroundColor(color);
        colorView.setTextColor(ColorUtils.ColorPalette.getContrastingTextColor(color));
    }

    private void onCopySelected(String tag, String requestKey, Bundle result) {
        if (!requestKey.equals(tag)) return;
        int index = result.getInt("position");
        // Reads the form first so the label typed so far survives the copy below.
        readFormFields();

        // keep counterID, displayorder, groupID, label only
        long counterID = counterItem.id;
        long groupID = counterItem.groupId;
        int displayorder = counterItem.sortOrder;
        String label = counterItem.label;
        // Takes every setting from the picked counter, then restores this counter's id, label,
        // group and sort order. The id therefore stays -1, and a later save still inserts.
        counterItem = counterList.get(index).copy();
        counterItem.id = counterID;
        counterItem.label = label;
        counterItem.groupId = groupID;
        counterItem.sortOrder = displayorder;
        // The copy starts from zero with new dates instead of taking the source
        // counter's state.
        counterItem.countValue = NumberUtils.toMillis(0.0);   // reset countValue

        // reset dates
        counterItem.startDate = new DateValue();
        counterItem.lastDate = new DateValue();
        counterItem.savedMemory = new DateValue();
        // Pushes the copied values into the views, which readFormFields will read on save.
        refreshViews();

        // update field visibility for the counter type
        updateTypeVisibility(counterItem.mode);
    }

    private void onIncreaseEntered(String tag, String requestKey, Bundle result) {
        if (!requestKey.equals(tag)) return;
        String value = result.getString("value");
        increaseView.setText(value);
    }

    private void onInitialValueEntered(String tag, String requestKey, Bundle result) {
        if (!requestKey.equals(tag)) return;
        String value = result.getString("value");
        initialValueView.setText(value);
    }

    private void onNumberFormatPicked(String tag, String requestKey, Bundle result) {
        if (!requestKey.equals(tag)) return;
        String value = result.getString("value");
        numberFormatView.setText(value);
        // force update display string
        counterItem.numberFormat = numberFormatView.getText().toString();
        counterItem.initialValue = NumberUtils.parseToMillis(initialValueView.getText().toString());
        counterItem.increase = NumberUtils.parseToMillis(increaseView.getText().toString());
        counterItem.targetValue = NumberUtils.parseToMillis(targetValueView.getText().toString());

        initialValueView.setText(NumberUtils.formatFixed(counterItem.numberFormat, counterItem.initialValue));
        increaseView.setText(NumberUtils.formatFixed(counterItem.numberFormat, counterItem.increase));
        targetValueView.setText(NumberUtils.formatFixed(counterItem.numberFormat, counterItem.targetValue));
    }

    private void onTargetValueEntered(String tag, String requestKey, Bundle result) {
        if (!requestKey.equals(tag)) return;
        String value = result.getString("value");
        targetValueView.setText(value);
    }

    /**
     * Copies counterItem into every view. counterTypeGroup.check can fire onCounterTypeChanged,
     * and the type visibility is then set directly from mode as well.
     */
    private void refreshViews() {
        // set initial field values
        nameInput.setText(counterItem.label);
        colorView.setBackgroundColor(counterItem.backgroundColor);
        colorView.setTextColor(ColorUtils.ColorPalette.getContrastingTextColor(counterItem.backgroundColor));
        numberFormatView.setText(counterItem.numberFormat);
        initialValueView.setText(NumberUtils.formatFixed(counterItem.numberFormat, counterItem.initialValue));
        increaseView.setText(NumberUtils.formatFixed(counterItem.numberFormat, counterItem.increase));
        formulaView.setText(counterItem.toDisplayString(counterList));

        counterTypeGroup.check((counterItem.mode == 1) ? R.id.radioFormula : R.id.radioCounter);
        updateTypeVisibility(counterItem.mode);

        targetCheck.setChecked(counterItem.targetEnabled);
        targetValueView.setText(NumberUtils.formatFixed(counterItem.numberFormat, counterItem.targetValue));
        targetNotifyCheck.setChecked(counterItem.notifySoundEnabled);
        targetVibrationCheck.setChecked(counterItem.notifyVibrationEnabled);
        targetResetCheck.setChecked(counterItem.resetValueEnabled);
        // Syncs the target fields' enabled state and colours with the checkbox just set.
        updateTargetEnabled(targetCheck.isChecked());
    }

    /**
     * Greys out and disables the target fields without changing their checked state, so turning
     * the target back on restores them. targetActionView only changes colour.
     */
    private void updateTargetEnabled(boolean enabled) {
        int color = ContextCompat.getColor(this, enabled ? R.color.defaultText : R.color.disableText);
        targetActionView.setTextColor(color);
        targetValueView.setEnabled(enabled);
        targetValueView.setTextColor(color);

        targetNotifyCheck.setEnabled(enabled);
        targetNotifyCheck.setTextColor(color);
        targetVibrationCheck.setEnabled(enabled);
        targetVibrationCheck.setTextColor(color);
        targetResetCheck.setEnabled(enabled);
        targetResetCheck.setTextColor(color);
    }

    /**
     * Type 1 shows only the formula field, and any other value shows the initial value, increase
     * and reset fields.
     */
    private void updateTypeVisibility(int type) {
        if (type == 1) {
            initialValueLayout.setVisibility(View.GONE);
            increaseLayout.setVisibility(View.GONE);
            formulaLayout.setVisibility(View.VISIBLE);
            targetResetLayout.setVisibility(View.GONE);
        } else {
            initialValueLayout.setVisibility(View.VISIBLE);
            increaseLayout.setVisibility(View.VISIBLE);
            formulaLayout.setVisibility(View.GONE);
            targetResetLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles a formula returned under request code 1 the same way as onFormulaResult.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // formula is returned
            counterItem.expression = data.getStringExtra("Formula");
            formulaView.setText(counterItem.toDisplayString(counterList));
        }
    }

    public void onClickBack(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onClickColor(View view) {
        FragmentManager fm = getSupportFragmentManager();
        // The tag lookup stops a second colour dialog from opening on a double tap. The picked
        // colour arrives in onColorPicked.
        if (fm.findFragmentByTag("backcolor_dialog") != null) return;

        fm.setFragmentResultListener("backcolor_dialog", this, (requestKey, bundle) -> onColorPicked("backcolor_dialog", requestKey, bundle));

        ColorPickerDialogFragment.newInstance(MyApp.getAppResources().getString(R.string.select_color))
                .show(fm, "backcolor_dialog");
    }

    public void onClickCopy(View view) {
        FragmentManager fm = getSupportFragmentManager();
        // The picked position arrives in onCopySelected and indexes counterList.
        if (fm.findFragmentByTag("copy_dialog") != null) return;

        fm.setFragmentResultListener("copy_dialog", this, (requestKey, bundle) -> onCopySelected("copy_dialog", requestKey, bundle));

        ListDialogFragment.newInstance(MyApp.getAppResources().getString(R.string.select_counter), counterNames)
                .show(fm, "copy_dialog");
    }

    public void onClickFormula(View view) {
        Intent formulaIntent = new Intent(this, CounterFormulaActivity.class);
        // The formula screen reads groupId and the current expression from this item to load
        // counters and pre-fill its tokens.
        formulaIntent.putExtra("CounterItem", counterItem);

        formulaLauncher.launch(formulaIntent);
    }

    public void onClickIncrease(View view) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("input_increasevalue_dialog") != null) return;

        fm.setFragmentResultListener("input_increasevalue_dialog", this, (requestKey, bundle) -> onIncreaseEntered("input_increasevalue_dialog", requestKey, bundle));

        // The dialog starts from the shown text and uses the decimal places of the currently shown
        // number format, which may not be saved yet.
        NumberInputDialogFragment
                .newInstance(increaseView.getText().toString(), NumberUtils.getDecimalPlaces(numberFormatView.getText().toString()), false)
                .show(fm, "input_increasevalue_dialog");
    }

    public void onClickInitialValue(View view) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("input_initialvalue_dialog") != null) return;

        fm.setFragmentResultListener("input_initialvalue_dialog", this, (requestKey, bundle) -> onInitialValueEntered("input_initialvalue_dialog", requestKey, bundle));

        NumberInputDialogFragment
                .newInstance(initialValueView.getText().toString(), NumberUtils.getDecimalPlaces(numberFormatView.getText().toString()), false)
                .show(fm, "input_initialvalue_dialog");
    }

    public void onClickNumberFormat(View view) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("numberformat_dialog") != null) return;

        fm.setFragmentResultListener("numberformat_dialog", this, (requestKey, bundle) -> onNumberFormatPicked("numberformat_dialog", requestKey, bundle));

        ArrayList options = new ArrayList();
        // Offers ColorUtils.DECIMAL_PATTERNS, and the chosen pattern comes back as the "value"
        // string.
        Collections.addAll(options, ColorUtils.DECIMAL_PATTERNS);
        ListDialogFragment.newInstance(res.getString(R.string.number_format), options)
                .show(fm, "numberformat_dialog");
    }

    public void onClickSave(View view) {
        // The form is read before validation because validateInputs checks counterItem, not the
        // views. A failed check keeps the screen open.
        readFormFields();
        if (!validateInputs()) return;

        // save counter config (insert/update) to database
        try (SQLiteOpenHelper dba = new CounterDatabase(this);
             SQLiteDatabase db = dba.getWritableDatabase()) {

            // A new counter starts counting from its initial value.
            if (counterItem.id == -1) {
                counterItem.countValue = counterItem.initialValue;
                CounterDatabase.insertCounter(db, counterItem);
            } else {
                CounterDatabase.updateCounter(db, counterItem);
            }
        }

        // return the saved counter
        Intent resultIntent = new Intent();
        // The caller receives the saved item in the same "CounterItem" extra this screen was
        // started with.
        resultIntent.putExtra("CounterItem", counterItem);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    public void onClickTarget(View view) {
        updateTargetEnabled(targetCheck.isChecked());
    }

    public void onClickTargetValue(View view) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("input_targetvalue_dialog") != null) return;

        fm.setFragmentResultListener("input_targetvalue_dialog", this, (requestKey, bundle) -> onTargetValueEntered("input_targetvalue_dialog", requestKey, bundle));

        NumberInputDialogFragment
                .newInstance(targetValueView.getText().toString(), NumberUtils.getDecimalPlaces(numberFormatView.getText().toString()), false)
                .show(fm, "input_targetvalue_dialog");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // handle Back press
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // Kept for onClickNumberFormat's dialog title.
        res = getResources();
        // initViews reads counterItem, and the load below needs its groupId.
        initViews();

        // load counters list
        try (SQLiteOpenHelper dba = new CounterDatabase(this);
             SQLiteDatabase db = dba.getWritableDatabase()) {

            // Must run after initViews because it needs counterItem.groupId. It fills counterList
            // before refreshViews renders the formula with it.
            CounterDatabase.loadCounters(db, counterItem.groupId, counterList);
        }
        refreshViews();

        // prepare copy counter list for new item
        if (counterItem.id == -1) {
            findViewById(R.id.btnCopy).setVisibility(View.VISIBLE);
            counterNames.clear();
            // fill the copy list, hide the button if there is nothing to copy
            if (counterList.size() > 0) {
                for (int i = 0; i < counterList.size(); i++) {
                    counterNames.add(counterList.get(i).label);
                }
            } else {
                findViewById(R.id.btnCopy).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.btnCopy).setVisibility(View.GONE);
        }

        updateTypeVisibility(counterItem.mode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
