/*
 * Drives the single-counter screen through Robolectric. Each test stores a counter with TestData,
 * opens the detail activity with it as the CounterItem extra, taps buttons or menu rows, and
 * checks the shown text, the sound pool, the activity result and the stored rows. Values are kept
 * scaled by 1000 and shown through the counter's number format, so 1000 with format "0.0" reads
 * "1.0". The controller kept from the last open lets a test pause and resume that same activity.
 */
package xyz.draderex.multicounter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.draderex.multicounter.TestData.addCounter;
import static xyz.draderex.multicounter.TestData.addFormula;
import static xyz.draderex.multicounter.TestData.counters;
import static xyz.draderex.multicounter.TestData.idle;
import static xyz.draderex.multicounter.TestData.pick;
import static xyz.draderex.multicounter.TestData.press;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.SoundPool;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import app.calc.CalcState;
import app.color.CounterDatabase;
import xyz.draderex.multicounter.MyApp;
import xyz.draderex.multicounter.R;
import xyz.draderex.multicounter.TestData;

@RunWith(RobolectricTestRunner.class)
public class CounterDetailActivityTest {
    /**
     * Holds the controller of the most recently opened activity. open overwrites it, so pause and
     * resume act on the latest activity.
     */
    private ActivityController<CounterDetailActivity> controller;

    @Before
    public void settings() {
        MyApp.soundEnabled = false;
        MyApp.longTapMode = 0;
    }

    private CounterDetailActivity open(CalcState counter) {
        Intent intent = new Intent(TestData.context(), CounterDetailActivity.class).putExtra("CounterItem", counter);
        // setup takes the activity to the resumed state, and the following idle lets work posted
        // during startup finish before the asserts.
        controller = Robolectric.buildActivity(CounterDetailActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean notified(CounterDetailActivity activity) throws Exception {
        // soundPool is a private field of the activity, so it is read by reflection. Robolectric's
        // shadow records which resources were played, so a notification is detected without any
        // audio.
        Field pool = CounterDetailActivity.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(activity)).wasResourcePlayed(R.raw.notify);
    }

    @Test
    public void showsTheCounterAndCountsWithTargetResetAndStoresOnPause() throws Exception {
        CalcState counter = addCounter(1, "Laps", 500);
        counter.numberFormat = "0.0";
        counter.initialValue = 1000;
        counter.countValue = 1000;
        counter.targetEnabled = true;
        counter.targetValue = 2000;
        counter.notifySoundEnabled = true;
        counter.resetValueEnabled = true;
        TestData.update(counter);
        MyApp.soundEnabled = true;
        CounterDetailActivity activity = open(counter);
        assertEquals("Laps", text(activity, R.id.txtTitle));
        assertEquals("1.0", text(activity, R.id.txtCountValue));
        assertEquals("(2.0)", text(activity, R.id.txtTargetValue));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtTargetValue).getVisibility());
        assertFalse(text(activity, R.id.txtStartDate).isEmpty());

        // Trace: the value starts at 1000, shown "1.0", with the target 2000 shown in brackets.
        // One plus gives 1500, shown "1.5", with no sound. The next gives 2000, which equals the
        // target, so the notify sound plays and, with reset enabled, the value falls back to the
        // initial 1000. Minus then gives 500.
        activity.findViewById(R.id.btnPlus).performClick();
        assertEquals("1.5", text(activity, R.id.txtCountValue));
        assertFalse(notified(activity));
        activity.findViewById(R.id.btnPlus).performClick();
        assertTrue(notified(activity));
        assertEquals("1.0", text(activity, R.id.txtCountValue));
        activity.findViewById(R.id.btnMinus).performClick();
        assertEquals("0.5", text(activity, R.id.txtCountValue));

        // Pausing stores the value 500. The pool captured before resume is checked afterwards,
        // which shows that the pool in use at pause time was released rather than kept.
        controller.pause();
        assertEquals(500, counters(1).get(0).countValue);
        Object paused = ReflectionHelpers.getField(activity, "soundPool");
        controller.resume();
        assertEquals(0, (int) ReflectionHelpers.getField(paused, "mState"));  // released
    }

    @Test
    public void aStepPastTheTargetDoesNotNotifyButAFormulaNewlyReachingItsTargetDoes() throws Exception {
        CalcState counter = addCounter(1, "A", 2000);
        counter.countValue = 1000;
        counter.targetEnabled = true;
        counter.targetValue = 2000;
        counter.notifySoundEnabled = true;
        TestData.update(counter);
        CalcState formula = addFormula(1, "Double", "C" + counter.id + "*2");
        formula.targetEnabled = true;
        formula.targetValue = 10000;
        formula.notifySoundEnabled = true;
        TestData.update(formula);
        MyApp.soundEnabled = true;
        CounterDetailActivity activity = open(counter);

        // Trace: the counter steps from 1000 to 3000, jumping over its target 2000 without
        // equalling it, and the formula doubles that to 6000, so no sound plays. The next step
        // makes 5000, whose double 10000 is exactly the formula's target, so the sound plays even
        // though the counter itself is further past its own target.
        activity.findViewById(R.id.btnPlus).performClick();
        assertEquals("3", text(activity, R.id.txtCountValue));
        assertFalse(notified(activity));
        activity.findViewById(R.id.btnPlus).performClick();
        assertTrue(notified(activity));
    }

    @Test
    public void longTapInputAddsAndResetStartsAgain() {
        CalcState counter = addCounter(1, "A", 1000);
        counter.initialValue = 2000;
        counter.countValue = 7000;
        TestData.update(counter);
        MyApp.longTapMode = 2;
        CounterDetailActivity activity = open(counter);

        // With long-tap mode 2, a long press on minus opens the number-input dialog instead of
        // stepping. The value entered there takes the count from 7 to 3.
        activity.findViewById(R.id.btnMinus).performLongClick();
        press(activity, "inputnumber_dialog", R.id.btnPad10);
        press(activity, "inputnumber_dialog", R.id.btnOK);
        assertEquals("3", text(activity, R.id.txtCountValue));

        // Reset asks for confirmation first. After OK, the count returns to the initial 2000, both
        // on screen and in the database.
        activity.onClickReset(null);
        press(activity, "reset_dialog", R.id.btnOK);
        assertEquals("2", text(activity, R.id.txtCountValue));
        assertEquals(2000, counters(1).get(0).countValue);
    }

    @Test
    public void aFormulaCounterShowsItsFormulaInsteadOfButtons() {
        CalcState a = addCounter(1, "Apples", 1000);
        CalcState formula = addFormula(1, "Fruit", "C" + a.id + "+2");
        CounterDetailActivity activity = open(formula);
        // The formula text is shown with each C-prefixed counter id replaced by that counter's
        // label. A formula also has no counting or reset buttons.
        assertEquals("Apples+2", text(activity, R.id.txtDetail));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtDetail).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnPlus).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnReset).getVisibility());
    }

    @Test
    public void menuEditsCopiesCopiesToClipboardAndDeletes() {
        CalcState counter = addCounter(1, "A", 1000);
        counter.countValue = 4000;
        TestData.update(counter);
        CounterDetailActivity activity = open(counter);
        ShadowActivity shadow = shadowOf(activity);

        // The settings entry starts CounterSettingsActivity with the counter as its extra. The
        // test plays that screen by sending back a renamed copy, and the title must follow the
        // returned counter.
        activity.onClickMenu(null);
        pick(activity, "menu_dialog", activity.getString(R.string.counter_settings));
        Intent started = shadow.getNextStartedActivity();
        assertEquals(CounterSettingsActivity.class.getName(), started.getComponent().getClassName());
        CalcState edited = ((CalcState) started.getSerializableExtra("CounterItem")).copy();
        edited.label = "Renamed";
        shadow.receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("CounterItem", edited));
        assertEquals("Renamed", text(activity, R.id.txtTitle));

        activity.onClickMenu(null);
        pick(activity, "menu_dialog", activity.getString(R.string.copy_to_clipboard));
        // The clipboard text is the label, a tab, then the value in display form, so 4000 appears
        // as 4.
        assertEquals("Renamed\t4", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        activity.onClickMenu(null);
        // Copy finishes with result code 102 and puts the new counter in the result. The copy is
        // stored after the source counter in the same group, at index 1.
        pick(activity, "menu_dialog", activity.getString(R.string.copy));
        assertEquals(102, shadow.getResultCode());
        CalcState copy = (CalcState) shadow.getResultIntent().getSerializableExtra("CounterItem");
        assertEquals(2, counters(1).size());
        assertEquals(copy.id, counters(1).get(1).id);
        assertEquals(1, copy.groupId);
    }

    @Test
    public void deleteRemovesTheCounterAndItsLogAndBackReturnsIt() {
        CalcState counter = addCounter(1, "A", 1000);
        try (CounterDatabase helper = new CounterDatabase(TestData.context());
             SQLiteDatabase db = helper.getWritableDatabase()) {
            // A log row for the counter is written directly with SQL, so the test can check that
            // deleting the counter also clears its counterlog entries.
            db.execSQL("insert into counterlog(counterid, groupid) values(?, 1)", new Object[]{counter.id});
        }
        CounterDetailActivity activity = open(counter);
        // Back finishes with RESULT_OK and returns the same counter in the CounterItem extra.
        activity.onClickBack(null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(counter.id, ((CalcState) shadowOf(activity).getResultIntent().getSerializableExtra("CounterItem")).id);

        activity = open(counter);
        activity.onClickMenu(null);
        // Delete goes through a confirmation dialog. After OK, the activity reports result code
        // 100, and both the counter row and its log row are gone.
        pick(activity, "menu_dialog", activity.getString(R.string.delete));
        press(activity, "delete_dialog", R.id.btnOK);
        assertEquals(100, shadowOf(activity).getResultCode());
        assertEquals(0, counters(1).size());
        try (CounterDatabase helper = new CounterDatabase(TestData.context());
             SQLiteDatabase db = helper.getWritableDatabase();
             Cursor log = db.rawQuery("select * from counterlog", null)) {
            assertEquals(0, log.getCount());
        }
    }
}
