/*
 * Tests the group list screen: adding, renaming, copying, deleting, drag reordering and picking a
 * group. Stored state is read back through CounterDatabase.loadGroups and compared with what the
 * list adapter shows. Row menus and text dialogs are driven by tag through TestData. The touch
 * tests feed raw MotionEvents to the DragDropListView and advance the paused main looper past the
 * platform timeouts, so long presses and taps fire.
 */
package xyz.draderex.multicounter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static xyz.draderex.multicounter.TestData.addCounter;
import static xyz.draderex.multicounter.TestData.addFormula;
import static xyz.draderex.multicounter.TestData.counters;
import static xyz.draderex.multicounter.TestData.idle;
import static xyz.draderex.multicounter.TestData.pick;
import static xyz.draderex.multicounter.TestData.press;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.calc.CalcState;
import app.calc.HistoryEntry;
import app.color.CounterDatabase;
import xyz.draderex.multicounter.R;
import xyz.draderex.multicounter.TestData;
import xyz.draderex.multicounter.views.DragDropListView;

@RunWith(RobolectricTestRunner.class)
public class GroupSettingActivityTest {
    private static GroupSettingActivity open() {
        GroupSettingActivity activity = Robolectric.buildActivity(GroupSettingActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Group names in the order loadGroups returns them from the database.
     */
    private static ArrayList<String> storedNames() {
        ArrayList<HistoryEntry> groups = new ArrayList<>();
        try (CounterDatabase helper = new CounterDatabase(TestData.context());
             SQLiteDatabase db = helper.getWritableDatabase()) {
            CounterDatabase.loadGroups(db, groups);
        }
        ArrayList<String> names = new ArrayList<>();
        for (HistoryEntry group : groups) names.add(group.name);
        return names;
    }

    /**
     * Names as the adapter holds them, which covers every row, not only the rows that have a child
     * view.
     */
    private static ArrayList<String> shownNames(GroupSettingActivity activity) {
        DragDropListView list = activity.findViewById(R.id.listView);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(((HistoryEntry) list.getItemAtPosition(i)).name);
        return names;
    }

    /**
     * row indexes a child view, so it counts from the first visible row. The row's own menu button
     * opens the menu dialog, where the action is picked by its label.
     */
    private static void openRowMenu(GroupSettingActivity activity, int row, String action) {
        DragDropListView list = activity.findViewById(R.id.listView);
        list.getChildAt(row).findViewById(R.id.btnMenu).performClick();
        pick(activity, "menu_dialog", action);
    }

    private static void type(GroupSettingActivity activity, String tag, String text) {
        ((EditText) TestData.dialog(activity, tag).findViewById(R.id.editText)).setText(text);
        press(activity, tag, R.id.btnOK);
    }

    @Test
    public void listsAddsAndRenamesGroups() {
        GroupSettingActivity activity = open();
        assertEquals("[Group1, Group2, Group3]", shownNames(activity).toString());

        activity.onClickAdd(null);
        // An empty name is refused: the dialog is still registered after OK, so the same dialog
        // takes the second entry.
        type(activity, "group_input_dialog", "");
        assertNotNull(TestData.dialog(activity, "group_input_dialog"));
        type(activity, "group_input_dialog", "Work");
        assertEquals("[Group1, Group2, Group3, Work]", storedNames().toString());

        // Renaming row 1 changes Group2 in place, keeping its position in both the table and the
        // visible row.
        openRowMenu(activity, 1, activity.getString(R.string.edit));
        type(activity, "edit_dialog", "Home");
        assertEquals("[Group1, Home, Group3, Work]", storedNames().toString());
        assertEquals("Home", ((TextView) ((DragDropListView) activity.findViewById(R.id.listView)).getChildAt(1).findViewById(R.id.txtItem)).getText().toString());
    }

    @Test
    public void copyDuplicatesTheGroupWithItsCountersAndDeleteRemovesThem() {
        CalcState a = addCounter(1, "A", 1000);
        while (addCounter(2, "X", 1000).id < 10 * a.id) ;
        CalcState b = addCounter(1, "B", 1000);  // its id starts with a's, e.g. 1 and 11
        // The formula sums a and b, whose ids share a leading prefix, so rewriting the ids in the
        // copy must replace whole ids. The expected copy expression uses the new ids of the first
        // two copies.
        addFormula(1, "F", "C" + a.id + "+C" + b.id);
        GroupSettingActivity activity = open();

        // Copying row 0 appends a group that keeps the name Group1 and is stored as group 4, with
        // all three counters copied in order.
        openRowMenu(activity, 0, activity.getString(R.string.copy));
        assertEquals("[Group1, Group2, Group3, Group1]", storedNames().toString());
        ArrayList<CalcState> copies = counters(4);
        assertEquals(3, copies.size());
        assertEquals("C" + copies.get(0).id + "+C" + copies.get(1).id, copies.get(2).expression);

        // Deleting the first Group1 removes its counters but leaves the copies in group 4.
        openRowMenu(activity, 0, activity.getString(R.string.delete));
        press(activity, "delete_dialog", R.id.btnOK);
        assertEquals("[Group2, Group3, Group1]", storedNames().toString());
        assertEquals(0, counters(1).size());
        assertEquals(3, counters(4).size());
    }

    @Test
    public void aLongPressAndMoveReordersAndTheOrderIsKept() {
        GroupSettingActivity activity = open();
        DragDropListView list = activity.findViewById(R.id.listView);
        View first = list.getChildAt(0);
        // The touch lands a third of the way across the first row, at its vertical centre.
        float x = first.getWidth() / 3f;
        float y = first.getTop() + first.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();

        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the clock past the tap and long-press timeouts, plus a margin, fires the long
        // press, which starts a drag from position 0.
        ShadowLooper.idleMainLooper(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        assertEquals(0, list.getPositionFrom());
        float overThird = list.getChildAt(2).getTop() + first.getHeight() / 2f;
        // The move goes to the centre of the third row, and the release there drops the first
        // group after the other two. Opening a fresh activity then shows the stored order.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_MOVE, x, overThird, 0));
        idle();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, x, overThird, 0));
        idle();

        assertEquals("[Group2, Group3, Group1]", storedNames().toString());
        assertEquals("[Group2, Group3, Group1]", shownNames(open()).toString());
    }

    @Test
    public void aTappedGroupIsReturnedAndBackCancels() {
        GroupSettingActivity activity = open();
        DragDropListView list = activity.findViewById(R.id.listView);
        View third = list.getChildAt(2);
        float y = third.getTop() + third.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a tap. Idling past the pressed-state
        // duration runs the delayed click, which returns the tapped group in the GroupItem extra.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getPressedStateDuration() + 100, TimeUnit.MILLISECONDS);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Group3", ((HistoryEntry) shadowOf(activity).getResultIntent().getSerializableExtra("GroupItem")).name);

        activity = open();
        // Back finishes without a group and reports RESULT_CANCELED.
        activity.onClickBack(null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
