// Stand-in for com.umeng.message.UmengNotifyClickActivity of the Umeng push SDK (the real one needs
// Umeng's long-lived connections and Android-only native libraries), written from the app's calls
// (com/quadera/shangjia/service/PushActivity).
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The activity a tapped push notification opens; the message's JSON is the intent's "body" extra
 * (see UmengMessageHandler.dealWithNotificationMessage). Each intent it gets goes to onMessage.
 */
public class UmengNotifyClickActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onMessage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onMessage(intent);
    }

    public void onMessage(Intent intent) {
    }
}
