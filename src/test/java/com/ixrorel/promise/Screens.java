package com.ixrorel.promise;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * What a user meets on the window (720x1280, robolectric.properties): views that are shown with a size inside it,
 * taps that go through the window to whatever lies at a view's centre, and a picture of a screen.
 */
public final class Screens {

    private Screens() {
    }

    /** Each view is shown, has a size, and lies inside its window. */
    public static void assertOnScreen(View... views) {
        for (View view : views) {
            String name = name(view);
            assertTrue(name + " is not shown", view.isShown());
            assertTrue(name + " is " + view.getWidth() + "x" + view.getHeight() + " px", view.getWidth() > 0 && view.getHeight() > 0);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            Rect seen = new Rect();
            boolean visible = view.getGlobalVisibleRect(seen);
            View root = view.getRootView();
            assertTrue(name + " at " + at[0] + "," + at[1] + " is not seen in the " + root.getWidth() + "x" + root.getHeight()
                            + " window (seen: " + (visible ? seen : "nothing") + ")",
                    visible && seen.contains(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2));
        }
    }

    /** Runs the main looper's due work until the condition holds, for about 5 s at most; says whether it holds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** A finger's tap at the view's centre, through its window: what lies on top there takes it. */
    public static void tap(View view) {
        assertOnScreen(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View root = view.getRootView();
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(press);
        press.recycle();
        MotionEvent release = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(release);
        release.recycle();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the window that holds the view into target/screens/NAME.png (real pixels under @GraphicsMode NATIVE). */
    public static File draw(View view, String name) throws Exception {
        View root = view.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // two frames on the window's clock, the second well after the first: views that animate in (a list's rows)
        // are drawn where they come to rest
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        for (long later : new long[]{0, 10_000}) {
            if (attachInfo != null) {
                ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis() + later);
            }
            bitmap.eraseColor(0);
            root.draw(new Canvas(bitmap));
        }
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String name(View view) {
        try {
            return view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return view.toString();
        }
    }
}
