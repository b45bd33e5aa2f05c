/*
 * Drives the demo activity's buttons in order and prints what it shows instead of asserting. Each
 * wait pumps the main looper until the latest toast starts with a callback name, then prints the
 * toasts shown since the last print. A counter keeps that print from repeating earlier toasts.
 */
package com.daltevel.test;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmevio.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the voice demo (com.daltevel.test.MainActivity) under Robolectric with the stand-in
 * servers: prints the screen's texts, records "hello" for two seconds (upload follows), plays it,
 * downloads it again, prints each toast, and writes the screen to voice-demo.png in the build dir.
 * Run: mvn -B -q -Dtest=VoiceDemoRun -DfailIfNoTests=false -Dsurefire.failIfNoSpecifiedTests=false test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceDemoRun {
    MainActivity activity;
    /**
     * Index of the next toast in the application's shown list that has not been printed yet;
     * starts at 0.
     */
    int toasts;

    @Test
    public void run() throws Exception {
        VoiceMachine.start();
        // visible() attaches the window, so the decor view has a size for the screenshot at the
        // end.
        activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen:");
        print(screen);
        toasts();
        ((TextView) activity.findViewById(R.id.T_recoredFileName)).setText("hello");
        activity.findViewById(R.id.B_startRecord).performClick();
        // VoiceMachine's recorder source sleeps in step with the samples it returns, so this
        // real-time wait is what lets about two seconds of audio be read before stop.
        Thread.sleep(2000);
        activity.findViewById(R.id.B_stopRecord).performClick();
        // Stopping the recording starts the upload, so the upload's success toast is what shows
        // the recording is complete.
        waitFor("onAudioFileUploadSuccess");
        activity.findViewById(R.id.B_playRecord).performClick();
        waitFor("onAudioPlaySuccess");
        ((TextView) activity.findViewById(R.id.T_downloadFileName)).setText("again");
        activity.findViewById(R.id.B_downloadFile).performClick();
        waitFor("onAudioFileDownloadSuccess");
        activity.findViewById(R.id.B_currentVolume).performClick();
        toasts();

        // The bitmap takes the decor view's laid-out width and height; drawing into it captures
        // the whole screen.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Falls back to "target" when the build.dir property is not set.
        String png = System.getProperty("build.dir", "target") + "/voice-demo.png";
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    void print(View view) {
        // Only visible text views are printed; an empty one also prints its hint in brackets, for
        // example "EditText: [name]".
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getText().length() == 0 && text.getHint() != null ? "[" + text.getHint() + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            // Walks the view tree depth-first, so lines come out in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    void toasts() {
        List<android.widget.Toast> shown = shadowOf(activity.getApplication()).getShownToasts();
        // Moves the counter past each printed toast, so a later call prints only newer ones.
        for (; toasts < shown.size(); toasts++) {
            System.out.println("Toast: " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
        }
    }

    void waitFor(String prefix) throws InterruptedException {
        // Up to 600 rounds, each advancing 50 ms of looper time and sleeping 50 ms; if the toast
        // never shows, it ends without failing after about 30 s and the run goes on.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
            String last = ShadowToast.getTextOfLatestToast();
            if (last != null && last.startsWith(prefix)) break;
        }
        toasts();
    }
}
