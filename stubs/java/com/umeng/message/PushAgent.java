// Stand-in for the Umeng push SDK (com.umeng.message.PushAgent): a push service. register
// answers with this install's device token (made once, kept in the app's preferences);
// addAlias records the alias under its type and answers success; the message handler is kept so
// that a push can be delivered to it: PushAgent.deliver(UMessage) (a stand-in entry, not in the
// SDK, for a test or the start example) hands it to the handler on the main looper, as the
// service would.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.message.entity.UMessage;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public class PushAgent {
    private static final String PREFS = "umeng_push_standin";
    private static final String TOKEN_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static PushAgent instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> aliases = new LinkedHashMap<String, String>();
    private UmengMessageHandler messageHandler;
    private boolean debugMode;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void register(final IUmengRegisterCallback callback) {
        final String token = getRegistrationId();
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(token);
                }
            });
        }
    }

    /** This install's device token: 44 letters and digits, made on first use. */
    public synchronized String getRegistrationId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("device_token", null);
        if (token == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 44; i++) {
                sb.append(TOKEN_CHARS.charAt(random.nextInt(TOKEN_CHARS.length())));
            }
            token = sb.toString();
            prefs.edit().putString("device_token", token).apply();
        }
        return token;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void addAlias(final String alias, final String type, final UTrack.ICallBack callback) {
        final boolean ok = !TextUtils.isEmpty(alias) && !TextUtils.isEmpty(type);
        if (ok) {
            synchronized (aliases) {
                aliases.put(type, alias);
            }
        }
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMessage(ok, ok ? "alias " + alias + " of type " + type + " added"
                            : "alias and type can not be empty");
                }
            });
        }
    }

    // ---- stand-in entries (not in the SDK) ----

    /** The alias last added under the type, or null. */
    public static String getAlias(String type) {
        PushAgent agent = instance;
        if (agent == null) {
            return null;
        }
        synchronized (agent.aliases) {
            return agent.aliases.get(type);
        }
    }

    /**
     * Delivers a push to the kept message handler on the main looper; false when the app has set
     * no handler yet.
     */
    public static boolean deliver(final UMessage message) {
        final PushAgent agent = instance;
        if (agent == null || agent.messageHandler == null) {
            return false;
        }
        agent.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                agent.messageHandler.handleMessage(agent.context, message);
            }
        });
        return true;
    }
}
