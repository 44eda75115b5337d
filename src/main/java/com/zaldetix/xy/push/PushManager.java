package com.zaldetix.xy.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.zaldetix.xy.R;
import com.zaldetix.xy.article.ui.ArticleDetailActivity;
import com.zaldetix.xy.base.ChatStateManager;
import com.zaldetix.xy.base.ConfigStore;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.ui.PushActivity;
import com.zaldetix.xy.eshop.ui.LogisticsActivity;
import com.zaldetix.xy.eshop.ui.MineShopActivity;
import com.zaldetix.xy.eshop.ui.ShopRefuseActivity;
import com.zaldetix.xy.msg.ui.MsgListActivity;
import com.zaldetix.xy.push.model.PushMsgModel;
import com.zaldetix.xy.push.model.PushNotifyIds;
import com.zaldetix.xy.question.ui.QuestionDetailListActivity;
import com.zaldetix.xy.question.ui.QuestionPoolDetailActivity;
import com.zaldetix.xy.question.ui.SpQuestionChatActivity;
import com.zaldetix.xy.question.ui.SpQuestionDetailActivity;
import com.zaldetix.xy.shop.ui.ShopDetailEditActivity;
import com.zaldetix.xy.store.agricultural.ui.AgriculturalDetailActivity;
import com.zaldetix.xy.store.agricultural.ui.AgriculturalMainActivity;
import com.zaldetix.xy.store.agricultural.ui.EditProductActivity;
import com.zaldetix.xy.store.expert.ui.MoneyDetailActivity;
import com.zaldetix.xy.store.expert.ui.ProductDetailActivity;
import com.zaldetix.xy.store.expert.ui.StoreMainActivity;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.ui.ChatActivity;
import com.zaldetix.xy.utils.AppIdProvider;
import com.zaldetix.xy.web.NongysWebViewActivity;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.Calendar;
import java.util.Map;

public class PushManager {

    private static PushManager instance;
    private int boundUid = 0;
    private boolean aliasSuccess;

    private PushManager() {

    }

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    private int parseIntSafely(Map<String, String> map, String key) {
        int res = 0;
        try {
            res = Integer.parseInt(map.get(key));
        } catch (Throwable e) {
        }
        return res;
    }

    private long parseLongSafely(Map<String, String> map, String key) {
        long res = 0;
        try {
            res = Long.parseLong(map.get(key));
        } catch (Throwable e) {
        }
        return res;
    }

    public void init(Application app) {

        PushAgent mPushAgent = PushAgent.getInstance(app);
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });

        mPushAgent.setDebugMode(false);

        mPushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void handleMessage(Context context, UMessage msg) {
                try {
                    PushManager.getInstance().handleUMessage(context, msg);
                } catch (Exception e) {
                }
            }
        });
    }
    
    public void registerAliases() {
        registerNaidAlias();
        registerUidAlias();
    }

    private void registerNaidAlias() {
        if (!aliasSuccess) {
            PushAgent.getInstance(PDApplication.getInstance()).addAlias(
                    "" + AppIdProvider.getAppId(), "naid", new UTrack.ICallBack() {

                        @Override
                        public void onMessage(boolean isSuccess, String message) {
                            aliasSuccess = isSuccess;
                        }
                    });
        }
    }

    private void registerUidAlias() {
        final int uid = UserManager.getInstance().getUserModel().userId;
        if (UserManager.getInstance().hasShop() && boundUid != uid) {
            PushAgent.getInstance(PDApplication.getInstance()).addAlias("" + uid, "nuid",
                    new UTrack.ICallBack() {

                        @Override
                        public void onMessage(boolean isSuccess, String message) {
                            if (isSuccess) {
                                boundUid = uid;
                            }
                        }
                    });
        }


    }

    private void handleUMessage(Context context, UMessage msg) {
        try {
            PushNotifyIds ids = new PushNotifyIds();
            Map<String, String> map = msg.extra;
            ids.msgType = Integer.parseInt(map.get("mt"));
            ids.title = msg.title;
            ids.text = msg.text;

            ids.openType = parseIntSafely(map, "opentype");
            ids.h5Url = map.get("h5url");

            ids.spChat.qid = parseIntSafely(map, "pqid");
            ids.spChat.type = parseIntSafely(map, "chatstate");
            ids.spChat.action = parseIntSafely(map, "allupdate");
            ids.spChat.sendTime = parseIntSafely(map, "sendtime");
            ids.spChat.msgId = parseIntSafely(map, "nysmsgid");

            ids.qid = parseIntSafely(map, "qid");
            ids.gid = parseIntSafely(map, "gid");
            ids.state = parseIntSafely(map, "state");
            ids.oid = parseIntSafely(map, "oid");
            ids.ruid = parseIntSafely(map, "ruid");
            ids.articleId = parseIntSafely(map, "articleId");
            ids.articleType = parseIntSafely(map, "articleType");
            ids.fromUid = parseIntSafely(map, "fromuid");
            ids.tdRole = parseIntSafely(map, "tdrole");
            ids.curUid = parseIntSafely(map, "curuid");

            // type 99 carries unread counters instead of a notification
            if (ids.msgType == 99) {
                handleCountPush(context, map);
            } else {
                showNotification(context, ids);
                handleSpChatState(context, ids);
                handleUserChatState(context, ids);
            }

        } catch (Exception e) {
        }
    }

    private boolean isDaytime() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        if (hour > 8 && hour < 20)
            return true;
        return false;
    }



    private void handleSpChatState(final Context context, final PushNotifyIds ids) {
        if (ids.msgType == 16) {
            if (ids.spChat.type != 17) {
                ChatStateManager.getInstance().addQid2(ids.spChat.qid,
                        PDApplication.getInstance().getExecutorHolder().getHandler(),
                        new ChatStateManager.MsgStateListener() {

                            @Override
                            public void onMsgState(int qid, boolean succeed) {
                                Intent intent = new Intent();
                                intent.putExtra("BUNDLE_SP_CHATPUSH", ids.spChat);
                                intent.setAction("PUSH_SPCHAT_ACTION");
                                context.sendBroadcast(intent);
                            }
                        });
            } else {
                ChatStateManager.getInstance().clearQid(ids.spChat.qid,
                        PDApplication.getInstance().getExecutorHolder().getHandler(),
                        new ChatStateManager.QidRemoveListener() {

                            @Override
                            public void onQidRemoved(int qid) {
                                Intent intent = new Intent();
                                intent.putExtra("BUNDLE_SP_CHATPUSH", ids.spChat);
                                intent.setAction("PUSH_SPCHAT_ACTION");
                                context.sendBroadcast(intent);
                            }
                        });
            }
        }
    }

    private void handleUserChatState(final Context context, final PushNotifyIds ids) {
        if (ids.msgType == 20) {
            ChatStateManager.getInstance().addQid2(ids.fromUid,
                    PDApplication.getInstance().getExecutorHolder().getHandler(),
                    new ChatStateManager.MsgStateListener() {

                        @Override
                        public void onMsgState(int qid, boolean succeed) {
                            Intent intent = new Intent();
                            intent.putExtra("BUNDLE_USER_CHAT_PUSH", ids.fromUid);
                            intent.setAction("PUSH_USER_CHAT_MSG_ACTION");
                            context.sendBroadcast(intent);
                        }
                    });
        }
    }

    private void handleCountPush(final Context context, Map<String, String> map) {
        parseIntSafely(map, "m");
        final long msgTime = parseLongSafely(map, "m_t") * 1000;
        final int quanCount = parseIntSafely(map, "quanm");
        final int replyCount = parseIntSafely(map, "reply_c");
        final int trendsCount = parseIntSafely(map, "trends_c");
        final int noticeCount = parseIntSafely(map, "notice_c");
        final String quanAv = map.get("quanic");
        final long quanTime = parseLongSafely(map, "quanm_t") * 1000;

        ConfigStore.refreshAsync("KEY_PUSH_MSG", new PushMsgModel(),
                PDApplication.getInstance().getExecutorHolder().getHandler(),
                new ConfigStore.ResultCallback<PushMsgModel>() {

                    boolean countChanged = false;
                    boolean quanChanged = false;

                    protected void updateCounts(PushMsgModel model) {
                        super.onLoaded(model);
                        if (msgTime > model.msgTime) {
                            model.replyCount = replyCount;
                            model.trendsCount = trendsCount;
                            model.noticeCount = noticeCount;
                            model.msgTime = msgTime;
                            countChanged = true;
                        }
                        if (quanTime > model.quanTime) {
                            quanChanged = true;
                            model.quanAv = quanAv;
                            model.quanCount = quanCount;
                            model.quanTime = quanTime;
                        }
                    }

                    @Override
                    public void onCompleted(PushMsgModel m) {
                        notifyChanged(m);
                    }

                    public void notifyChanged(PushMsgModel m) {
                        if (countChanged) {
                            Intent intent = new Intent();
                            intent.setAction("PUSH_MSGCOUNT_REFRSH_UI_ACTION");
                            context.sendBroadcast(intent);
                        }
                        if (quanChanged) {
                            Intent intent = new Intent();
                            intent.setAction("PUSH_QUANCOUNT_REFRSH_UI_ACTION");
                            context.sendBroadcast(intent);
                        }
                    }

                    @Override
                    protected void onLoaded(PushMsgModel model) {
                        updateCounts(model);
                    }

                });
    }

    private void showNotification(Context context, PushNotifyIds ids) {
        if (isNotifiable(ids)) {
            int notifyType = ids.getNotifyId();
            PendingIntent intent = getPendingIntent(context, ids, notifyType);
            if (intent != null) {

                NotificationManager nm = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder builder = new Notification.Builder(context);

                builder.setContentTitle(ids.title).setContentText(ids.text)
                        .setSmallIcon(R.drawable.icon_notification).setWhen(System.currentTimeMillis())
                        .setAutoCancel(true).setContentIntent(intent);

                if (ConfigStore.load("PUSH_OPEN", Boolean.valueOf(true)).booleanValue() && isDaytime()) {
                    builder.setDefaults(Notification.DEFAULT_ALL);
                } else {
                    Uri uri = Uri.parse("android.resource://" + context.getPackageName()
                            + "/" + R.raw.ns_push);
                    builder.setSound(uri);
                }
                if (Build.VERSION.SDK_INT >= 16) {
                    Notification n = builder
                            .setLargeIcon(
                                    BitmapFactory.decodeResource(context.getResources(),
                                            R.drawable.icon_notification)).build();
                    nm.notify(notifyType, n);
                } else {
                    nm.notify(notifyType, builder.getNotification());
                }
            }
        }
    }

    private boolean isNotifiable(PushNotifyIds ids) {

        return ids.msgType == 13 || ids.msgType == 12 || ids.msgType == 2
                || ids.msgType == 3 || ids.msgType == 11 || ids.msgType == 14
                || ids.msgType == 15 || ids.msgType == 16 || ids.msgType == 17
                || ids.msgType == 18 || ids.msgType == 19 || ids.msgType == 5
                || ids.msgType == 20 || ids.msgType == 21 || ids.msgType == 23
                || ids.msgType == 24 || ids.msgType == 25 || ids.msgType == 26;
    }




    public PendingIntent getPendingIntent(Context context, PushNotifyIds ids, int notifyType) {
        PendingIntent pendingIntent = null;
        Log.w("PushManager", "getPendingIntent:1");
        if (ids == null) {
            Log.w("PushManager", "getPendingIntent:2");
        } else {
            Log.w("PushManager", "getPendingIntent:3");
            Log.w("PushManager", "getPendingIntent:" + ids.getNotifyType());
            Intent destIntent = null;
            switch (ids.getNotifyType()) {
                case 1:
                    destIntent = new Intent(context, QuestionDetailListActivity.class);
                    destIntent.putExtra("BUNDLE_QID", ids.qid);
                    destIntent.putExtra("BUNDLE_FEEDBACK", true);
                    break;
                case 2:
                    destIntent = new Intent(context, MsgListActivity.class);
                    break;
                case 3: {
                    destIntent = new Intent(context, ArticleDetailActivity.class);
                    destIntent.putExtra("id", ids.articleId);
                    destIntent.putExtra("fr", "push");
                    break;
                }
                case 4:
                    destIntent = new Intent(context, ShopDetailEditActivity.class);
                    break;
                case 5: {
                    destIntent = new Intent(context, AgriculturalDetailActivity.class);
                    destIntent.putExtra("id", ids.oid);
                    break;
                }
                case 6: {
                    if (ids.openType == 1) {
                        destIntent = new Intent(context, NongysWebViewActivity.class);
                        destIntent.putExtra("BUNDLE_COMMON_WEBVIEW_URL", ids.h5Url);
                        break;
                    }
                    destIntent = new Intent();
                    destIntent.setAction("android.intent.action.VIEW");
                    Uri uri = Uri.parse(ids.h5Url);
                    destIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    destIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    destIntent.setData(uri);
                    break;
                }
                case 7:
                    if (ids.spChat.type == 17) {
                        destIntent = new Intent(context, SpQuestionDetailActivity.class);
                        destIntent.putExtra("BUNDLE_QID", ids.spChat.qid);
                        break;
                    }
                    destIntent = new Intent(context, SpQuestionChatActivity.class);
                    destIntent.putExtra("BUNDLE_QID", ids.spChat.qid);
                    break;
                case 8:
                    destIntent = new Intent(context, QuestionPoolDetailActivity.class);
                    destIntent.putExtra("BUNDLE_QID", ids.spChat.qid);
                    break;
                case 9:
                    if (ids.openType == 3) {
                        destIntent = new Intent(context, LogisticsActivity.class);
                        destIntent.putExtra("id", ids.oid);
                    } else if (ids.openType == 5) {
                        destIntent = new Intent(context, ShopRefuseActivity.class);
                        destIntent.putExtra("id", ids.oid);
                    } else {
                        destIntent = new Intent(context, MineShopActivity.class);
                    }
                    break;
                case 10: {
                    if (ids.state == 2) {
                        destIntent = new Intent(context, EditProductActivity.class);
                        destIntent.putExtra("BUNDLE_ID", ids.gid);
                    } else {
                        destIntent = new Intent(context, ProductDetailActivity.class);
                        destIntent.putExtra("BUNDLE_PID", ids.gid);
                    }
                    break;
                }
                case 20:
                    UserManager.getInstance().fetchUserInfo(new Runnable() {
                        public void run() {
                        };
                    }, PDApplication.getInstance().getExecutorHolder());
                    destIntent = new Intent(context, StoreMainActivity.class);
                    if (ids.tdRole == 2) {
                        destIntent = new Intent(context, AgriculturalMainActivity.class);
                    }
                    Log.w("PushManager", "getPendingIntent:4");
                    break;
                case 21:
                    destIntent = new Intent(context, MoneyDetailActivity.class);
                    if (ids.tdRole == 1) {
                        destIntent.putExtra("fromExpert", true);
                    }
                    if (ids.tdRole == 2) {
                        destIntent.putExtra("fromExpert", false);
                    }
                    Log.w("PushManager", "getPendingIntent:4-1");
                    break;

                case 22: {
                    destIntent = new Intent(context, QuestionDetailListActivity.class);
                    destIntent.putExtra("BUNDLE_QID", ids.qid);
                    break;
                }
                case 23:
                case 24:
                case 25: {
                    destIntent = new Intent(context, QuestionDetailListActivity.class);
                    destIntent.putExtra("BUNDLE_QID", ids.qid);
                    break;
                }
                case 26: {
                    destIntent = new Intent(context, ChatActivity.class);
                    destIntent.putExtra("BUNDLE_TOUID", ids.fromUid);
                    break;
                }
                default:
                    return pendingIntent;
            }

            Intent wrapperIntent = new Intent(context, PushActivity.class);
            wrapperIntent.putExtra("BUNDLE_PUSH_INTENT", destIntent);
            wrapperIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            Log.w("PushManager", "getPendingIntent:5");
            pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), notifyType,
                    wrapperIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

}
