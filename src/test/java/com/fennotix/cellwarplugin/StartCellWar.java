/*
 * Runs the deep-link launch once under Robolectric and prints what follows instead of asserting
 * it. The link's VIEW intent is resolved to an activity of the manifest, which is set up with link
 * and then handed link2 through newIntent. After that it prints the log, two unityGetDeepLink
 * reads, any activity started next and the texts of a dialog still showing.
 */
package com.fennotix.cellwarplugin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game on the Android host: mvn -B test -Dtest=StartCellWar -Dlink=... [-Dlink2=...].
 * Android has made the manifest's application, TNApp; the activity that the manifest gives the VIEW
 * intent of the link starts, gets link2 through onNewIntent, and Unity's part reads the link twice.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCellWar {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("link", "cellwar://room/7")))
                .setPackage(app.getPackageName());
        // resolveActivity gives null when no activity of the package takes this link, and the
        // chained activityInfo then throws NullPointerException.
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        System.out.println("application: " + app.getClass().getName() + ", " + intent.getData() + " opens " + info.name);
        ActivityController<? extends Activity> game = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("link2", "cellwar://room/8"))));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("Unity") || item.tag.equals("UMainActivity")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        // The cast throws ClassCastException if the link resolved to an activity that is not a
        // CellWarMainAct.
        CellWarMainAct main = (CellWarMainAct) game.get();
        System.out.println("unityGetDeepLink(): \"" + main.unityGetDeepLink() + "\"");
        System.out.println("unityGetDeepLink(): \"" + main.unityGetDeepLink() + "\"");
        // Pops the oldest activity start not read yet; null when the game started none.
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        if (started != null) {
            System.out.println("waiting on: " + started.getComponent().getClassName());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("open dialog:" + texts(dialog.getWindow().getDecorView()));
        }
    }

    /**
     * Collects the text of every shown TextView under view, depth first, each as " [text]". A
     * decor view holding a title "A" and then a message "B" gives " [A] [B]". The instanceof test
     * in the loop condition ends the loop at once for a view that is not a group.
     */
    private static String texts(View view) {
        String texts = view instanceof TextView && view.isShown() ? " [" + ((TextView) view).getText() + "]" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }
}
