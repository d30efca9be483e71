/*
 * Robolectric tests of the app's dialog fragments, each shown in a bare AppCompatActivity. host
 * registers a fragment-result listener whose request key equals the show tag, so every Bundle a
 * dialog sends lands in results. TestData.dialog finds the shown dialog by tag, and press clicks a
 * view inside it. The tests cover cancelling, the number pad with and without decimals, and the
 * colour grid.
 */
package dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static xyz.draderex.multicounter.TestData.dialog;
import static xyz.draderex.multicounter.TestData.press;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import xyz.draderex.multicounter.R;

@RunWith(RobolectricTestRunner.class)
public class DialogFragmentsTest {
    private final ArrayList<Bundle> results = new ArrayList<>();

    private AppCompatActivity host(String tag) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The listener is registered after setup() with the activity as its lifecycle owner, so it
        // already receives results. The tests pass only if each dialog sends under the same key as
        // its show tag.
        activity.getSupportFragmentManager().setFragmentResultListener(tag, activity, (key, bundle) -> results.add(bundle));
        return activity;
    }

    private static String shown(AppCompatActivity activity, String tag) {
        return ((TextView) dialog(activity, tag).findViewById(R.id.txtInput)).getText().toString();
    }

    @Test
    public void cancelSendsNothingAndClosesTheDialog() {
        AppCompatActivity activity = host("list");
        ListDialogFragment.newInstance("Pick", new ArrayList<>(Arrays.asList("a", "b"))).show(activity.getSupportFragmentManager(), "list");
        press(activity, "list", R.id.btnCancel);
        MessageDialogFragment.newInstance("Sure?", "Really").show(activity.getSupportFragmentManager(), "list");
        press(activity, "list", R.id.btnCancel);
        // The second dialog reuses the "list" tag after the first has closed. After both cancels
        // no dialog remains and nothing was sent.
        assertNull(dialog(activity, "list"));
        assertEquals(0, results.size());
    }

    @Test
    public void theNumberPadKeepsOneSeparatorCapsDecimalsAndDeletes() {
        AppCompatActivity activity = host("pad");
        // The initial "7" is shown with two decimals as "7.00". The six presses end at "0.12", and
        // btnPad32 then drops the last character, leaving "0.1".
        NumberInputDialogFragment.newInstance("7", 2, false).show(activity.getSupportFragmentManager(), "pad");
        assertEquals("7.00", shown(activity, "pad"));
        for (int key : new int[]{R.id.btnPad30, R.id.btnPad31, R.id.btnPad31, R.id.btnPad20, R.id.btnPad21, R.id.btnPad22}) {
            press(activity, "pad", key);
        }
        assertEquals("0.12", shown(activity, "pad"));
        press(activity, "pad", R.id.btnPad32);
        assertEquals("0.1", shown(activity, "pad"));
        press(activity, "pad", R.id.btnOK);
        // OK sends the value padded back to two decimals, "0.10", not the "0.1" on screen.
        assertEquals("0.10", results.get(0).getString("value"));
    }

    @Test
    public void withoutDecimalsThereIsNoSeparatorNineDigitsAtMostAndAMinusWhenAllowed() {
        AppCompatActivity activity = host("pad");
        NumberInputDialogFragment.newInstance("0", 0, true).show(activity.getSupportFragmentManager(), "pad");
        // With 0 decimals, btnPad31 is disabled. Ten presses of the same key give nine digits,
        // grouped by commas and carrying a minus sign. The sent value equals the shown text.
        assertFalse(dialog(activity, "pad").findViewById(R.id.btnPad31).isEnabled());
        for (int i = 0; i < 10; i++) press(activity, "pad", R.id.btnPad20);
        assertEquals("-111,111,111", shown(activity, "pad"));
        press(activity, "pad", R.id.btnOK);
        assertEquals("-111,111,111", results.get(0).getString("value"));
    }

    @Test
    public void theColourGridShowsThePaletteInFourReadableColumnsAndSendsTheTappedColour() {
        AppCompatActivity activity = host("color");
        ColorPickerDialogFragment.newInstance("Colour").show(activity.getSupportFragmentManager(), "color");
        RecyclerView grid = dialog(activity, "color").findViewById(R.id.gridView);
        // Measuring and laying out a 3000-px-tall grid binds every row, so view holders exist for
        // both position 0 and position 39.
        grid.measure(0, 0);
        grid.layout(0, 0, 400, 3000);
        assertEquals(40, grid.getAdapter().getItemCount());
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        TextView dark = (TextView) grid.findViewHolderForAdapterPosition(0).itemView;
        TextView light = (TextView) grid.findViewHolderForAdapterPosition(39).itemView;
        // The first swatch gets white text and the last gets black text, keeping the labels
        // readable on dark and light colours.
        assertEquals(0xFFFFFFFF, dark.getCurrentTextColor());
        assertEquals(0xFF000000, light.getCurrentTextColor());

        light.performClick();
        // A tap sends its colour as an int under "color" and closes the dialog.
        assertEquals(0xFFEEEEEE, results.get(0).getInt("color"));
        assertNull(dialog(activity, "color"));
    }
}
