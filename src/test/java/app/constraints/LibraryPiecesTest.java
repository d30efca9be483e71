/*
 * Checks several library pieces under Robolectric. ArrayMap must behave as a java.util.Map whose
 * views write through to it. A ConstraintTracker must start on its first listener, stop on its
 * last, and dispatch changes as tasks that the test collects by hand. ThemeOverlayWrapper must
 * wrap a context only when an overlay is declared. ResourceUtil must find strings by name, and the
 * lifecycle-owner tag id must be the one androidx uses.
 */
package app.constraints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewTreeLifecycleOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import app.collections.ArrayMap;
import app.ids.ResourceIds;
import app.resource.ResourceUtil;
import app.ui.theme.ThemeOverlayWrapper;
import tracking.ConstraintListener;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    @Test
    public void anArrayMapIsAMapWithWriteThroughViews() {
        ArrayMap map = new ArrayMap();
        map.put("a", 1);
        map.put("b", 2);
        // Putting an existing key replaces its value without adding an entry, so the size stays 2
        // and the keys stay in the order a, b.
        map.put("a", 3);
        assertEquals(2, map.size());
        assertEquals(3, map.get("a"));
        assertTrue(map.containsKey("b") && map.containsValue(2) && !map.containsValue(1));
        assertEquals(Arrays.asList("a", "b"), new ArrayList<Object>(map.keySet()));
        Map<Object, Object> same = new HashMap<>(Map.of("a", 3, "b", 2));
        // Equality holds in both directions with a HashMap, and the hash codes agree, as the Map
        // contract requires.
        assertTrue(map.equals(same) && same.equals(map) && !map.equals(Map.of("a", 3, "b", 1)));
        assertEquals(same.hashCode(), map.hashCode());
        assertEquals("{a=3, b=2}", map.toString());

        // Every view writes through. setValue on each entry changes the map, removing via the
        // keySet iterator drops "a", and clearing values() empties the whole map.
        for (Object entry : map.entrySet()) ((Map.Entry) entry).setValue(10);
        assertEquals(Arrays.asList(10, 10), new ArrayList<Object>(map.values()));
        Iterator keys = map.keySet().iterator();
        keys.next();
        keys.remove();
        assertEquals("{b=10}", new TreeMap(map).toString());
        map.values().clear();
        assertTrue(map.isEmpty());

        map.putAll(new TreeMap<>(Map.of("x", 1, "y", 2, "z", 3)));
        // removeKeys returns true when any listed key was removed, here "x", even though "nope"
        // was absent. A later remove("x") returns null.
        assertTrue(map.removeKeys(Arrays.asList("x", "nope")));
        assertEquals(null, map.remove("x"));
        // The copy is independent: adding "w" to it leaves the original at its two entries, y and
        // z.
        ArrayMap copy = new ArrayMap(map);
        copy.put("w", 0);
        assertEquals(2, map.size());
    }

    @Test
    public void arrayMapDefaultOperationsFollowTheMapContract() {
        ArrayMap map = new ArrayMap(4);
        map.put("n", 1);
        // compute raises n from 1 to 2. computeIfAbsent runs only for an absent key, so m keeps 5.
        // computeIfPresent on a missing key returns null and inserts nothing. merge sums 5 and 2
        // into 7.
        assertEquals(2, map.compute("n", (k, v) -> (Integer) v + 1));
        assertEquals(5, map.computeIfAbsent("m", k -> 5));
        assertEquals(5, map.computeIfAbsent("m", k -> 6));
        assertNull(map.computeIfPresent("none", (k, v) -> 1));
        assertEquals(7, map.merge("m", 2, (a, b) -> (Integer) a + (Integer) b));
        // A compute function that returns null removes the key, so replaceAll then turns only m's
        // 7 into 70.
        assertNull(map.compute("n", (k, v) -> null));
        assertFalse(map.containsKey("n"));
        map.replaceAll((k, v) -> (Integer) v * 10);
        StringBuilder seen = new StringBuilder();
        map.forEach((k, v) -> seen.append(k).append(v));
        assertEquals("m70", seen.toString());
    }

    @Test
    public void aTrackerRunsWhileItHasListenersAndDispatchesChangesOnTheExecutor() throws Exception {
        ArrayList<Runnable> tasks = new ArrayList<>();
        // The executor argument yields tasks::add, so dispatches queue in tasks until run by hand.
        // startTracking and stopTracking each add a null marker so that their calls can be
        // counted.
        ConstraintTracker tracker = new ConstraintTracker(RuntimeEnvironment.getApplication(), () -> tasks::add) {
            @Override
            public Object computeInitialState() {
                return "initial";
            }

            @Override
            public void startTracking() {
                tasks.add(null);
            }

            @Override
            public void stopTracking() {
                tasks.add(null);
            }
        };
        ArrayList<Object> first = new ArrayList<>();
        ArrayList<Object> second = new ArrayList<>();
        ConstraintListener one = first::add;
        ConstraintListener two = second::add;

        // The first listener receives the initial state at once and starts tracking, leaving one
        // null in tasks.
        tracker.addListener(one);
        assertEquals(Arrays.asList("initial"), first);
        assertEquals(1, tasks.size());
        // setState queues a dispatch at tasks[1]. A listener added after that receives the current
        // "changed" state immediately. Running the queued task gives it to one but nothing more to
        // two.
        tracker.setState("changed");
        tracker.addListener(two);
        assertEquals(Arrays.asList("changed"), second);
        tasks.get(1).run();
        assertEquals(Arrays.asList("initial", "changed"), first);
        assertEquals(Arrays.asList("changed"), second);

        // Setting an unchanged state queues nothing. Removing one listener leaves tracking on;
        // removing the last one stops it, adding the null at tasks[2].
        tracker.setState("changed");
        assertEquals(2, tasks.size());
        tracker.removeListener(one);
        assertEquals(2, tasks.size());
        tracker.removeListener(two);
        assertEquals(3, tasks.size());
        assertNull(tasks.get(2));
    }

    @Test
    public void aThemeOverlayWrapsTheContextOnlyWhenDeclared() {
        Context context = RuntimeEnvironment.getApplication();
        int overlay = com.google.android.material.R.attr.materialThemeOverlay;
        AttributeSet plain = Robolectric.buildAttributeSet().build();
        // Attributes with no overlay return the very same context.
        assertSame(context, ThemeOverlayWrapper.wrapWithThemeOverlay(context, plain, 0, 0));

        AttributeSet declared = Robolectric.buildAttributeSet()
                .addAttribute(overlay, "@style/ThemeOverlay.AppCompat.Dark")
                .addAttribute(android.R.attr.theme, "@style/ThemeOverlay.AppCompat.Light")
                .build();
        // The wrapper's theme is the declared materialThemeOverlay, yet isLightTheme reads true,
        // showing that the android:theme Light declaration is applied on top.
        Context wrapped = ThemeOverlayWrapper.wrapWithThemeOverlay(context, declared, 0, 0);
        assertEquals(androidx.appcompat.R.style.ThemeOverlay_AppCompat_Dark, ((ContextThemeWrapper) wrapped).getThemeResId());
        TypedArray light = wrapped.obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.isLightTheme});
        assertTrue(light.getBoolean(0, false));
        light.recycle();

        int styled = com.google.android.material.R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox;
        // With plain attributes, the overlay comes from the default style resource: the
        // outlined-box TextInputLayout style gives the outlined-box TextInputEditText overlay.
        Context fromStyle = ThemeOverlayWrapper.wrapWithThemeOverlay(context, plain, 0, styled);
        assertEquals(com.google.android.material.R.style.ThemeOverlay_MaterialComponents_TextInputEditText_OutlinedBox,
                ((ContextThemeWrapper) fromStyle).getThemeResId());
    }

    @Test
    public void resourcesAreFoundByNameAndTheLifecycleTagIsTheLibrarysOwn() {
        Context context = RuntimeEnvironment.getApplication();
        String owner = ResourceUtil.resolvePackageName(context);
        assertEquals(context.getPackageName(), owner);
        // A known name resolves to the same text as the compiled id, while an unknown name gives
        // null instead of throwing.
        assertEquals(context.getString(com.google.android.gms.common.R.string.common_google_play_services_unknown_issue),
                ResourceUtil.getStringByName("common_google_play_services_unknown_issue", context.getResources(), owner));
        assertNull(ResourceUtil.getStringByName("no_such_string", context.getResources(), owner));

        View view = new View(context);
        LifecycleOwner lifecycleOwner = () -> null;
        ViewTreeLifecycleOwner.set(view, lifecycleOwner);
        // Reading the tag back with ResourceIds.view_tree_lifecycle_owner proves it is the same id
        // that ViewTreeLifecycleOwner.set writes under.
        assertSame(lifecycleOwner, view.getTag(ResourceIds.view_tree_lifecycle_owner));
    }
}
