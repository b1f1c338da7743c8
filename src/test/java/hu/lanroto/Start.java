package hu.lanroto;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program: the local server first (the app's setting hu.lanroto.server points at it,
 * unless the setting is given), then LanroToActivity on its host, Robolectric, up to its home panel, in
 * Hungarian unless -Dlanguage=en stores English first, as the language chooser does;
 * with -Dtap=A1 it then taps the sample module A1 and downloads it. It writes what the screen shows
 * to target/screen.png and prints the texts on it. The test run skips it (its name does not end in
 * Test); the README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Throwable {
        String server = System.getProperty("hu.lanroto.server");
        System.out.println("Local server: " + ((server == null) ? AppTestSupport.startServer() : server));
        Activity activity = AppTestSupport.startApp(System.getProperty("language"));
        if ("A1".equals(System.getProperty("tap"))) {
            AppTestSupport.downloadModule();
        }

        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        StringBuilder texts = new StringBuilder();
        AppTestSupport.collectTexts(root, texts);

        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dv = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(153, 0, 0, 0)); // the window dim behind a dialog
            canvas.save();
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
            texts.append(" | dialog:");
            AppTestSupport.collectTexts(dv, texts);
        }

        File out = new File(System.getProperty("screen", "target/screen.png"));
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screen: " + out.getAbsolutePath() + " (" + screen.getWidth() + "x" + screen.getHeight() + ")");
        System.out.println("Texts on the screen:" + texts);
        assertTrue(out.length() > 0);
    }
}
