/*
 * Hosts the home screen: a four-page pager driven by a tab indicator, a chat menu with a red dot,
 * and a quick-ask popup whose items depend on whether the user is VIP, special, or both. onCreate
 * starts a location request that stops after one result, and registers two push broadcast
 * receivers and the EventBus subscriber; onDestroy releases all of them again. onResume fetches
 * the entrance data until a token is loaded, then refreshes the tab badges and the chat badge.
 * Several actions first ask the server for the user's current paid question, then route to a
 * detail, chat, evaluate or submit screen based on its qid and questionState.
 */
package com.zaldetix.xy.main.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ChatStateManager;
import com.zaldetix.xy.base.ConfigStore;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.SharedPrefs;
import com.zaldetix.xy.base.baidumap.PDLocationListener;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.PDViewPager;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.guide.GuideStep;
import com.zaldetix.xy.base.widget.guide.GuideTarget;
import com.zaldetix.xy.msg.ui.MsgListActivity;
import com.zaldetix.xy.push.PushManager;
import com.zaldetix.xy.push.model.PushMsgModel;
import com.zaldetix.xy.push.ui.MsgCountPushReceiver;
import com.zaldetix.xy.push.ui.PushWindowController;
import com.zaldetix.xy.push.ui.SpQuestionPushReceiver;
import com.zaldetix.xy.question.event.SimpleEvent;
import com.zaldetix.xy.question.model.QuestionModel;
import com.zaldetix.xy.question.request.CurrentPayQuestionRequest;
import com.zaldetix.xy.question.ui.DialogueListActivity;
import com.zaldetix.xy.question.ui.EvaluateActivity;
import com.zaldetix.xy.question.ui.QuestionPoolActivity;
import com.zaldetix.xy.question.ui.SpQuestionChatActivity;
import com.zaldetix.xy.question.ui.SpQuestionDetailActivity;
import com.zaldetix.xy.question.ui.SpSubmitQuestionActivity;
import com.zaldetix.xy.question.ui.SubmitQuestionContentActivity;
import com.zaldetix.xy.question.widget.QuickAskView;
import com.zaldetix.xy.update.StartupManager;
import com.zaldetix.xy.update.UpdateManager;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.user.request.EntranceRequest;
import com.zaldetix.xy.user.ui.ChatActivity;
import com.zaldetix.xy.user.ui.GainGoldPopup;
import com.zaldetix.xy.utils.AppManager;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;
import com.zaldetix.xy.utils.QuickClickHelper;
import com.zaldetix.xy.utils.StatisticsUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Registered in onCreate and unregistered in onDestroy, like spQuestionReceiver; both must
     * stay paired or the second unregister call fails.
     */
    private final MsgCountPushReceiver msgCountReceiver = new MsgCountPushReceiver();
    private LocationClient locationClient;
    private PDViewPager pager;
    private MainPagerAdapter pagerAdapter;
    private MainTabIndicator tabIndicator;
    /**
     * Set inside the entrance reply's parseData, so onResume stops re-sending the entrance request
     * once a reply has been parsed.
     */
    private boolean tokenLoaded = false;
    private QuickAskView quickAskView;
    /**
     * Starts at 0, so the first back press always shows the toast rather than exiting, because the
     * current time is far more than 2000 ms past zero.
     */
    private long lastBackPressTime = 0;
    /**
     * Limits the update check to the first successful entrance reply for this activity instance.
     */
    private boolean guideShown = false;
    /**
     * Red dot on the chat menu, shown or hidden by refreshPushBadge.
     */
    private View chatMenuRedDot;
    private SpQuestionPushReceiver spQuestionReceiver = new SpQuestionPushReceiver();
    /**
     * The listener holds the activity through a WeakReference, which is why onLocation receives
     * the activity as a parameter instead of using the outer instance.
     */
    private PDLocationListener<MainActivity> locationListener = new PDLocationListener<MainActivity>(this) {

        // Locating stops after the first result.
        @Override
        public void onLocation(WeakReference<MainActivity> weakActivity, BDLocation location) {
            weakActivity.get().stopLocation();
        }
    };

    /**
     * Returns false so BaseActivity's swipe-back gesture is off for this screen.
     */
    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationClient = new LocationClient(PDApplication.getInstance());
        locationClient.registerLocationListener(locationListener);

        // The options turn GPS and address lookup on and ask for bd09ll coordinates. The 1000 ms
        // scan span would request repeated fixes, but the listener stops the client after the
        // first one.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        locationClient.setLocOption(option);
        locationClient.start();

        // The action strings here must match those the push code broadcasts. Each receiver is
        // unregistered in onDestroy, so they live for the activity's whole life rather than only
        // while it is visible.
        registerReceiver(msgCountReceiver, new IntentFilter("PUSH_MSGCOUNT_REFRSH_UI_ACTION"));
        // Lets questionMainRefreshEvent receive posted SimpleEvents; onDestroy unregisters so the
        // bus stops holding this activity.
        EventBus.getDefault().register(this);
        registerReceiver(spQuestionReceiver, new IntentFilter("PUSH_SPCHAT_ACTION"));
        initChatMenu();
        AppManager.getInstance().register(this);
        PushWindowController.getInstance().requestOverlayPermission(this);
        // Runs at start-up and again on every SimpleEvent, so a pending special question can show
        // its floating bar in either case.
        checkSpQuestionNotice();
    }

    @Override
    public void onDataLoaded(int id, int errNo) {
    }

    @Override
    public void onDataFailed(int id, int errNo) {
    }

    @Override
    protected void onDestroy() {
        // Tears down in the same order as onCreate set things up, and stopLocation also removes
        // the location listener.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(msgCountReceiver);
        unregisterReceiver(spQuestionReceiver);
        stopLocation();
        super.onDestroy();
    }

    /**
     * Wires the chat menu button and places it below the top edge. It also caches the red-dot view
     * that refreshPushBadge later toggles.
     */
    private void initChatMenu() {
        View chatMenu = findViewById(R.id.chat_menu);
        chatMenuRedDot = findViewById(R.id.chat_menu_red);
        chatMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users without a shop go to login instead of any list. VIP or special users open
                // the dialogue list, and everyone else opens the plain message list.
                if (UserManager.getInstance().hasShop()) {
                    UserModel user = UserManager.getInstance().getUserModel();
                    if (user.vipUser || user.specialUser) {
                        StatisticsUtils.onEvent("home_msg_click");
                        Intent intent = new Intent(MainActivity.this, DialogueListActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MainActivity.this, MsgListActivity.class);
                        startActivity(intent);
                    }
                } else {
                    UserManager.getInstance().startLoginDefault();
                }
            }
        });

        // The menu sits 2 dp from the top, and notched screens add the status bar height. For
        // example, a 72 px status bar plus dpToPx(2) = 6 px gives a 78 px top margin.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chatMenu.getLayoutParams();
        if (DensityUtils.hasNotch(this)) {
            params.topMargin = DensityUtils.getStatusBarHeight() + DensityUtils.dpToPx(2.0F);
        } else {
            params.topMargin = DensityUtils.dpToPx(2.0F);
        }
        chatMenu.setLayoutParams(params);
    }

    /**
     * Only special users trigger the query, with checktype "2"; openExpertQuestion uses "0" and
     * openAnswerPage uses "1" against the same request class.
     */
    private void checkSpQuestionNotice() {
        UserModel user = UserManager.getInstance().getUserModel();
        if (user.specialUser) {
            CurrentPayQuestionRequest request = new CurrentPayQuestionRequest();
            request.addParam("checktype", "2");
            apiClient.send(request, new ApiCallback() {
                // Each callback owns its model: parseData fills it from the "question" object and
                // onSuccess reads it.
                QuestionModel questionModel = new QuestionModel();

                @Override
                public void onSuccess(String desc, boolean isCache) {
                    super.onSuccess(desc, isCache);
                    // A bar appears only when errNo is 0 and qid is positive. questionState 0
                    // shows the plain flow bar, 1 shows the chat flow bar, and any other state
                    // shows nothing.
                    if (errNo == 0) {
                        if (questionModel.qid > 0) {
                            if (questionModel.questionState == 0) {
                                PushWindowController.getInstance().showFlowBar(questionModel.qid);
                            } else if (questionModel.questionState == 1) {
                                PushWindowController.getInstance().showChatFlowBar(questionModel.qid);
                            }
                        }
                    }
                }

                @Override
                public void parseData(JSONObject json, boolean isCache) throws JSONException {
                    super.parseData(json, isCache);
                    questionModel.parseJson(json.optJSONObject("question"));
                }
            });
        }
    }

    /**
     * Opens the quick-ask popup, whose items are rebuilt after clear() on every tap. Users without
     * a shop are sent to login, and users who are neither VIP nor special go straight to the
     * question form.
     */
    private void showQuickAsk() {
        if (UserManager.getInstance().hasShop()) {
            UserModel user = UserManager.getInstance().getUserModel();
            StatisticsUtils.onEvent("ask_click");
            if (user.vipUser || user.specialUser) {
                quickAskView.clear();

                QuickAskView.Item freeAsk = new QuickAskView.Item(R.drawable.icon_ask_free, "普通提问", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When showPerfectInfoDialog returns true, the tap does nothing more; the
                        // same gate guards all three items.
                        if (!(UserManager.getInstance().showPerfectInfoDialog(MainActivity.this))) {
                            StatisticsUtils.onEvent("ask_common_click");
                            Intent intent = new Intent();
                            intent.setClass(MainActivity.this, SubmitQuestionContentActivity.class);
                            startActivity(intent);
                            quickAskView.hide(true);
                        }
                    }
                });

                QuickAskView.Item vipAsk = new QuickAskView.Item(R.drawable.icon_ask_vip, "问特约专家", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!(UserManager.getInstance().showPerfectInfoDialog(MainActivity.this))) {
                            StatisticsUtils.onEvent("ask_common_click_expert");
                            openExpertQuestion();

                        }
                    }
                });

                QuickAskView.Item answer = new QuickAskView.Item(R.drawable.icon_ask_answer, "抢答", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!(UserManager.getInstance().showPerfectInfoDialog(MainActivity.this))) {
                            openAnswerPage();
                        }
                    }
                });

                // Only attached for special users, so the guide_ask image follows the popup's
                // visibility only when the expert item is present.
                QuickAskView.Callback callback = new QuickAskView.Callback() {
                    @Override
                    public void onShow() {
                        findViewById(R.id.guide_ask).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onHide() {
                        findViewById(R.id.guide_ask).setVisibility(View.GONE);
                    }
                };

                // Items depend on role. VIP plus special gets expert, free and answer items with
                // the wider -55..55 span. VIP only gets free and answer, and special only gets
                // expert and free, both with -40..40.
                if (user.vipUser) {
                    if (user.specialUser) {
                        quickAskView.layout(-55.0, 55.0, 120, 8, vipAsk, freeAsk, answer);
                        quickAskView.setiQuickAskViewCallBack(callback);
                    } else {
                        quickAskView.layout(-40.0, 40.0, 120, 8, freeAsk, answer);
                    }
                } else if (user.specialUser) {
                    quickAskView.layout(-40.0, 40.0, 120, 8, vipAsk, freeAsk);
                    quickAskView.setiQuickAskViewCallBack(callback);
                } else {
                    quickAskView.layout(0.0, 0.0, 120, 8, freeAsk);
                }

                quickAskView.show();
            } else {
                Intent intent = new Intent();
                intent.setClass(this, SubmitQuestionContentActivity.class);
                startActivity(intent);
            }
        } else {
            UserManager.getInstance().startLoginDefault();
        }
    }

    /**
     * Asks for the current question with checktype "1" and opens either the unfinished chat or the
     * question pool.
     */
    private void openAnswerPage() {
        CurrentPayQuestionRequest request = new CurrentPayQuestionRequest();
        request.addParam("checktype", "1");
        apiClient.send(request, new ApiCallback() {
            QuestionModel questionModel = new QuestionModel();

            @Override
            public void onSuccess(String desc, boolean isCache) {
                super.onSuccess(desc, isCache);
                if (errNo == 0) {
                    // For example, qid 12 with state 1 opens that chat with a toast, while state 0
                    // goes to the pool. A qid of 0, or state 2 or 3, also goes to the pool.
                    if (questionModel.qid != 0 && (questionModel.questionState != 2 && questionModel.questionState != 3)) {
                        if (questionModel.questionState == 1) {
                            Intent intent = new Intent(MainActivity.this, SpQuestionChatActivity.class);
                            intent.putExtra("BUNDLE_QID", questionModel.qid);
                            startActivity(intent);
                            ToastHelper.getInstance().setText("您有尚未完成的服务!").show();
                        } else {
                            Intent intent = new Intent(MainActivity.this, QuestionPoolActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(MainActivity.this, QuestionPoolActivity.class);
                        startActivity(intent);
                    }
                    // The popup closes only on errNo 0; a failed query leaves it open and
                    // navigates nowhere.
                    quickAskView.hide(true);
                }
            }

            @Override
            public void parseData(JSONObject json, boolean isCache) throws JSONException {
                super.parseData(json, isCache);
                questionModel.parseJson(json.optJSONObject("question"));
            }
        });
    }

    /**
     * Asks for the current expert question with checktype "0" and sends the user to finish or rate
     * it before a new one can be submitted.
     */
    private void openExpertQuestion() {
        CurrentPayQuestionRequest request = new CurrentPayQuestionRequest();
        request.addParam("checktype", "0");
        apiClient.send(request, new ApiCallback() {
            QuestionModel questionModel = new QuestionModel();

            @Override
            public void onSuccess(String desc, boolean isCache) {
                super.onSuccess(desc, isCache);
                if (errNo == 0) {
                    // Tracing the cases: qid 0, state 3, or state 2 already commented all go to
                    // the submit screen. State 0 opens the detail, 1 the chat, and 2 uncommented
                    // the evaluate page, each with a toast. Any other state also goes to submit.
                    if (questionModel.qid != 0 && (questionModel.questionState != 3 && !(questionModel.questionState == 2 && questionModel.commented))) {
                        if (questionModel.questionState == 0) {
                            Intent intent = new Intent(MainActivity.this, SpQuestionDetailActivity.class);
                            intent.putExtra("BUNDLE_QID", questionModel.qid);
                            startActivity(intent);
                            ToastHelper.getInstance().setText("您有尚未完成的服务!").show();
                        } else if (questionModel.questionState == 1) {
                            Intent intent = new Intent(MainActivity.this, SpQuestionChatActivity.class);
                            intent.putExtra("BUNDLE_QID", questionModel.qid);
                            startActivity(intent);
                            ToastHelper.getInstance().setText("您有尚未完成的服务!").show();
                        } else if (questionModel.questionState == 2) {
                            Intent intent = new Intent(MainActivity.this, EvaluateActivity.class);
                            intent.putExtra("BUNDLE_QID", questionModel.qid);
                            startActivity(intent);
                            ToastHelper.getInstance().setText("您尚未评价上次服务!").show();
                        } else {
                            Intent intent = new Intent(MainActivity.this, SpSubmitQuestionActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(MainActivity.this, SpSubmitQuestionActivity.class);
                        startActivity(intent);
                    }
                    // As in openAnswerPage, the popup closes only when errNo is 0.
                    quickAskView.hide(true);
                }
            }

            @Override
            public void parseData(JSONObject json, boolean isCache) throws JSONException {
                super.parseData(json, isCache);
                questionModel.parseJson(json.optJSONObject("question"));
            }
        });
    }


    @Override
    protected void initView() {
        // quickAskView must be found here before showQuickAsk or the open* callbacks use it.
        setContentView(R.layout.activity_index);
        quickAskView = findViewById(R.id.quick_ask_view);

        pager = findViewById(R.id.main_pager);
        // A limit of 4 keeps up to four pages on each side alive, so switching tabs does not
        // recreate the tab fragments.
        pager.setOffscreenPageLimit(4);
        pager.setTransitionEffect(PDViewPager.TransitionEffect.Standard);
        // Swiping is disabled, so pages change only through setCurrentItem from tab taps or code,
        // and the listener below keeps the indicator in step.
        pager.setPagingEnabled(false);
        pager.setFadeEnabled(false);
        tabIndicator = findViewById(R.id.main_indicator);
        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager(), pager);
        pager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(pager);
        // Syncs the tab colours with the pager's starting page, because onPageSelected does not
        // fire for the initial item.
        tabIndicator.selectTab(pager.getCurrentItem());

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabIndicator.selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The center button opens the quick-ask popup instead of switching pages.
        tabIndicator.setQuickClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuickAsk();
                QuickClickHelper.onQuickClick();
            }
        });

        UserManager.getInstance().showPerfectInfoDialog(this);

        ImageView guide = findViewById(R.id.guide_ask);
        // Fast repeat taps are dropped; a normal tap opens ChatActivity with 2 as BUNDLE_TOUID.
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickUtils.isFastClick()) {
                    Intent intent = new Intent(MainActivity.this, ChatActivity.class);
                    intent.putExtra("BUNDLE_TOUID", 2);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Guarded for a null client. It runs from both the location listener and onDestroy, so it can
     * run twice on the same client.
     */
    private void stopLocation() {
        if (locationClient != null) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(locationListener);
        }
    }

    /**
     * Exits on two back presses within 2000 ms. For example, a press at time T shows the toast and
     * stores T; a second press at T+1500 gives 1500 < 2000, so the activity finishes and the
     * application is released.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // If dispatchBackKey consumes the key, the exit logic below is skipped.
        if (dispatchBackKey(keyCode, event)) return true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastBackPressTime < 2000) {
                finish();
                PDApplication.getInstance().release();
            } else {
                Toast.makeText(getApplicationContext(), "再按一次退出！", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        // The entrance request is sent until a reply has been parsed, and again whenever the
        // stored id is empty.
        if (!tokenLoaded || TextUtils.isEmpty(UserManager.getInstance().getNongyisId())) {
            apiClient.send(new EntranceRequest(), new ApiCallback() {
                @Override
                public void onSuccess(String desc, boolean isCache) {
                    super.onSuccess(desc, isCache);
                    // The update check happens once per activity instance, while showGuides runs
                    // on every successful entrance reply.
                    if (!guideShown) {
                        guideShown = true;
                        UpdateManager.checkUpdate(MainActivity.this);
                    }
                    showGuides();
                }

                @Override
                public void parseData(JSONObject json, boolean isCache) throws JSONException {
                    super.parseData(json, isCache);
                    tokenLoaded = true;
                    // The reply's token, download and update URLs, version, event and full JSON
                    // are all stored through UserManager, and the startup data through
                    // StartupManager.
                    UserManager.getInstance().setToken(json.optString("token", ""));
                    UserManager.getInstance().setAppUrl(json.optString("downloadUrl", "http://download.example"));
                    UserManager.getInstance().setUpdateUrl(json.optString("adu", "http://download.example"));
                    UserManager.getInstance().setAppVer(Integer.parseInt(json.optString("ver")));
                    UserManager.getInstance().setAppContent(json.optString("ver_content"));
                    UserManager.getInstance().updateEvent(json.optJSONObject("event"));
                    UserManager.getInstance().writeUserInfo(json.toString());
                    StartupManager.saveStartup(json);
                }
            });
        }
        // The badges refresh on every resume, whether or not the entrance request was sent.
        refreshTabIndicator();
        refreshPushBadge();
        PushManager.getInstance().registerAliases();
        super.onResume();
    }

    /**
     * VIP and special users get the red dot from ChatStateManager's any-message query; other users
     * get it from the stored push config's hasMsg.
     */
    public void refreshPushBadge() {
        UserModel user = UserManager.getInstance().getUserModel();
        if (user.vipUser || user.specialUser) {
            ChatStateManager.getInstance().queryAnyMsg(apiClient.getHandler(), new ChatStateManager.QidStateListener() {
                @Override
                public void onQidState(int qid, boolean any) {
                    chatMenuRedDot.setVisibility(any ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            ConfigStore.loadAsync("KEY_PUSH_MSG", new PushMsgModel(), apiClient.getHandler(), new ConfigStore.ResultCallback<PushMsgModel>() {
                @Override
                public void onCompleted(PushMsgModel configModel) {
                    chatMenuRedDot.setVisibility(configModel.hasMsg() ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * Always returns the adapter's mine fragment, whichever tab is current.
     */
    public MineFragment getCurrentTabFragment() {
        return pagerAdapter.findMineFragment();
    }

    public void refreshTabIndicator() {
        tabIndicator.refreshBadges();
    }

    /**
     * Called for every SimpleEvent posted on the default bus. Special users re-run the question
     * notice, users with neither role get the flow bar hidden, and VIP-only users keep it as it
     * is.
     */
    @Subscribe
    public void questionMainRefreshEvent(SimpleEvent event) {
        PushWindowController.getInstance().requestOverlayPermission(this);
        UserManager.getInstance().showPerfectInfoDialog(this);
        UserModel user = UserManager.getInstance().getUserModel();
        if (user.vipUser || user.specialUser) {
            if (user.specialUser) {
                checkSpQuestionNotice();
            }
        } else {
            PushWindowController.getInstance().hideFlowBar();
        }
        // Jumps to page 0 without animation and selects its tab directly, without waiting for the
        // page listener.
        pager.setCurrentItem(0, false);
        tabIndicator.selectTab(0);
        Log.w("MainActivity", user.score + "");
        // A logged-in user with a positive regScore sees the gold popup; anyone else sees the
        // guide chain.
        if (user.userId != 0 && user.regScore > 0) {
            showFirstGuide();
        } else {
            showGuides();
        }
    }

    private void showFirstGuide() {
        GainGoldPopup popup = new GainGoldPopup(this);
        popup.show();
    }

    /**
     * Chains two guide steps. Finishing a step writes false to that step's preference key.
     */
    private void showGuides() {
        final GuideStep jingxuanGuide = new GuideStep() {
            @Override
            public void complete(boolean isFinish) {
                super.complete(isFinish);
                if (isFinish) {
                    SharedPrefs.getInstance().putBoolean("KEY_GUIDE_MAIN_JIGNXUAN", false);
                }
            }

            @Override
            protected GuideTarget createTarget() {
                return null;
            }
        };

        GuideStep roleGuide = new GuideStep() {
            @Override
            public void complete(boolean isFinish) {
                super.complete(isFinish);
                if (isFinish) {
                    // The key cleared depends on the user's role: role one, role two, or otherwise
                    // the ZHIFUJING key.
                    if (UserManager.getInstance().getUserModel().isTdRoleOne()) {
                        SharedPrefs.getInstance().putBoolean("KEY_GUIDE_MAIN_DAIGOU", false);
                    } else if (UserManager.getInstance().getUserModel().isTdRoleTwo()) {
                        SharedPrefs.getInstance().putBoolean("KEY_GUIDE_MAIN_HEYUEDIAN", false);
                    } else {
                        SharedPrefs.getInstance().putBoolean("KEY_GUIDE_MAIN_ZHIFUJING", false);
                    }
                }
            }

            @Override
            protected GuideTarget createTarget() {
                return null;
            }
        };
        // append puts roleGuide after jingxuanGuide, and attach binds the chain to this activity.
        jingxuanGuide.append(roleGuide).attach(this);
    }
}
