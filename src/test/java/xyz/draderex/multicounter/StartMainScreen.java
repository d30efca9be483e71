/*
 * Takes the main activity through its full lifecycle and walks the window's view tree, logging
 * every visible, non-empty text. It then checks the group label, renders the decor view into a
 * bitmap and writes that bitmap as a PNG under target. The tree walk and the drawing both start
 * from the same decor view, so the log and the image show the same screen.
 */
package xyz.draderex.multicounter;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import xyz.draderex.multicounter.activities.MainActivity;

/** The start: launches the app on a fresh database, prints the main screen and saves a PNG of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMainScreen {
    @Test
    public void start() throws Exception {
        // setup runs create, start, resume and visible, so the decor view is already measured and
        // laid out when its width and height size the bitmap below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        StringBuilder screen = new StringBuilder();
        print(root, screen);
        System.out.println("Main screen:\n" + screen);
        assertEquals("Group1", ((TextView) activity.findViewById(R.id.txtGroup)).getText().toString());

        // The class's NATIVE graphics mode is what makes draw rasterise the views into this
        // ARGB_8888 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory of the test run. The quality of 100 has no
        // effect for PNG, which is lossless.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void print(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with its whole subtree, because the recursion
        // below is never reached for it.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextView subclasses, so they are listed too, each labelled
        // by its simple class name.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(view.getClass().getSimpleName()).append(": ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), out);
        }
    }
}
