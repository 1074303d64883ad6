/*
 * Builds ManageListActivity through Robolectric's full setup, then drains the main looper so
 * queued work runs. It prints the screen's texts using ManageListActivityTest.texts and draws the
 * window's root view into a PNG file under target.
 */
package ca.lannorel.mailinglist;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import ca.lannorel.mailinglist.manageList.ManageListActivity;
import ca.lannorel.mailinglist.manageList.ManageListActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README; not part of the test run): starts the app's launcher activity under
 * Robolectric, prints the texts on its screen and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        ManageListActivity activity = Robolectric.buildActivity(ManageListActivity.class).setup().get();
        // Idling the main looper runs posted work such as the fragment transaction committed in
        // onCreate, so the lists screen is in place before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen texts: " + ManageListActivityTest.texts(screen));

        // The bitmap takes the root view's laid-out size, and NATIVE graphics mode makes drawing
        // produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: " + file);
    }
}
