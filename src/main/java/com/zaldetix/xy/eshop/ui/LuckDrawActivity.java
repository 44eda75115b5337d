/*
 * Shows a list of prize results handed over in the launching intent and lets the user submit a
 * phone number for each prize order. initData reads the result list and the submit-visibility flag
 * from the extras. initView reads both fields, so they must already be set when it runs. It links
 * results that share a message, gives them to the adapter and shows or hides the submit area. The
 * adapter reports edits through onLuckResult, which keeps goodsIds and phoneNumbers as parallel
 * lists. On a submit tap, both lists are joined into comma-separated request parameters, and a
 * successful reply opens MineShopActivity.
 */
package com.zaldetix.xy.eshop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.eshop.model.LuckResultModel;
import com.zaldetix.xy.eshop.request.AddInfoRequest;
import com.zaldetix.xy.eshop.widget.LuckResultListener;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.PhoneUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckDrawActivity extends BaseActivity implements OnClickListener,
        LuckResultListener {

    private View submitLayout;
    private LuckResultAdapter adapter;

    private PullRefreshLayout refreshLayout;

    /**
     * Stays null when the intent carries no list; initView then links nothing and passes null to
     * the adapter.
     */
    private ArrayList<LuckResultModel> luckResults;
    /**
     * Comes from the BUNDLE_TYPE extra and decides whether the submit area is visible.
     */
    private boolean submitVisible;

    /**
     * Parallel to goodsIds: entry i is the phone number given for order goodsIds[i]. onLuckResult
     * adds and removes both lists together so their sizes always match.
     */
    private ArrayList<String> phoneNumbers = new ArrayList<String>();
    private ArrayList<Integer> goodsIds = new ArrayList<Integer>();

    private boolean isValidPhone(String phone) {
        return PhoneUtils.isValidPhone(phone);
    }

    /**
     * Walks the parallel lists in order and aborts with a toast at the first invalid phone, before
     * any request is built. Example: goodsIds [5, 9] with phones "p1", "p2" sends oids "5,9" and
     * extras "p1,p2".
     */
    private void submit() {
        AddInfoRequest request = new AddInfoRequest();

        StringBuilder goodsIdBuffer = new StringBuilder();
        StringBuilder phoneBuffer = new StringBuilder();

        int count = goodsIds.size();
        for (int i = 0; i < count; i++) {
            String phone = phoneNumbers.get(i);
            if (!isValidPhone(phone)) {
                ToastHelper.getInstance().setText("请您输入正确的手机号").show();
                return;
            }
            phoneBuffer.append(phone);
            goodsIdBuffer.append(goodsIds.get(i));
            // The separator goes only between entries, so neither string has a trailing comma.
            if (i + 1 < count) {
                phoneBuffer.append(",");
                goodsIdBuffer.append(",");
            }
        }
        // Both buffers are empty only when no entries were collected (count is 0), because every
        // collected entry appends at least one character.
        if (goodsIdBuffer.length() == 0 || phoneBuffer.length() == 0) {
            ToastHelper.getInstance().setText("请您输入手机号").show();
            return;
        }

        request.addParam("oids", goodsIdBuffer.toString());
        request.addParam("extras", phoneBuffer.toString());
        apiClient.send(request,
                new ApiCallback() {

                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                    }

                    @Override
                    public void onSuccess(String body, boolean fromCache) {
                        super.onSuccess(body, fromCache);
                        // errNo is filled by the base callback inside super.onSuccess, so it must
                        // be read after that call.
                        if (errNo == 0) {
                            ToastHelper.getInstance().setText("提交成功");
                            Intent intent = new Intent(LuckDrawActivity.this,
                                    MineShopActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void parseData(JSONObject data, boolean hasMore)
                            throws JSONException {
                        super.parseData(data, hasMore);
                    }
                });
    }

    /**
     * Every callback is empty; the list is filled once from the intent data, and dragging is
     * turned off in initView.
     */
    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {

        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
        }

        @Override
        public void onLoadComplete(boolean scrollTotop) {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    };

    @Override
    protected void initView() {
        super.initView();

        setContentView(R.layout.activity_invented_shop);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("恭喜获奖");
        titleBar.hideSubmitButton();

        refreshLayout = findViewById(R.id.listview);
        refreshLayout.setOnVerticalRefreshListener(refreshListener);
        adapter = new LuckResultAdapter(this, this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setAllowDragged(false);

        submitLayout = findViewById(R.id.invented_shop_layout);
        submitLayout.setOnClickListener(this);

        LuckResultModel preResult = null;

        // link consecutive results that share the same message
        if (luckResults != null && luckResults.size() > 0) {
            for (LuckResultModel luck : luckResults) {
                if (preResult != null && luck.message.equals(preResult.message)) {
                    luck.previous = preResult;
                    preResult.next = luck;
                } else {
                    luck.previous = null;
                    if (preResult != null) {
                        preResult.next = null;
                    }
                }
                preResult = luck;
            }
        }

        adapter.loadData(true, true, refreshLayout, luckResults, false);
        submitLayout.setVisibility(submitVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks for an existing entry by order id. A non-empty tip replaces that entry's phone, and an
     * empty tip removes the entry from both lists. If no entry exists, a new pair is added only
     * when the tip is non-empty. Example: goodsIds [5] with tip "" for order 5 leaves both lists
     * empty.
     */
    @Override
    public void onLuckResult(LuckResultModel result) {
        int count = phoneNumbers.size();
        for (int index = 0; index < count; index++) {
            if (goodsIds.get(index) == result.order.id) {
                if (!TextUtils.isEmpty(result.tip)) {
                    phoneNumbers.set(index, result.tip);
                } else {
                    goodsIds.remove(index);
                    phoneNumbers.remove(index);
                }
                // Stops after the first match, so duplicate ids are never created and the removal
                // does not disturb the loop index.
                return;
            }
        }
        if (TextUtils.isEmpty(result.tip))
            return;
        goodsIds.add(result.order.id);
        phoneNumbers.add(result.tip);
    }

    @Override
    protected void initData() {
        // A missing bundle leaves luckResults null and submitVisible false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ArrayList<LuckResultModel> luckList = bundle
                    .getParcelableArrayList("BUNDLE_LUCK_LIST");
            if (luckList != null) {
                luckResults = luckList;
            }

            submitVisible = bundle.getBoolean("BUNDLE_TYPE", false);
        }
        super.initData();
    }

    @Override
    public void onClick(View v) {
        // Repeated taps within the fast-click window are dropped, so one tap cannot send two
        // submissions.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v == submitLayout) {
            submit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
