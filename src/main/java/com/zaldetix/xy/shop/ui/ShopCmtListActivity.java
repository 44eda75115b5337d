/*
 * Shows a shop's comments as a paged list in a pull-refresh layout, fifteen per page. All loading
 * goes through loadComments: pull-to-refresh asks for offset 0, and load-more asks from the
 * adapter's current item count. The title bar offers a report action, opening KillShopActivity,
 * only when shopId differs from the signed-in user's shop id. The bottom button opens
 * SubmitShopCmtActivity. Both receive the same "sid" extra.
 */
package com.zaldetix.xy.shop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.shop.model.ShopCmtModel;
import com.zaldetix.xy.shop.request.CommentListRequest;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.utils.ClickUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCmtListActivity extends BaseSlideActivity implements View.OnClickListener {

    private PullRefreshLayout refreshLayout;
    private ShopCmtAdapter cmtAdapter;
    private View emptyView;
    private View submitButton;

    private int shopId = 0;

    /**
     * parseData builds the page from the "list" array, which is empty if the array is missing.
     * onSuccess hands it to the adapter, with offset 0 meaning the list is replaced rather than
     * appended. The adapter also gets the limit and the refresh layout. The error path only stops
     * the refresh indicator.
     */
    private void loadComments(final int offset, final int limit, int sid) {
        CommentListRequest request = new CommentListRequest(offset, limit, sid);
        apiClient.send(request, new ApiCallback() {
            ArrayList<ShopCmtModel> comments;

            @Override
            public void onError(VolleyError volleyError) {
                super.onError(volleyError);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String response, boolean fromCache) {
                super.onSuccess(response, fromCache);
                cmtAdapter.loadData(offset == 0, limit, refreshLayout, comments, fromCache);
            }

            @Override
            public void parseData(JSONObject pResponseData, boolean fromCache) throws JSONException {
                super.parseData(pResponseData, fromCache);
                JSONArray array = pResponseData.optJSONArray("list");
                comments = new ArrayList<ShopCmtModel>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        ShopCmtModel model = new ShopCmtModel(array.optJSONObject(i));
                        comments.add(model);
                    }
                }
            }
        });
    }

    private void openSubmitCmt() {
        Intent intent = new Intent();
        intent.setClass(this, KillShopActivity.class);
        // Passed as an int under "sid", which KillShopActivity reads with getInt.
        intent.putExtra("sid", shopId);
        startActivity(intent);
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_shop_cmt);
        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        // Reporting is offered only when viewing someone else's shop. This compares against
        // shopId, so initData must run before initView.
        if (shopId != UserManager.getInstance().getShopId()) {
            titleBar.setSubmitButtonText("举报");
            titleBar.setSubmitOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSubmitCmt();
                }
            });
        } else {
            titleBar.hideSubmitButton();
        }

        refreshLayout = findViewById(R.id.shop_cmt_listview);
        cmtAdapter = new ShopCmtAdapter(this);
        refreshLayout.setAdapter(cmtAdapter);
        titleBar.setTitle(R.string.article_cmt_title);
        refreshLayout.setOnVerticalRefreshListener(new IVerticalRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from the first page.
                loadComments(0, 15, shopId);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onLoadComplete(boolean loadMoreManual) {

            }

            @Override
            public void onLoadMore() {
                // The offset is the number of rows already shown. With 30 comments loaded, the
                // next request asks for offset 30 and limit 15.
                loadComments(cmtAdapter.getItemCount(), 15, shopId);
            }
        });
        emptyView = findViewById(R.id.shop_cmt_emptyview);
        refreshLayout.setEmptyView(emptyView);
        submitButton = findViewById(R.id.shop_cmt_pingjia);
        submitButton.setOnClickListener(this);
        // The first page is requested only after the adapter, listener and empty view are in
        // place, since the callback uses them.
        loadComments(0, 15, shopId);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Read before super.initData, so shopId is set when the base class goes on. It stays
            // 0 without extras.
            shopId = extras.getInt("sid");
        }
        super.initData();
    }

    @Override
    public void onClick(View v) {
        if (!ClickUtils.isFastClick()) {
            // Only the bottom comment button is routed through this listener. The title bar's
            // report button has its own listener.
            if (this.submitButton == v) {
                Intent intent = new Intent();
                intent.setClass(this, SubmitShopCmtActivity.class);
                intent.putExtra("sid", shopId);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
