/*
 * Finds the package's launcher activity through the package manager, builds it with Robolectric,
 * drains the main looper, then walks the decor view tree printing visible texts and a collapsing
 * toolbar's title, and renders the decor into a PNG. Throws AssertionError when the manifest
 * declares no launcher activity.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.List;

/**
 * "Starts" the module's app: resolves the MAIN/LAUNCHER activity of its manifest, runs it through
 * create/start/resume/visible under Robolectric and prints what the screen shows (+ target/launch.png).
 * Run: mvn -q -pl app test -Dtest=LaunchTest (or -pl legacy, -pl evlaria)
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launch() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest of " + pkg);
        // When several activities match, the first one returned is used.
        String name = found.get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // setup runs create, start, postCreate, resume and visible in order, so the window is laid
        // out afterwards.
        Activity a = Robolectric.buildActivity(cls, main.setClassName(pkg, name)).setup().get();
        // Fifty rounds of a 10 ms sleep followed by idling the main looper, about half a second,
        // let work posted back from background threads run before the screen is read.
        for (int i = 0; i < 50; i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); }

        StringBuilder out = new StringBuilder("=== " + pkg + " / " + name + " — title: " + a.getTitle() + "\n");
        dump(a.getWindow().getDecorView(), out);
        View decor = a.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so this relies on the decor having been
        // laid out by setup.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        // A relative path, resolved against the working directory; the target folder must already
        // exist.
        try (FileOutputStream fos = new FileOutputStream("target/launch.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        out.append("(screenshot: target/launch.png, ").append(decor.getWidth()).append('x').append(decor.getHeight()).append(")\n");
        System.out.print(out);
    }

    private static void dump(View v, StringBuilder out) {
        // Returning here also skips the subtree, so children of a hidden or off-screen view are
        // never printed.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new android.graphics.Rect())) return; // hidden or off screen
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.append("  ").append(v.getClass().getSimpleName()).append(": ").append(t).append('\n');
        } else if (v.getClass().getName().endsWith("CollapsingToolbarLayout")) {
            try {
                Object t = v.getClass().getMethod("getTitle").invoke(v);
                if (t != null) out.append("  CollapsingToolbarLayout: ").append(t).append('\n');
            } catch (ReflectiveOperationException ignored) { }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Depth-first, children in index order, so lines print in view tree order.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), out);
        }
    }
}
