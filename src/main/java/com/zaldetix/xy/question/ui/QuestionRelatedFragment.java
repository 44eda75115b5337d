/*
 * Lists question quality items in a pull-to-refresh list paged by offset, and can start a follow
 * guide when a card reports a value. initViews wires the adapter, which gets this fragment as its
 * ValueCallback, and loads the first 15 items. Load-more uses the current item count as the
 * offset. onValueChanged builds a FollowGuide over refreshLayout. An IntPairEvent from EventBus
 * updates the comment count on the item whose reply matches.
 */
package com.zaldetix.xy.question.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.SharedPrefs;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.callback.ValueCallback;
import com.zaldetix.xy.question.event.IntPairEvent;
import com.zaldetix.xy.question.model.QuestionQualityModel;
import com.zaldetix.xy.question.request.RemoveFavoriteListRequest;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionRelatedFragment extends BaseFragment implements ValueCallback
{
    /**
     * Package-visible because FollowGuide.startStep scrolls this layout to the guided position.
     */
    PullRefreshLayout refreshLayout;
    private QuestionQualityAdapter2 adapter;

    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int i) {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int i, int i1) {
        }

        @Override
        public void onRefresh()
        {
            loadQuestions(0, 15);
        }

        @Override
        public void onLoadMore() {
            // The offset is the number of rows already loaded; after two pages of 15, the next
            // request asks for 15 rows starting at offset 30.
            loadQuestions(adapter.getItemCount(), 15);
        }

        @Override
        public void onLoadComplete(boolean hasMore) {
        }
    };

    private void loadQuestions(final int offset, final int count)
    {
        // The constructor takes the row count first and the offset second.
        RemoveFavoriteListRequest request = new RemoveFavoriteListRequest(count, offset);
        getBaseActivity().apiClient.send(request, new ApiCallback()
        {
            ArrayList<QuestionQualityModel> items = new ArrayList<>();

            @Override
            public void onError(VolleyError error) {
                super.onError(error);

                // Only a first-page load clears the spinner on error.
                if (offset == 0) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(String response, boolean isCache)
            {
                // Rows reach the adapter only when errNo is 0; offset 0 is passed as the
                // first-page flag.
                if (errNo == 0) {
                    adapter.loadData(offset == 0, count, refreshLayout, items);
                }
            }

            @Override
            public void parseData(JSONObject response, boolean isCache) throws JSONException
            {
                super.parseData(response, isCache);

                JSONArray jarr = response.optJSONArray("list");
                if (jarr != null) {
                    for(int i = 0; i < jarr.length(); i++) {
                        QuestionQualityModel q = new QuestionQualityModel(jarr.optJSONObject(i));
                        items.add(q);
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_question_related;
    }

    /**
     * value is used as an adapter position. The guide starts only while the pref is still false,
     * and FollowGuide.complete sets it to true, so after the guide completes this method does
     * nothing.
     */
    @Override
    public void onValueChanged(int value)
    {
        if (!SharedPrefs.getInstance().getBoolean("KEY_GUIDE_MAIN_QUESTION_GUANZHU_CONFIG", false)) {
            QuestionQualityModel q = adapter.getItem(value);
            // the guide points at the tapped item only for item type 1, otherwise at the first item
            if (q.itemType != 1) {
                value = 0;
            }

            FollowGuide guide = new FollowGuide(QuestionRelatedFragment.this, value);
            guide.attach(getBaseActivity());
        }
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        refreshLayout = findView(R.id.listview);
        adapter = new QuestionQualityAdapter2(getBaseActivity(), this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnVerticalRefreshListener(refreshListener);

        loadQuestions(0, 15);
    }

    @Override
    public void onCreate(@Nullable Bundle instance)
    {
        super.onCreate(instance);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The matcher reads pageSize as the reply id and writes pageIndex into cmtCount; items without
     * a reply never match.
     */
    @Subscribe
    public void pinglunCountUpdateEvent(final IntPairEvent event) {
        adapter.updateMatching(new RefreshAdapter.ItemMatcher<QuestionQualityModel>() {
            @Override
            public boolean matches(int position, QuestionQualityModel item) {
                return item.reply != null && item.reply.id == event.pageSize;
            }

            @Override
            public void onMatched(int position, QuestionQualityModel item) {
                if (item.reply != null) {
                    item.reply.cmtCount = event.pageIndex;
                }
            }
        });
    }
}
