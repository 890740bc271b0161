// Stand-in for com.umeng.message.PushAgent of the Umeng push SDK (the real one needs Umeng's
// long-lived connections and Android-only native libraries), written from what the app needs:
// register for a device token, and messages handed to its message handler.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * register gives this install's device token (44 letters and digits, made once and kept in the
 * app's preferences) to the callback on a background thread. deliver is where the push service's
 * connection would hand a message in (here a test or a try by hand calls it): after registration,
 * the message JSON ({"msg_id","display_type":"custom"|"notification","body":{"title","text",
 * "custom","after_open","activity"},"extra":{…}}) goes to the message handler.
 */
public class PushAgent {
    private static final String PREFS = "umeng_push_stand_in";
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static PushAgent instance;

    private final Context context;
    private volatile String deviceToken;
    private volatile UmengMessageHandler messageHandler = new UmengMessageHandler();

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent(context);
        return instance;
    }

    public void register(final IUmengRegisterCallback callback) {
        // The token is made here on the device and onFailure is never called, whereas the real
        // agent gets its token from Umeng's servers and can fail.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("device_token", null);
        if (token == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder made = new StringBuilder();
            for (int i = 0; i < 44; i++) made.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
            token = made.toString();
            prefs.edit().putString("device_token", token).apply();
        }
        deviceToken = token;
        final String registered = token;
        new Thread(() -> callback.onSuccess(registered), "umeng-register").start();
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    /** Hands one message in, as the push service does; false when nothing registered yet or it isn't JSON. */
    public boolean deliver(String messageJson) {
        if (deviceToken == null) return false;
        UMessage message;
        try {
            message = new UMessage(new JSONObject(messageJson));
        } catch (JSONException e) {
            return false;
        }
        messageHandler.handleMessage(context, message);
        return true;
    }
}
