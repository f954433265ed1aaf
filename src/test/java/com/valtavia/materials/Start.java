package com.valtavia.materials;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start command (README): starts the app against the stand-in server and writes a screenshot of the screen shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class Start {
    @Test
    public void start() throws Exception {
        Activity home = AppHost.startToHome();
        RecyclerView products = home.findViewById(R.id.rvRecommend);
        // The result of runUntil is ignored, so when the time limit passes the screenshot is still
        // taken, possibly before any rows or images appear.
        AppHost.runUntil(() -> products.getAdapter().getItemCount() > 0);
        AppHost.runUntil(() -> imagesShown(home.getWindow().getDecorView()));
        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory and is made absolute so the printed path
        // is exact.
        File file = new File("target/start-screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
        AppHost.SERVER.stop();
    }

    /** Whether every image view on screen has its image. */
    static boolean imagesShown(View view) {
        // An image view counts as missing only when it is shown and has no drawable.
        if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() == null) return false;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!imagesShown(((ViewGroup) view).getChildAt(i))) return false;
            }
        }
        return true;
    }
}
