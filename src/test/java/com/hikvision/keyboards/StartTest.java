/*
 * Launches one activity as Android would and reports what it shows, as a quick look at a screen
 * rather than a behaviour check. The activity is the package's launcher one, or the one -Dactivity
 * names. Any -Dextras are added to its Intent. The test builds it through the full lifecycle,
 * walks the visible view tree for non-empty texts, prints them and writes the drawn decor view to
 * target/screen.png. It fails only when the screen shows no text.
 */
package com.hikvision.keyboards;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app as Android does (the manifest's application, then the launcher
 * activity, or -Dactivity=CLASS with -Dextras=key=int,key2=text), prints the texts the screen
 * shows and saves target/screen.png, at the keyboard's landscape screen size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land")
public class StartTest {

    @Test
    public void start() throws Exception {
        // Keeps an uncaught exception on a thread left by an earlier test from ending the test
        // JVM.
        AppFlow.keepTestJvm();
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.hikvision.keyboards");
        } else {
            intent = new Intent().setClassName("com.hikvision.keyboards", name);
        }
        // For example, -Dextras=intent_tag=5,user=abc adds the int 5 and the String "abc".
        // Splitting with limit 2 keeps any later '=' in the value. An unset property gives one
        // empty entry, which, like any entry without '=', is skipped.
        for (String kv : System.getProperty("extras", "").split(",")) {
            String[] p = kv.split("=", 2);
            if (p.length < 2) continue;
            if (p[1].matches("-?\\d+")) intent.putExtra(p[0], Integer.parseInt(p[1]));
            else intent.putExtra(p[0], p[1]);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("SCREEN " + cls.getSimpleName() + ": " + texts);
        // Both sizes are at least 1 because Bitmap.createBitmap rejects a zero width or height,
        // which a root that was never laid out would have.
        Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(texts.size() > 0);
    }

    private static void collect(View v, List<String> texts) {
        // A view that is not VISIBLE is skipped along with all its children, so texts holds only
        // what is on screen, in depth-first order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
