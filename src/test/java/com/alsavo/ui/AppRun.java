/*
 * A JUnit test used as a launcher: it starts a ContentServer on its DATA and sets the app config's
 * clientApiV3 to it, then builds either the photo gallery or DDWindowActivity from system
 * properties. After 5 s of looper and real time it lists the visible non-empty texts and the
 * latest toast, lays the decor view out at DDScreenUtils.WIDTH by HEIGHT, draws it into an ARGB
 * bitmap and saves that as a PNG.
 */
package com.alsavo.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alsavo.app.detail.v2.DDPhotoActivity2;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.ui.activity.DDWindowActivity;
import com.alsavo.ui.utils.DDScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import stubs.server.ContentServer;

/**
 * The start: runs the app in Robolectric against the content server stand-in, prints the texts
 * on the screen and writes target/screen.png.
 * mvn test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false
 *   [-Duri=alsavo://content/c1] [-Dphotos=red.png,blue.png [-Dposition=1]]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        ContentServer server = new ContentServer(ContentServer.DATA);
        System.out.println("content server: " + server.baseUrl());
        DDConfig.appConfig.api.clientApiV3 = server.baseUrl();
        Activity activity;
        String photos = System.getProperty("photos");
        if (photos != null) {
            String[] urls = photos.split(",");
            for (int i = 0; i < urls.length; i++) {
                urls[i] = urls[i].contains(":/") ? urls[i] : server.baseUrl() + urls[i];
            }
            // Integer.getInteger gives 0 when the position property is unset or not a number.
            Intent intent = new Intent().putExtra("data_url", urls)
                    .putExtra("data_position", Integer.getInteger("position", 0));
            activity = Robolectric.buildActivity(DDPhotoActivity2.class, intent).setup().get();
        } else {
            // Without the uri property the extra is null.
            Intent intent = new Intent().putExtra("uri", System.getProperty("uri"));
            activity = Robolectric.buildActivity(DDWindowActivity.class, intent).setup().get();
        }
        TestSupport.idle(5000);
        View screen = activity.getWindow().getDecorView();
        System.out.println("screen texts: " + TestSupport.texts(screen));
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Measured and laid out again at exactly the bitmap's size so the drawing fills it pixel
        // for pixel.
        screen.measure(View.MeasureSpec.makeMeasureSpec(DDScreenUtils.WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(DDScreenUtils.HEIGHT, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, DDScreenUtils.WIDTH, DDScreenUtils.HEIGHT);
        Bitmap bitmap = Bitmap.createBitmap(DDScreenUtils.WIDTH, DDScreenUtils.HEIGHT, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory; the target folder must already exist there.
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: target/screen.png");
        server.stop();
    }
}
