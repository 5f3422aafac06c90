/*
 * Takes the data URI of a VIEW intent, both at launch and from later intents, and pushes it to the
 * Unity object AppSetting through OnDeeplink. It also keeps the URI so the game can fetch it once
 * by polling.
 */
package com.fennotix.cellwarplugin;

import android.content.Intent;
import android.os.Bundle;

import com.fennotix.unity.UMainActivity;
import com.unity3d.player.UnityPlayer;

public class CellWarMainAct extends UMainActivity {
    private String _deepLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onDeeplink(this.getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onDeeplink(intent);
    }

    private void onDeeplink(Intent intent) {
        if((Intent.ACTION_VIEW).equals(intent.getAction())) {
            String data = intent.getDataString();
            if (data != null) {
                this._deepLink = data;
                UnityPlayer.UnitySendMessage("AppSetting", "OnDeeplink", data);
            }
        }
    }

    /**
     * Each link is read once: the stored link is returned and the field is reset to an empty
     * string. A second call returns "", and a call made before any link arrives returns null.
     */
    public String unityGetDeepLink(){
        String link = this._deepLink;
        this._deepLink = "";

        return link;
    }
}
