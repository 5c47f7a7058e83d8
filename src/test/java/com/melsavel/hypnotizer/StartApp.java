package com.melsavel.hypnotizer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.eltenix.core.data.consts.NetworkConsts;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.AdsServer;
import standin.AnalyticsServer;

/** The start command: runs the app in its host and writes a picture of the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    /** The servers the app reaches are the stand-ins, on this machine. */
    @BeforeClass
    public static void startServers() throws Exception {
        // the app's keys, res/values/strings.xml
        AnalyticsServer analytics = new AnalyticsServer("hypnotizer-app-key", "hypnotizer-secret-key");
        analytics.start();
        System.setProperty(NetworkConsts.MAIN_SERVER_PROPERTY, analytics.url());
        System.out.println("Stand-ins: " + analytics.url() + " and " + AdsServer.shared().url);
    }

    @Test
    public void start() throws Exception {
        HomeActivity home = launchHome();
        idle(1000);
        View screen = home.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen: target/home.png");
    }
}
