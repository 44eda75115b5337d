package com.zaldetix.xy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: runs the app on the Robolectric host with the stand-in backend.
 * {@code mvn -q test -Dtest=Start} launches WelcomeActivity, follows the activities it starts,
 * runs the main looper until the network answers, prints the texts that the screen shows, one a
 * line, and writes target/start.png. {@code -Dstart.activity=<class> -Dstart.extras=key=value,...}
 * opens another screen the same way (values that look like int go as int extras);
 * {@code -Dstart.qualifiers=w360dp-h640dp} sets the screen (Robolectric qualifiers) first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppHost.boot();
        String qualifiers = System.getProperty("start.qualifiers");
        if (qualifiers != null) RuntimeEnvironment.setQualifiers(qualifiers);
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(),
                System.getProperty("start.activity", "com.zaldetix.xy.base.ui.WelcomeActivity"));
        for (String kv : System.getProperty("start.extras", "").split(",")) {
            int eq = kv.indexOf('=');
            if (eq <= 0) continue;
            String k = kv.substring(0, eq), v = kv.substring(eq + 1);
            if (v.matches("-?\\d{1,9}")) intent.putExtra(k, Integer.parseInt(v)); else intent.putExtra(k, v);
        }
        Activity shown = AppHost.launch(intent);
        System.out.println("== " + shown.getClass().getName());
        for (String text : AppHost.texts(shown)) System.out.println(text);

        View root = shown.getWindow().getDecorView();
        if (qualifiers != null) {
            // texts() lays the screen out at 1080x1920 px; the qualifiers' screen is the display's
            android.util.DisplayMetrics dm = shown.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getPath());
    }
}
