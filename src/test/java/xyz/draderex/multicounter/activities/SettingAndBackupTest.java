/*
 * Checks SettingActivity and BackupRestoreActivity end to end. Values chosen on the settings
 * screen are written when it pauses and then applied by a freshly built MainActivity. A backup
 * taken before the data changes is put back by a restore, after which result 101 makes the main
 * screen reload. Both tests seed counters through TestData and read the stored state back
 * directly.
 */
package xyz.draderex.multicounter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.draderex.multicounter.TestData.addCounter;
import static xyz.draderex.multicounter.TestData.counters;
import static xyz.draderex.multicounter.TestData.idle;
import static xyz.draderex.multicounter.TestData.pick;
import static xyz.draderex.multicounter.TestData.setting;

import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.calc.CalcState;
import app.color.CounterDatabase;
import xyz.draderex.multicounter.MyApp;
import xyz.draderex.multicounter.R;
import xyz.draderex.multicounter.TestData;

@RunWith(RobolectricTestRunner.class)
public class SettingAndBackupTest {
    @Test
    public void settingsShowTheStoredValuesAreStoredOnLeavingAndTakeEffectOnTheMainScreen() {
        addCounter(1, "A", 1000);
        // With darkMode at 1, the dark-mode box must show unchecked. A fresh settings screen also
        // has sound off, no long-tap action and the normal size.
        MyApp.darkMode = 1;
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        assertFalse(((CheckBox) settings.findViewById(R.id.chkDarkMode)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.chkSound)).isChecked());
        assertEquals(R.id.radioNone, ((RadioGroup) settings.findViewById(R.id.radioGroupLongTap)).getCheckedRadioButtonId());
        assertEquals(R.id.radioNormal, ((RadioGroup) settings.findViewById(R.id.radioGroupCounterSize)).getCheckedRadioButtonId());

        // Each click flips or picks one setting. Vibrate is left alone and must still be stored as
        // "0".
        settings.findViewById(R.id.chkDarkMode).performClick();
        settings.findViewById(R.id.chkSound).performClick();
        settings.findViewById(R.id.chkKeepScreen).performClick();
        settings.findViewById(R.id.radioShowInput).performClick();
        settings.findViewById(R.id.radioSmall).performClick();
        // Pausing is what writes the settings: checked dark mode is stored as "2", the small size
        // as "1" and the show-input long tap as "2".
        controller.pause();
        assertEquals("2", setting("darkmode"));
        assertEquals("1", setting("sound"));
        assertEquals("0", setting("vibrate"));
        assertEquals("1", setting("keep_screen"));
        assertEquals("2", setting("long_click"));
        assertEquals("1", setting("counter_size"));

        // A new main screen applies the stored settings: forced night mode, the sound and
        // keep-screen flags, long-tap mode 2 and 50 dp rows for size 1.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(MyApp.soundEnabled && MyApp.keepScreenOn);
        assertEquals(2, MyApp.longTapMode);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertEquals((int) (50 * Resources.getSystem().getDisplayMetrics().density), list.getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void restoreBringsBackTheBackedUpCountersAndTheMainScreenReloads() {
        CalcState kept = addCounter(1, "Kept", 1000);
        kept.countValue = 5000;
        TestData.update(kept);
        addCounter(1, "Gone", 1000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onClickMenu(null);
        pick(main, "menu_dialog", main.getString(R.string.backup_restore));
        Intent started = shadowOf(main).getNextStartedActivity();

        BackupRestoreActivity backup = Robolectric.buildActivity(BackupRestoreActivity.class, started).setup().get();
        // Backing up and then leaving with back returns RESULT_CANCELED.
        backup.onClickBackup(null);
        backup.onClickBack(null);
        assertEquals(BackupRestoreActivity.RESULT_CANCELED, shadowOf(backup).getResultCode());

        // Changing Kept to 9000 and deleting Gone after the backup gives the restore something to
        // undo.
        kept.countValue = 9000;
        TestData.update(kept);
        try (CounterDatabase helper = new CounterDatabase(TestData.context());
             SQLiteDatabase db = helper.getWritableDatabase()) {
            CounterDatabase.deleteCounter(db, counters(1).get(1).id);
        }

        BackupRestoreActivity restore = Robolectric.buildActivity(BackupRestoreActivity.class, started).setup().get();
        restore.onClickRestore(null);
        // Restore finishes with result 101, and the database is back to the backed-up state: Kept
        // at 5000 and both counters present.
        assertEquals(101, shadowOf(restore).getResultCode());
        assertEquals(5000, counters(1).get(0).countValue);
        assertEquals(2, counters(1).size());

        // Handing result 101 to the main screen reloads its list, which then shows the two
        // restored counters with Kept at 5.
        shadowOf(main).receiveResult(started, 101, null);
        idle();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("5", ((TextView) list.getChildAt(0).findViewById(R.id.txtCountValue)).getText().toString());
    }
}
