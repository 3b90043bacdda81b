/*
 * Runs the app as the launcher would on a fresh install, resolving the launcher activity from the
 * manifest instead of naming a class. For each screen it prints the visible texts and saves a PNG.
 * The first screen must show the app name. After three seconds of looper time, any activity it
 * started is built and shown too and must contain the activate text. show lays out the step: idle,
 * collect texts depth-first with collect, then draw the decor view into a bitmap.
 */
package com.eldefen.app;

import static org.junit.Assert.assertTrue;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: the stand-in server up, the manifest's launcher activity run as a
 * fresh install, each screen's texts printed and saved as a PNG in target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "it-rIT-w360dp-h640dp")
public class StartProgramTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherShowsTheFirstScreen() throws Exception {
        // The URL is printed so a run's output shows which local port the app was pointed at.
        System.out.println("stand-in server: " + StandIn.server().url());
        // Limiting the launcher Intent to this package keeps other apps' launcher activities from
        // resolving.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // Making the Intent explicit matches what a launcher sends while keeping the MAIN action
        // and category.
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(launcher.activityInfo.name), main)
                .setup().get();
        List<String> first = show(screen);
        assertTrue(first.contains(screen.getString(R.string.app_name)));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // If the launcher screen starts nothing within three seconds, only that screen is checked.
        if (next != null) {
            Activity opened = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next)
                    .setup().get();
            assertTrue(show(opened).contains(opened.getString(R.string.infomap_attiva)));
        }
    }

    /** Prints the shown texts of the screen and saves its picture; returns the texts. */
    private static List<String> show(Activity activity) throws Exception {
        // Idling first runs pending posts and layout, so texts and sizes are current before
        // reading.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(decor, texts);
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name + " (" + activity.getTitle() + ")");
        for (String t : texts) System.out.println("   " + t);
        // Math.max keeps a decor that was never laid out from passing a zero size, which
        // createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // Under the class's NATIVE graphics mode, draw renders real pixels into the bitmap.
        decor.draw(new Canvas(bitmap));
        // Files are named by the activity's simple name, so each run overwrites the previous
        // picture. mkdirs creates target/screenshots when it is missing.
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("   screenshot: " + out.getAbsolutePath());
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Any view that is not VISIBLE is skipped along with its whole subtree, whether INVISIBLE
        // or GONE.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextViews too, so their labels and contents are collected.
        // Empty texts are dropped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, so the texts come out in the tree's depth-first
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
