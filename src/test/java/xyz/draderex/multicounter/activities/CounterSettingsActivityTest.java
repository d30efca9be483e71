/*
 * Exercises the counter settings screen and the formula editor it starts. Each test opens an
 * activity with a CounterItem extra, fills fields through the same dialogs and keypads a user
 * would, saves, and then compares the stored row or the returned result. A refused save shows a
 * warning icon in the end compound-drawable slot of the bad field, and the activity stays open.
 */
package xyz.draderex.multicounter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.draderex.multicounter.TestData.addCounter;
import static xyz.draderex.multicounter.TestData.counters;
import static xyz.draderex.multicounter.TestData.idle;
import static xyz.draderex.multicounter.TestData.pick;
import static xyz.draderex.multicounter.TestData.press;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.calc.CalcState;
import app.color.ColorUtils;
import xyz.draderex.multicounter.R;
import xyz.draderex.multicounter.TestData;

@RunWith(RobolectricTestRunner.class)
public class CounterSettingsActivityTest {
    /**
     * Generic so the same helper opens both CounterSettingsActivity and CounterFormulaActivity.
     * The idle lets anything posted during startup finish.
     */
    private static <T extends Activity> T open(Class<T> type, CalcState counter) {
        Intent intent = new Intent(TestData.context(), type).putExtra("CounterItem", counter);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * A blank counter placed at the end of group 1. Every other field keeps CalcState's defaults.
     */
    private static CalcState newCounter() {
        CalcState counter = new CalcState();
        counter.groupId = 1;
        counter.sortOrder = counters(1).size();
        return counter;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Tapping a value field opens its numeric dialog. The tag is chosen from the field id: any
     * field other than the initial value or the step is taken as the target. The keys are pressed
     * in order, then OK.
     */
    private static void typeNumber(CounterSettingsActivity activity, int field, int... keys) {
        activity.findViewById(field).performClick();
        String tag = field == R.id.txtInitialValue ? "input_initialvalue_dialog"
                : field == R.id.txtIncrease ? "input_increasevalue_dialog" : "input_targetvalue_dialog";
        for (int key : keys) press(activity, tag, key);
        press(activity, tag, R.id.btnOK);
    }

    @Test
    public void aNewCounterIsSavedWithEverythingTheUserSet() {
        CounterSettingsActivity activity = open(CounterSettingsActivity.class, newCounter());
        ((EditText) activity.findViewById(R.id.editCounterName)).setText("Push-ups");

        // The palette is a RecyclerView, which creates no view holders until it is measured and
        // laid out. The grid is therefore sized by hand before position 1 is tapped.
        activity.onClickColor(null);
        RecyclerView grid = TestData.dialog(activity, "backcolor_dialog").findViewById(R.id.gridView);
        grid.measure(0, 0);
        grid.layout(0, 0, 400, 2000);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        // The expected colour is read from the same palette list at index 1, so no colour value is
        // written into the test.
        int orange = ((java.util.List<Integer>) ColorUtils.ColorPalette.getPaletteColors()).get(1);
        assertEquals(orange, ((ColorDrawable) activity.findViewById(R.id.txtColor).getBackground()).getColor());

        // Choosing "0.0" reformats the fields at once, so the default step reads "1.0".
        activity.onClickNumberFormat(null);
        pick(activity, "numberformat_dialog", "0.0");
        assertEquals("1.0", text(activity, R.id.txtIncrease));
        typeNumber(activity, R.id.txtInitialValue, R.id.btnPad20, R.id.btnPad31, R.id.btnPad10);
        typeNumber(activity, R.id.txtIncrease, R.id.btnPad01);
        activity.findViewById(R.id.checkboxTarget).performClick();
        typeNumber(activity, R.id.txtTargetValue, R.id.btnPad21, R.id.btnPad30);
        activity.findViewById(R.id.checkboxTargetValueNotify).performClick();
        activity.findViewById(R.id.checkboxTargetValueNotifyVibration).performClick();
        activity.findViewById(R.id.checkboxTargetValueReset).performClick();

        // Saving a new counter stores the initial value as the count too, so both are 1400. The
        // step is 8000 and the target 20000, with all four target options checked.
        activity.onClickSave(null);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        CalcState stored = counters(1).get(0);
        assertEquals("Push-ups", stored.label);
        assertEquals(orange, stored.backgroundColor);
        assertEquals("0.0", stored.numberFormat);
        assertEquals(1400, stored.initialValue);
        assertEquals(1400, stored.countValue);
        assertEquals(8000, stored.increase);
        assertTrue(stored.targetEnabled && stored.notifySoundEnabled && stored.notifyVibrationEnabled && stored.resetValueEnabled);
        assertEquals(20000, stored.targetValue);
        // The result extra carries the stored counter, so its id matches the row in the database.
        assertEquals(stored.id, ((CalcState) shadowOf(activity).getResultIntent().getSerializableExtra("CounterItem")).id);
    }

    @Test
    public void editingHidesTypeAndCopyAndUpdatesTheRow() {
        CalcState counter = addCounter(1, "Old", 2000);
        CounterSettingsActivity activity = open(CounterSettingsActivity.class, counter);
        assertEquals("Old", text(activity, R.id.editCounterName));
        // The step 2000 shows as "2" under the default format. For an existing counter, the type
        // choice and the copy button are hidden, and saving rewrites the same row instead of
        // adding one.
        assertEquals("2", text(activity, R.id.txtIncrease));
        assertEquals(View.GONE, activity.findViewById(R.id.layoutCounterType).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnCopy).getVisibility());

        ((EditText) activity.findViewById(R.id.editCounterName)).setText("New");
        activity.onClickSave(null);
        assertEquals(1, counters(1).size());
        assertEquals("New", counters(1).get(0).label);
    }

    @Test
    public void copyFromTakesTheSettingsButKeepsTheNameAndStartsFromZero() {
        CalcState source = addCounter(1, "Source", 3000);
        source.numberFormat = "0.00";
        source.countValue = 9000;
        source.targetEnabled = true;
        TestData.update(source);
        CalcState fresh = newCounter();
        CounterSettingsActivity activity = open(CounterSettingsActivity.class, fresh);
        ((EditText) activity.findViewById(R.id.editCounterName)).setText("Mine");

        // Copying takes the number format, step and target options from the picked counter but
        // leaves the typed name. That is why "Mine" survives while the step now reads "3.00".
        activity.onClickCopy(null);
        pick(activity, "copy_dialog", "Source");
        assertEquals("Mine", text(activity, R.id.editCounterName));
        assertEquals("3.00", text(activity, R.id.txtIncrease));
        assertTrue(((CheckBox) activity.findViewById(R.id.checkboxTarget)).isChecked());

        // The saved counter is new: sortOrder 1 puts it after Source, its count starts at 0
        // although Source was at 9000, and it gets its own id.
        activity.onClickSave(null);
        CalcState saved = (CalcState) shadowOf(activity).getResultIntent().getSerializableExtra("CounterItem");
        assertEquals("Mine", saved.label);
        assertEquals(1, saved.sortOrder);
        assertEquals(0, saved.countValue);
        assertTrue(saved.id != source.id);
    }

    @Test
    public void anEmptyNameOrAZeroStepIsRefusedWithAWarning() {
        CounterSettingsActivity activity = open(CounterSettingsActivity.class, newCounter());
        // An empty name is flagged first. Once a name is given, the name warning is cleared and
        // the zero step is flagged instead. Nothing is stored, and the activity stays open.
        activity.onClickSave(null);
        assertNotNull(((TextView) activity.findViewById(R.id.editCounterName)).getCompoundDrawables()[2]);

        ((EditText) activity.findViewById(R.id.editCounterName)).setText("A");
        typeNumber(activity, R.id.txtIncrease, R.id.btnPad32);
        activity.onClickSave(null);
        assertNull(((TextView) activity.findViewById(R.id.editCounterName)).getCompoundDrawables()[2]);
        assertNotNull(((TextView) activity.findViewById(R.id.txtIncrease)).getCompoundDrawables()[2]);
        assertEquals(0, counters(1).size());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aFormulaIsBuiltOnTheKeypadAndStored() {
        CalcState apples = addCounter(1, "Apples", 1000);
        CounterSettingsActivity settings = open(CounterSettingsActivity.class, newCounter());
        ((EditText) settings.findViewById(R.id.editCounterName)).setText("Total");
        // Choosing the formula type swaps the step row for the formula row.
        settings.findViewById(R.id.radioFormula).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layoutFormula).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.layoutIncrease).getVisibility());

        settings.onClickFormula(null);
        // The formula editor is started for a result. The test builds the editor from the recorded
        // intent and later feeds its result back by hand.
        Intent started = shadowOf(settings).getNextStartedActivity();
        CounterFormulaActivity formula = Robolectric.buildActivity(CounterFormulaActivity.class, started).setup().get();
        formula.findViewById(R.id.btnPad43).performClick();  // ")" refused on an empty formula
        formula.findViewById(R.id.btnPad01).performClick();  // C: pick a counter
        pick(formula, "counter_dialog", "Apples");
        formula.findViewById(R.id.btnPad13).performClick();  // *
        formula.findViewById(R.id.btnPad23).performClick();  // - after * is refused
        formula.findViewById(R.id.btnPad42).performClick();  // (
        formula.findViewById(R.id.btnPad30).performClick();  // 1
        formula.findViewById(R.id.btnPad33).performClick();  // +
        // OK on a formula ending in "+" is refused with a warning, and the editor stays open. The
        // next two keys complete the formula.
        formula.onClickBtnOk(null);
        assertNotNull(((TextView) formula.findViewById(R.id.txtFormula)).getCompoundDrawables()[2]);
        assertTrue(!formula.isFinishing());
        formula.findViewById(R.id.btnPad00).performClick();  // B
        formula.findViewById(R.id.btnPad43).performClick();  // )
        // The editor shows counters by label, in square brackets.
        assertEquals("[Apples]*(1)", text(formula, R.id.txtFormula));
        formula.onClickBtnOk(null);
        assertEquals(Activity.RESULT_OK, shadowOf(formula).getResultCode());

        // Back in settings, the brackets are dropped for display, while the stored expression uses
        // C plus the counter id. The formula counter lands at index 1, after Apples, with mode 1.
        shadowOf(settings).receiveResult(started, Activity.RESULT_OK, shadowOf(formula).getResultIntent());
        assertEquals("Apples*(1)", text(settings, R.id.txtFormula));
        settings.onClickSave(null);
        CalcState stored = counters(1).get(1);
        assertEquals(1, stored.mode);
        assertEquals("C" + apples.id + "*(1)", stored.expression);
    }

    @Test
    public void anEmptyFormulaIsRefused() {
        // Opened directly with a blank counter, so the editor starts with no formula text.
        CounterFormulaActivity formula = open(CounterFormulaActivity.class, newCounter());
        formula.onClickBtnOk(null);
        assertNotNull(((TextView) formula.findViewById(R.id.txtFormula)).getCompoundDrawables()[2]);
        assertTrue(!formula.isFinishing());
    }
}
