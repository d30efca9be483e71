/*
 * Gives the tests short ways to seed and read counters and settings in the app's database, and to
 * drive dialog fragments by tag. Every database helper opens its own CounterDatabase and writable
 * database and closes both before returning, so no connection stays open between calls. The dialog
 * helpers idle the main looper before looking up a fragment and again after each click. As a
 * result, shown dialogs exist and their effects have run by the time the caller continues.
 */
package xyz.draderex.multicounter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.calc.CalcState;
import app.color.CounterDatabase;

/** Test helpers: stored counters and settings, and answering the app's dialogs as a user would. */
public final class TestData {
    private TestData() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a plain counter with the given step and appends it to the group. Its sortOrder is the
     * group's current count, so a third counter gets 2.
     */
    public static CalcState addCounter(long groupId, String label, long step) {
        CalcState counter = new CalcState();
        counter.groupId = groupId;
        counter.label = label;
        counter.increase = step;
        counter.sortOrder = counters(groupId).size();
        try (CounterDatabase helper = new CounterDatabase(context());
             SQLiteDatabase db = helper.getWritableDatabase()) {
            CounterDatabase.insertCounter(db, counter);
        }
        return counter;
    }

    public static CalcState addFormula(long groupId, String label, String expression) {
        // A formula is first inserted as a plain counter with step 1000, then rewritten with mode
        // 1 and its expression. It therefore costs one insert and one update.
        CalcState counter = addCounter(groupId, label, 1000);
        counter.mode = 1;
        counter.expression = expression;
        update(counter);
        return counter;
    }

    public static void update(CalcState counter) {
        try (CounterDatabase helper = new CounterDatabase(context());
             SQLiteDatabase db = helper.getWritableDatabase()) {
            CounterDatabase.updateCounter(db, counter);
        }
    }

    public static ArrayList<CalcState> counters(long groupId) {
        ArrayList<CalcState> list = new ArrayList<>();
        try (CounterDatabase helper = new CounterDatabase(context());
             SQLiteDatabase db = helper.getWritableDatabase()) {
            CounterDatabase.loadCounters(db, groupId, list);
        }
        return list;
    }

    public static void saveSetting(String item, String value) {
        try (CounterDatabase helper = new CounterDatabase(context());
             SQLiteDatabase db = helper.getWritableDatabase()) {
            CounterDatabase.saveSetting(db, item, value);
        }
    }

    public static String setting(String item) {
        // loadSetting writes its result into the first slot of this one-element array, which
        // serves as an out-parameter.
        String[] value = {""};
        try (CounterDatabase helper = new CounterDatabase(context());
             SQLiteDatabase db = helper.getWritableDatabase()) {
            CounterDatabase.loadSetting(db, item, value);
        }
        return value[0];
    }

    public static void idle() {
        // Runs the tasks queued on the paused main looper, such as fragment transactions and
        // posted clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog dialog(FragmentActivity activity, String tag) {
        // DialogFragment.show commits its transaction asynchronously, so the looper is drained
        // before the lookup. A null return means no fragment is registered under the tag.
        idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    /** Taps the row with this text in the list dialog shown under tag. */
    public static void pick(FragmentActivity activity, String tag, String text) {
        // Rows are matched by the start of their toString, so a label picks a row even when its
        // text carries more after it. The first match wins, and a missing row fails the test with
        // an AssertionError.
        ListView list = dialog(activity, tag).findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith(text)) {
                // The position doubles as the row id, and the view passed is null.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    public static void press(FragmentActivity activity, String tag, int buttonId) {
        // The button is looked up inside the dialog's own view tree, so the id only needs to be
        // unique within that dialog.
        dialog(activity, tag).findViewById(buttonId).performClick();
        idle();
    }
}
