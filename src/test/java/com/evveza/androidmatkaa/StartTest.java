/*
 * Checks that starting from the splash ends on a LockScreen whose login form is visible. It then
 * prints every visible, non-empty text on that screen by walking the decor view depth-first, and
 * draws the same view into a PNG under target, sized from the view's current width and height.
 */
package com.evveza.androidmatkaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, as Android does it: the launcher activity, splash, leads a signed-out user to the
 * sign-in screen. Run alone (mvn test -Dtest=StartTest) it prints that screen's text and saves a
 * screenshot to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void launcherLeadsToSignIn() throws Exception {
        LockScreen lock = fromSplash();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.login_form).getVisibility());
        StringBuilder text = new StringBuilder();
        collect(lock.getWindow().getDecorView(), text);
        System.out.println("First screen:" + text);

        View root = lock.getWindow().getDecorView();
        // Bitmap.createBitmap throws if either size is zero, so the decor view must already be
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream fails if
        // target does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }

    private static void collect(View view, StringBuilder text) {
        // Returning before the recursion skips a hidden view's whole subtree, not just the view
        // itself.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses such as Button and EditText count as TextView, so their text is printed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
