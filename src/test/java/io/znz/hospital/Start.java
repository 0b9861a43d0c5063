/*
 * Boots the splash screen, lets its delayed main-thread work run, then opens the login screen from
 * the intent that `started` returns. It prints the texts of both screens, draws the login screen
 * to target/start.png and checks that it is the screen shown. NATIVE graphics mode makes the
 * drawing produce real pixels in the PNG.
 */
package io.znz.hospital;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import io.znz.hospital.act.LoginActivity;
import io.znz.hospital.act.WelcomActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the stand-in server, the app from its manifest, the launcher; after the
 * splash it prints the screen that shows with its texts and draws it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends JobTest {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        System.out.println("[start] " + splash.getClass().getSimpleName() + ": " + texts(splash.getWindow().getDecorView()));
        // Advances the paused main looper's clock by 2100 ms, so that messages posted with delays
        // up to that time run. A shorter idle could leave the next screen's intent unsent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = started(LoginActivity.class);
        Activity shown = Robolectric.buildActivity(LoginActivity.class, next).setup().visible().get();
        View root = shown.getWindow().getDecorView();
        System.out.println("[start] " + shown.getClass().getSimpleName() + ": " + texts(root));

        // 720×1280 px is the configured 360dp×640dp at xhdpi's density factor of 2. EXACTLY forces
        // that size whatever the content wants.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // Creates target/ when it is absent; without it, opening the stream would fail with
        // FileNotFoundException.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Bitmap.compress ignores the quality of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screen drawn to " + png.getAbsolutePath());
        assertEquals(LoginActivity.class, shown.getClass());
    }
}
