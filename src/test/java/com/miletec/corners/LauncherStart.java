package com.miletec.corners;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the app the way Android's launcher does and writes its window to
 * target/screens/main_menu.png. Run it with the command the README gives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {
    @Test
    public void start() throws Exception {
        writeWindow(MainMenuActivityTest.startMenu(), "main_menu");
    }

    /**
     * The window has to be laid out already, as setup() leaves it; NATIVE graphics mode makes the
     * draw produce real pixels.
     */
    static void writeWindow(final Activity activity, final String name) throws Exception {
        final View root = activity.getWindow().getDecorView();
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        final File dir = new File("target/screens");
        // An existing directory is fine; the file with this name is overwritten.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 does not matter.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
