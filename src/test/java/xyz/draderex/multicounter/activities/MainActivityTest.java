/*
 * Drives MainActivity under Robolectric against data seeded through TestData and the
 * CounterDatabase helper, then checks the list, the group title and what is stored. Each test
 * seeds the database or preferences first and only then calls start(), because the activity
 * applies them while it is being set up. Results from screens the activity launches are fed back
 * with receiveResult on the intent it started. Tests call controller.pause() before reading
 * counters back from the database, since they expect the paused activity to have written its
 * values there. Values are held in thousandths, so a stored 1000 shows as "1".
 */
package xyz.draderex.multicounter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.draderex.multicounter.TestData.addCounter;
import static xyz.draderex.multicounter.TestData.addFormula;
import static xyz.draderex.multicounter.TestData.counters;
import static xyz.draderex.multicounter.TestData.idle;
import static xyz.draderex.multicounter.TestData.pick;
import static xyz.draderex.multicounter.TestData.press;
import static xyz.draderex.multicounter.TestData.saveSetting;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.internal.ads.ah0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;

import app.calc.CalcState;
import app.calc.HistoryEntry;
import app.color.CounterDatabase;
import xyz.draderex.multicounter.MyApp;
import xyz.draderex.multicounter.R;
import xyz.draderex.multicounter.TestData;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so a test can pause the same activity after start() has returned; it is null until
     * start() runs.
     */
    private ActivityController<MainActivity> controller;

    /**
     * setup() takes the activity through create, start and resume, and the idle afterwards runs
     * posted main-looper work so the list is bound before the test reads it.
     */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static View row(Activity activity, int position) {
        // Idling first lets pending adapter updates lay the list out. getChildAt counts laid-out
        // children, so a position matches the adapter position only while the list shows its first
        // item at the top.
        idle();
        return list(activity).getChildAt(position);
    }

    private static String value(Activity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.txtCountValue)).getText().toString();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txtGroup)).getText().toString();
    }

    /**
     * Writes the group row directly, and try-with-resources closes both the database and its
     * helper before the activity is built.
     */
    private static void updateGroup(HistoryEntry group) {
        try (CounterDatabase helper = new CounterDatabase(TestData.context());
             SQLiteDatabase db = helper.getWritableDatabase()) {
            CounterDatabase.updateGroup(db, group);
        }
    }

    private static HistoryEntry group(long id, String name, int layout) {
        HistoryEntry group = new HistoryEntry();
        group.id = id;
        group.name = name;
        group.layout = layout;
        return group;
    }

    @Test
    public void startOpensTheSavedGroupInItsLayoutWithTheStoredSettings() {
        addCounter(2, "A", 1000);
        updateGroup(group(2, "Group2", 1));
        // Points the saved current group at id 2 in the preference file the activity reads, so it
        // opens on Group2 instead of the first group.
        TestData.context().getSharedPreferences("activities.MainActivity", Context.MODE_PRIVATE)
                .edit().putLong("groupid", 2).commit();
        // Counter size "3" must give rows 100 dp tall, and keep_screen "1" must set the
        // keep-screen-on window flag; both are checked below.
        saveSetting("counter_size", "3");
        saveSetting("keep_screen", "1");

        MainActivity activity = start();

        assertEquals("Group2", title(activity));
        // Group2 was stored with layout 1, which the activity shows as a grid.
        assertTrue(list(activity).getLayoutManager() instanceof GridLayoutManager);
        // The expected height is 100 dp in pixels, truncated to int: at density 2 that is 200.
        assertEquals((int) (100 * Resources.getSystem().getDisplayMetrics().density), row(activity, 0).getLayoutParams().height);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void tapsCountByTheStepRecomputeFormulasAndHonourTheTarget() throws Exception {
        CalcState counter = addCounter(1, "A", 1000);
        // With a target of 2000 and reset enabled, the second tap reaches 2. That must reset the
        // shown value to 0 and fire both the notify sound and the vibration, with the sound and
        // vibrate settings also switched on.
        counter.targetEnabled = true;
        counter.targetValue = 2000;
        counter.notifySoundEnabled = true;
        counter.notifyVibrationEnabled = true;
        counter.resetValueEnabled = true;
        TestData.update(counter);
        // The formula multiplies this counter by three, so its row (position 1) shows 3 when the
        // counter shows 1, and -3 at -1.
        addFormula(1, "F", "C" + counter.id + "*3");
        saveSetting("sound", "1");
        saveSetting("vibrate", "1");
        MainActivity activity = start();

        row(activity, 0).findViewById(R.id.btnPlus).performClick();
        assertEquals("1", value(activity, 0));
        assertEquals("3", value(activity, 1));

        row(activity, 0).findViewById(R.id.btnPlus).performClick();
        assertEquals("0", value(activity, 0));
        // soundPool is private, so reflection reads it in order to ask the Robolectric shadow
        // whether the notify sound was played.
        Field pool = MainActivity.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) pool.get(activity)).wasResourcePlayed(R.raw.notify));
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());

        // From the reset value of 0, a minus tap gives -1, and the formula follows to -3.
        row(activity, 0).findViewById(R.id.btnMinus).performClick();
        assertEquals("-1", value(activity, 0));
        assertEquals("-3", value(activity, 1));
        // Pausing is where the test expects the value to reach the database: -1 shown is -1000
        // stored.
        controller.pause();
        assertEquals(-1000, counters(1).get(0).countValue);
    }

    @Test
    public void longTapShowsTheNumberPadAndAddsOrSubtractsTheTypedAmount() {
        addCounter(1, "A", 1000);
        // Long-tap mode "2" opens the number pad dialog. The typed amount is added after a long
        // plus and subtracted after a long minus, taking the value from 0 to 4 and then to 3.
        saveSetting("long_click", "2");
        MainActivity activity = start();

        row(activity, 0).findViewById(R.id.btnPlus).performLongClick();
        press(activity, "inputnumber_dialog", R.id.btnPad10);
        press(activity, "inputnumber_dialog", R.id.btnOK);
        assertEquals("4", value(activity, 0));

        row(activity, 0).findViewById(R.id.btnMinus).performLongClick();
        press(activity, "inputnumber_dialog", R.id.btnPad20);
        press(activity, "inputnumber_dialog", R.id.btnOK);
        assertEquals("3", value(activity, 0));
    }

    @Test
    public void holdingPlusRepeatsTheStepUntilReleased() {
        addCounter(1, "A", 1000);
        // Mode "1" repeats the step while plus is held down.
        saveSetting("long_click", "1");
        MainActivity activity = start();
        View plus = row(activity, 0).findViewById(R.id.btnPlus);
        long now = SystemClock.uptimeMillis();

        // The looper is advanced past the long-press timeout plus 250 ms, so the repeats fire on
        // the clock Robolectric controls. The further second of idling after release checks that
        // the repeats stop, leaving the value at 3.
        plus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 250, java.util.concurrent.TimeUnit.MILLISECONDS);
        plus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);

        assertEquals("3", value(activity, 0));
    }

    @Test
    public void groupsWrapRenameToggleLayoutAndComeBackFromTheGroupScreen() {
        // The seeded data is expected to hold three groups: going back from Group1 wraps to
        // Group3, and going forward wraps back to Group1.
        MainActivity activity = start();
        activity.onClickGroupPrev(null);
        assertEquals("Group3", title(activity));
        activity.onClickGroupNext(null);
        assertEquals("Group1", title(activity));

        activity.onClickGroupTitle(null);
        EditText input = TestData.dialog(activity, "group_input_dialog").findViewById(R.id.editText);
        // An empty name must leave the dialog open and the title unchanged; only a non-empty name
        // is accepted.
        input.setText("");
        press(activity, "group_input_dialog", R.id.btnOK);
        assertNotNull(TestData.dialog(activity, "group_input_dialog"));
        input.setText("Home");
        press(activity, "group_input_dialog", R.id.btnOK);
        assertEquals("Home", title(activity));

        // The grid layout is stored per group, so after leaving Home and coming back it is still a
        // grid.
        activity.onClickLayout(null);
        assertTrue(list(activity).getLayoutManager() instanceof GridLayoutManager);
        activity.onClickGroupNext(null);
        activity.onClickGroupPrev(null);
        assertEquals("Home", title(activity));
        assertTrue(list(activity).getLayoutManager() instanceof GridLayoutManager);

        activity.onClickGroup(null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupSettingActivity.class.getName(), started.getComponent().getClassName());
        // A successful group-screen result carrying a group switches the activity to that group,
        // here Group3.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("GroupItem", group(3, "Group3", 0)));
        assertEquals("Group3", title(activity));

        // Going back from Group3 through Group2 to Home confirms that the rename and the layout
        // were stored, not just shown.
        activity.onClickGroupPrev(null);
        assertEquals("Group2", title(activity));
        activity.onClickGroupPrev(null);
        assertEquals("Home", title(activity));
        assertTrue(list(activity).getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void aDeletedCurrentGroupFallsBackToTheFirst() {
        // Starting on Group2 means the first deletion removes the group that is on screen.
        TestData.context().getSharedPreferences("activities.MainActivity", Context.MODE_PRIVATE)
                .edit().putLong("groupid", 2).commit();
        MainActivity activity = start();
        // Two groups remain after the first delete, one after the second.
        for (long deleted : new long[] {2, 1}) {
            activity.onClickGroup(null);
            Intent started = shadowOf(activity).getNextStartedActivity();
            try (CounterDatabase helper = new CounterDatabase(TestData.context());
                 SQLiteDatabase db = helper.getWritableDatabase()) {
                CounterDatabase.deleteGroup(db, deleted);
            }
            // Even a cancelled result makes the activity reload its groups. A missing current
            // group falls back to the first one left: Group1 after deleting 2, then Group3 after
            // deleting 1.
            shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
            assertEquals(deleted == 2 ? "Group1" : "Group3", title(activity));
        }
    }

    @Test
    public void aTappedCounterOpensItsDetailAndTheAnswerUpdatesTheList() {
        CalcState a = addCounter(1, "A", 1000);
        MainActivity activity = start();
        // Tapping the counter body, not its buttons, opens the detail screen for that counter.
        row(activity, 0).findViewById(R.id.layoutCounter).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CounterDetailActivity.class.getName(), started.getComponent().getClassName());

        CalcState changed = a.copy();
        changed.countValue = 7000;
        // An OK result with the edited counter replaces it in the list, so 7000 shows as 7.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("CounterItem", changed));
        assertEquals("7", value(activity, 0));
        CalcState copy = addCounter(1, "A copy", 1000);
        // Result code 102 appends the counter it carries, and code 100 removes A, whose edited
        // copy it carries. After both, only "A copy" is left, now at row 0.
        shadowOf(activity).receiveResult(started, 102, new Intent().putExtra("CounterItem", copy));
        assertEquals(2, list(activity).getAdapter().getItemCount());
        shadowOf(activity).receiveResult(started, 100, new Intent().putExtra("CounterItem", changed));
        assertEquals("A copy", ((TextView) row(activity, 0).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(1, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void plusAddsTheSavedCounterLast() {
        addCounter(1, "A", 1000);
        MainActivity activity = start();
        activity.onClickAdd(null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The new counter handed to the detail screen already belongs to the current group and has
        // sort order 1, after the single existing counter.
        CalcState item = (CalcState) started.getSerializableExtra("CounterItem");
        assertEquals(1, item.groupId);
        assertEquals(1, item.sortOrder);

        CalcState saved = addCounter(1, "B", 1000);
        // Returning the saved counter appends it as the last row.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("CounterItem", saved));

        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals("B", ((TextView) row(activity, 1).findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void plusWithoutAnyGroupShowsATip() {
        try (CounterDatabase helper = new CounterDatabase(TestData.context());
             SQLiteDatabase db = helper.getWritableDatabase()) {
            // Deleting all three seeded groups leaves none, so plus must show a toast and start no
            // screen.
            for (long id = 1; id <= 3; id++) CounterDatabase.deleteGroup(db, id);
        }
        MainActivity activity = start();
        activity.onClickAdd(null);
        assertEquals(activity.getString(R.string.msg_no_group), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void longPressDragReordersAndTheOrderIsStored() {
        addCounter(1, "A", 1000);
        addCounter(1, "B", 1000);
        MainActivity activity = start();
        RecyclerView recycler = list(activity);
        View first = row(activity, 0);
        float x = first.getWidth() / 2f;
        float y = first.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();

        // The down event goes to the RecyclerView, so the list receives the gesture that the long
        // click on the row then turns into a drag.
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        first.findViewById(R.id.layoutCounter).performLongClick();
        // Ten moves of a fifth of a row each carry the finger two rows down, past B. Idling
        // between the moves lets each one be handled.
        for (int step = 1; step <= 10; step++) {
            recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() / 5f, 0));
            idle();
        }
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, x, y + 2 * first.getHeight(), 0));
        // Pausing stores the new order, which is read back as B then A.
        controller.pause();

        assertEquals("B", counters(1).get(0).label);
        assertEquals("A", counters(1).get(1).label);
    }

    @Test
    public void exportCsvWritesTheGroupFileAndOpensTheShareChooser() throws Exception {
        CalcState a = addCounter(1, "A", 1000);
        // A value of 2500 with format "0.0" must be exported as 2.5, while B, left at its
        // defaults, exports as 0.
        a.countValue = 2500;
        a.numberFormat = "0.0";
        TestData.update(a);
        addCounter(1, "B", 1000);
        MainActivity activity = start();

        activity.onClickMenu(null);
        pick(activity, "menu_dialog", activity.getString(R.string.export_csv));

        LocalDate today = LocalDate.now();
        // The file is named after the group and today's date and sits under files/share. Its rows
        // end in CRLF, its header labels are quoted, and its first column holds the date and time
        // of the export.
        File csv = new File(activity.getFilesDir(), "share/Group1-" + today + ".csv");
        String[] rows = new String(Files.readAllBytes(csv.toPath())).split("\r\n");
        assertEquals("DateTime,\"A\",\"B\"", rows[0]);
        assertTrue(rows[1], rows[1].matches(today + " \\d\\d:\\d\\d:\\d\\d,2\\.5,0"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent inside the chooser must carry a FileProvider content URI for that same
        // file.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://xyz.draderex.multicounter.fileprovider/share/Group1-" + today + ".csv",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void copyToClipboardAndResetAll() {
        CalcState a = addCounter(1, "A", 1000);
        a.countValue = 5000;
        a.initialValue = 1000;
        TestData.update(a);
        MainActivity activity = start();

        activity.onClickMenu(null);
        pick(activity, "menu_dialog", activity.getString(R.string.copy_to_clipboard));
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The clipboard holds the label, a tab and the value 5, then a CRLF and a blank line.
        assertEquals("A\t5\r\n\r\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.onClickMenu(null);
        pick(activity, "menu_dialog", activity.getString(R.string.reset_all));
        // Reset has to be confirmed. It sets the value back to the initial 1000, which shows as 1
        // and is stored at once, without a pause.
        press(activity, "reset_dialog", R.id.btnOK);
        assertEquals("1", value(activity, 0));
        assertEquals(1000, counters(1).get(0).countValue);
    }

    @Test
    public void aboutShowsTheReleaseNoteWithTwoLinks() {
        MainActivity activity = start();
        activity.onClickMenu(null);
        pick(activity, "menu_dialog", activity.getString(R.string.about));

        TextView message = TestData.dialog(activity, "about_app").findViewById(R.id.textView);
        Spanned text = (Spanned) message.getText();
        // The release note must hold exactly two clickable links, each covering some text, and
        // each click must start a VIEW intent.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            assertTrue(text.getSpanEnd(link) > text.getSpanStart(link));
            link.onClick(message);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
        }
    }

    @Test
    public void settingsAndBackupOpenTheirScreensAndARestoreReloads() {
        MainActivity activity = start();
        activity.onClickMenu(null);
        pick(activity, "menu_dialog", activity.getString(R.string.settings));
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Moving to Group2 first shows that result 101 reloads from the first group rather than
        // staying on the current one.
        activity.onClickGroupNext(null);
        activity.onClickMenu(null);
        pick(activity, "menu_dialog", activity.getString(R.string.backup_restore));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackupRestoreActivity.class.getName(), started.getComponent().getClassName());
        // The counter is written after the activity has loaded, so seeing it shows that the reload
        // reads the database again.
        addCounter(1, "Restored", 1000);
        shadowOf(activity).receiveResult(started, 101, null);
        assertEquals("Group1", title(activity));
        assertEquals("Restored", ((TextView) row(activity, 0).findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void removeAdsFailsWithoutAnAdAndARewardStartsTheAdFreeTime() {
        MainActivity activity = start();
        activity.onClickMenu(null);
        pick(activity, "menu_dialog", activity.getString(R.string.remove_ads));
        // With no ad available, confirming shows the failure toast and AdsDate stays 0, so no
        // ad-free time starts.
        press(activity, "ads_dialog", R.id.btnOK);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.ads_failed_to_load)));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getLong("AdsDate", 0));

        ah0.supplyAd(new RewardedAd());
        activity.onClickMenu(null);
        pick(activity, "menu_dialog", activity.getString(R.string.remove_ads));
        press(activity, "ads_dialog", R.id.btnOK);

        // After a reward, AdsDate holds a positive value, ads are no longer due and the banner is
        // hidden.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getLong("AdsDate", 0) > 0);
        assertFalse(MyApp.isAdsDue());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        activity.onClickMenu(null);
        android.widget.ListView menu = TestData.dialog(activity, "menu_dialog").findViewById(R.id.listView);
        String first = menu.getItemAtPosition(0).toString();
        // The remove-ads menu entry then gains a second line after a CRLF, holding a time in
        // parentheses.
        assertTrue(first, first.matches("(?s)" + activity.getString(R.string.remove_ads) + "\r\n\\(.* 2[34]:\\d\\d\\)"));
    }

    @Test
    public void bannerShowsInPortraitWhileAdsAreDueAndAdsAreInitialised() {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // In portrait, while ads are due, the banner is shown and ad initialisation has been
        // requested.
        assertTrue(MyApp.adsRequested.get());
    }

    @Test
    public void noBannerInLandscape() {
        // The qualifiers must be set before start(), so that the activity is created in landscape,
        // where the banner stays hidden.
        RuntimeEnvironment.setQualifiers("+land");
        MainActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }
}
