/*
 * Starts one app screen under Robolectric and reports what it shows, asserting nothing. It starts
 * the local login and VOD servers, builds the activity named by the screen property, and lets
 * background threads and the main looper run for three seconds. It then prints every visible,
 * non-empty text in the activity window and in each showing dialog, and paints both windows into
 * one PNG.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;


/**
 * The README's start command (not part of the test command): starts the stand-in servers on
 * 127.0.0.1, points the app at them, starts a screen as the launcher does, prints the texts on
 * screen and writes a PNG of the window to target/screen-NAME.png.
 * -Dscreen=home (default), vod or crvod.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "home");
        TestEnv.servers();
        // Any other value, including a misspelt one, falls back to the home screen activity.
        Class<? extends Activity> cls = "vod".equals(screen) ? com.models.vod.newvod.MainActivity.class
                : "crvod".equals(screen) ? com.models.crvod.newvod.MainActivity.class
                : com.renbevia.MainActivity.class;
        // setup() takes the activity through create, start, resume and visible, so layouts exist
        // before the texts are read.
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        // Three seconds lets server answers arrive and their posted UI work run; without it the
        // output would show the screen before anything loaded.
        TestEnv.pump(3000);
        System.out.println("== " + screen + " screen" + (activity.isFinishing() ? " (finished)" : ""));
        View root = activity.getWindow().getDecorView();
        print(root, "");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView(), "  ");
            }
        }
        // A window not yet laid out has width or height 0, which Bitmap.createBitmap rejects, so
        // each side is kept at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View d = dialog.getWindow().getDecorView();
                canvas.save();
                // Each dialog is drawn centred over the window: a 960 by 540 root and a 400 by 200
                // dialog give an offset of (280, 170). save and restore undo the shift before the
                // next dialog.
                canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
                d.draw(canvas);
                canvas.restore();
            }
        }
        String file = "target/screen-" + screen + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== window written to " + file);
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE hides its whole subtree, so none of its children are printed
        // either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                // Line breaks become " | " so each text stays on one printed line.
                System.out.println(indent + text.toString().replace("\n", " | "));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children keep the parent's indent, so only dialog texts are indented, by the
                // caller.
                print(group.getChildAt(i), indent);
            }
        }
    }
}
