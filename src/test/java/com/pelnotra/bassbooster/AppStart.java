/*
 * Runs as a JUnit test: it prepares the song data and a local server, creates each activity with
 * Robolectric and passes every screen to show. show lets queued work run, prints the visible text
 * and saves the pixels. NATIVE graphics mode makes root.draw produce a real picture, and the
 * qualifiers set the screen to 360 x 640 dp at xhdpi, which is 720 x 1280 px. The only assertion
 * is that the splash starts another activity.
 */
package com.pelnotra.bassbooster;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelnotra.bassbooster.activities.MainActivity;
import com.pelnotra.bassbooster.activities.SplashActivity;
import com.pelnotra.bassbooster.library.FrontPageFragment;
import com.pelnotra.bassbooster.testing.MediaStoreFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import fm.last.LastFmServer;

/**
 * The start command (README): the launcher activity under Robolectric, with the media store
 * stand-in filled from the songs file given as -Dsongs=FILE and the Last.fm stand-in answering
 * from -Dlastfm=FILE, driven through the first open to the main screen. Prints what each screen
 * shows and saves a picture of it in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        MediaStoreFixture.install(new File(System.getProperty("songs", "stubs/sample-songs.tsv")));
        LastFmServer lastFm = LastFmServer.start(new File(System.getProperty("lastfm", "stubs/sample-lastfm.tsv")));
        // The server's endpoint goes into the default preferences before any activity is built, so
        // it is in place before any screen could read it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("lastfm_endpoint", lastFm.getEndpoint()).commit();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show("splash", splash);
            // the first open: tick the privacy box, then Start; the user grants storage access
            ((CheckBox) splash.findViewById(R.id.cb_privacy)).setChecked(true);
            splash.findViewById(R.id.btn_start).performClick();
            // Robolectric does not follow the splash on its own. The intent the splash asked to
            // start is taken from its shadow and used to build MainActivity, so any extras the
            // splash set go along.
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertNotNull("the splash went nowhere", next);
            // Permissions are granted before MainActivity is built so that it sees them when it is
            // created.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            FrontPageFragment library = (FrontPageFragment) main.getSupportFragmentManager()
                    .findFragmentById(R.id.main_fragment);
            // Passing false skips the page animation, so each tab is already current when show()
            // runs.
            for (int tab = 0; tab < library.viewPager.getAdapter().getCount(); tab++) {
                library.viewPager.setCurrentItem(tab, false);
                show("main-" + library.viewPager.getAdapter().getPageTitle(tab), main);
            }
        } finally {
            // Stops the server even if an assertion or the app throws.
            lastFm.stop();
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        // Each round runs the main-looper work due within 50 ms of shadow time, then sleeps 50 ms
        // of real time, about a second in all. This gives results posted from other threads time
        // to arrive and be run.
        for (int i = 0; i < 20; i++) { // the pages load on background threads
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        print(root);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // One file per name, overwritten on every run; a tab titled X gives main-X.png.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }

    private static void print(View view) {
        // A view that fails this check skips its whole subtree. getGlobalVisibleRect is false when
        // no part of the view is on screen.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) { // hidden, or off the screen
            return;
        }
        // The instanceof check also takes Button, EditText and other TextView subclasses; empty
        // ones are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
