/*
 * Launches the app's launcher activity under Robolectric with native graphics, with the stub
 * server running. It then draws the window into a bitmap and writes it to target/start.png.
 */
package com.renritix.monster;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.StubServer;

/** The start (README): the app under Robolectric, stubs/server behind it, the first screen saved as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        // The launcher entry comes from the package manager, so the test does not name any
        // activity class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is loaded by name. setup().visible() runs the activity through resume and
        // attaches its window, so the decor view has a size.
        Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().visible().get();
        View decor = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this needs the laid-out decor from
        // visible().
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored; try-with-resources closes
            // the stream.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The app's first screen (" + launch.getComponent().getShortClassName() + ") is saved in " + png.getAbsolutePath());
    }
}
