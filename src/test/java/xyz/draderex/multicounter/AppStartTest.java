/*
 * Checks that starting the application on an empty database yields exactly three groups in a fixed
 * order, and that the application object registers itself as the shared instance. Groups are read
 * straight through the database helper, not through any screen.
 */
package xyz.draderex.multicounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.calc.HistoryEntry;
import app.color.CounterDatabase;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void freshInstallCreatesTheThreeGroups() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        // MyApp.getInstance must return the very object Robolectric created, so code that reaches
        // the application through the static accessor sees the same state.
        assertSame(app, MyApp.getInstance());
        ArrayList<HistoryEntry> groups = new ArrayList<>();
        try (CounterDatabase helper = new CounterDatabase(app);
             SQLiteDatabase db = helper.getWritableDatabase()) {
            // loadGroups fills the passed list in stored order. Try-with-resources closes both the
            // helper and the database before the asserts run.
            CounterDatabase.loadGroups(db, groups);
        }
        assertEquals(3, groups.size());
        assertEquals("Group1", groups.get(0).name);
        assertEquals("Group2", groups.get(1).name);
        assertEquals("Group3", groups.get(2).name);
    }
}
