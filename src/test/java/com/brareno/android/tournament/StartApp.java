/*
 * Runs the whole app start through startApp, then fixes the window at 480 by 800 pixels and
 * reports what it shows. Each visible text is printed to standard output, and the drawn screen is
 * saved as a PNG under target. NATIVE graphics mode makes Robolectric draw real pixels into the
 * bitmap. The only check is that at least one text is visible.
 */
package com.brareno.android.tournament;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brareno.android.tournament.ui.MainMenuActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The start: runs the app as its users do, against the backend stand-in, until the main menu shows;
 * then prints the texts on the screen and writes a screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainMenuActivity activity = startApp();
        View screen = activity.getWindow().getDecorView();
        // The exact specs give the view tree the same size as the bitmap below, so both
        // visibleTexts and draw work on a laid-out screen.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);

        List<String> texts = visibleTexts(screen);
        System.out.println("Texts on the screen:");
        for (String text : texts) {
            System.out.println("  " + text);
        }

        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screenshot-main-menu.png").getAbsoluteFile();
        OutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png);
        assertTrue(texts.size() > 0);
    }
}
