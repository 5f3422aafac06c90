/*
 * The Unity activity starts the OBB check once it is created and forwards the activity's result,
 * resume and stop events to the checker it got back. The result goes to Unity as a message whose
 * only argument is the event number as decimal text.
 */
package com.fennotix.unity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fennotix.sdk.api.TNConstants;
import com.fennotix.sdk.obbloader.TObbChecker;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's Unity activity: checks the OBB expansion files at start and tells Unity the result
 * as AppSetting.OnObbCheck(SDK_OBB_CHECK_SUCC or SDK_OBB_CHECK_FAIL).
 */
public class UMainActivity extends UnityPlayerActivity {
    private static final String TAG = "UMainActivity";
    private TObbChecker obbChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        obbChecker = TObbChecker.startObbCheck(this, new TObbChecker.Callback() {
            @Override
            public void onLoadSuccess() {
                // UnitySendMessage takes a game object name, a method name and one string, so the
                // event number is sent as its decimal text.
                UnityPlayer.UnitySendMessage("AppSetting", "OnObbCheck", String.valueOf(TNConstants.Event.SDK_OBB_CHECK_SUCC));
            }

            @Override
            public void onLoadFail(String error) {
                // Only the log keeps the error text; Unity receives just the failure event.
                Log.e(TAG, "obb check failed: " + error);
                UnityPlayer.UnitySendMessage("AppSetting", "OnObbCheck", String.valueOf(TNConstants.Event.SDK_OBB_CHECK_FAIL));
            }
        });
    }

    // The check may call back before startObbCheck returns, so obbChecker can still be null.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (obbChecker != null) {
            obbChecker.handleActOnResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (obbChecker != null) {
            obbChecker.handleActOnResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (obbChecker != null) {
            obbChecker.handleActOnStop();
        }
    }
}
