/*
 * Robolectric tests of how CellWarMainAct hands deep links to Unity: they collect, in order, the
 * messages logged under the tag Unity and check what unityGetDeepLink returns after a launch
 * intent and a new intent.
 */
package com.fennotix.cellwarplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CellWarMainActTest {
    /**
     * Returns the message text of every log entry under the tag Unity, in the order it was logged.
     */
    static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    @Test
    public void deepLinksReachUnityAndAreReadOnce() {
        // setup drives the activity through create, start and resume, with the first link as its
        // launch intent.
        ActivityController<CellWarMainAct> game = Robolectric.buildActivity(CellWarMainAct.class, view("cellwar://room/7")).setup();
        game.newIntent(view("cellwar://room/8"));
        // no tiny_obb.ini ships: nothing to check, so the OBB check succeeds at once
        assertEquals(Arrays.asList("AppSetting.OnObbCheck(10601)", "AppSetting.OnDeeplink(cellwar://room/7)",
                "AppSetting.OnDeeplink(cellwar://room/8)"), unity());
        // The getter returns the latest link once; the next call returns an empty string.
        assertEquals("cellwar://room/8", game.get().unityGetDeepLink());
        assertEquals("", game.get().unityGetDeepLink());
    }

    @Test
    public void intentsWithoutViewOrDataSendNoLink() {
        ActivityController<CellWarMainAct> game = Robolectric.buildActivity(CellWarMainAct.class,
                new Intent(Intent.ACTION_MAIN, Uri.parse("cellwar://room/7"))).setup();
        game.newIntent(new Intent(Intent.ACTION_VIEW));
        // Only the OBB check message, sent during create, reaches Unity.
        assertEquals(Arrays.asList("AppSetting.OnObbCheck(10601)"), unity());
        // Null rather than an empty string because no link was ever stored: a MAIN action with
        // data and a VIEW action without data are both ignored.
        assertNull(game.get().unityGetDeepLink());
    }
}
