/*
 * Runs the app's start the way a launcher tap would under Robolectric. It first tries the
 * configured base URL and starts the in-process stub server through TestSupport.server() only if
 * that connection throws, then builds the manifest's launch activity. While it waits, it answers
 * each new dialog with its negative button and polls the splash activity for the next activity it
 * starts, which it then shows as well. show() builds an activity, runs the main looper once,
 * prints what the screen holds and writes a 480x800 PNG of its window under target/.
 */
package com.lanraren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.lanraren.common.Config;
import com.quareria.R;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start in its host (README): starts the manifest's launcher activity as a tap would,
 * goes on to the activity it opens, prints what each screen shows and saves a PNG of each under
 * target/. Uses the stub server on the baseUrl port, starting one in-process if none answers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Config.getBaseUrl(RuntimeEnvironment.getApplication())).openConnection();
            // Any HTTP status, even an error one, counts as a server answering; only an exception
            // such as a refused connection leads to starting the stub server.
            c.getResponseCode();
        } catch (Exception e) {
            // The stub server listens on the port parsed from the baseUrl string resource, so the
            // app's requests reach it.
            TestSupport.server();
        }
        // The launch intent comes from the package manager, so the test follows whatever activity
        // the manifest marks as launcher instead of naming one.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        final Activity splash = show(launch);
        // One-element arrays let the polling lambda hand values back, because locals captured by a
        // lambda must be effectively final.
        final Intent[] next = new Intent[1];
        // Remembers the dialog already clicked, so a dialog still reported as the latest one after
        // its click is not clicked again on the next poll.
        final Dialog[] answered = new Dialog[1];
        // Each poll runs after waitFor has idled the main looper. It dismisses any new dialog and
        // then asks whether the splash started another activity. The wait ends once one has, or
        // fails after 15 seconds.
        TestSupport.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != answered[0]) {
                answered[0] = dialog;
                // The dialog must have dialogTitle, dialogMessage and negativeButton views;
                // without them these lookups return null and the cast or the click throws.
                View negative = dialog.findViewById(R.id.negativeButton);
                print("dialog", ((TextView) dialog.findViewById(R.id.dialogTitle)).getText() + " / "
                        + ((TextView) dialog.findViewById(R.id.dialogMessage)).getText() + " -> " + ((TextView) negative).getText());
                negative.performClick();
            }
            next[0] = shadowOf(splash).getNextStartedActivity();
            return next[0] != null;
        });
        // Only the first activity the splash starts is shown; anything started after it is not
        // followed.
        show(next[0]);
    }

    private static Activity show(Intent intent) throws Exception {
        // The class is loaded by the name in the intent's component, so the intent must be
        // explicit; asSubclass throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // A condition that is already true makes waitFor idle the main looper once and return,
        // running the work posted during setup.
        TestSupport.waitFor(() -> true);
        String name = type.getSimpleName();
        // indexName and mainWebView exist only on some screens; elsewhere findViewById returns
        // null, so each print is guarded.
        TextView indexName = (TextView) activity.findViewById(R.id.indexName);
        print(name, "shown");
        if (indexName != null) {
            print(name, "index name: " + indexName.getText());
        }
        View page = activity.findViewById(R.id.mainWebView);
        if (page != null) {
            // The page view is cast to PullToRefreshWebView, and the last URL loaded into its
            // inner WebView is read from the Robolectric shadow.
            print(name, "page loaded: " + shadowOf(((com.lanraren.thirdparty.pulltorefresh.PullToRefreshWebView) page).getRefreshableView()).getLastLoadedUrl());
        }
        if (ShadowToast.getLatestToast() != null) {
            print(name, "toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The decor view is measured and laid out at exactly 480x800 so that its size matches the
        // bitmap; the NATIVE graphics mode on the class makes the drawing produce real pixels.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The file is named after the activity's simple class name, so each run overwrites the
        // same file; FileOutputStream throws if target/ does not exist.
        String file = "target/screen-" + name + ".png";
        FileOutputStream out = new FileOutputStream(file);
        // The quality value 100 has no effect for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        print(name, "screenshot " + file);
        return activity;
    }

    /**
     * For example, print("MainActivity", "shown") writes the line "[MainActivity] shown".
     */
    private static void print(String screen, String what) {
        System.out.println("[" + screen + "] " + what);
    }
}
