/*
 * Lists favorites in a pull-to-refresh list with its title bar hidden. It loads the first page of
 * 15 as soon as the views are built. A refresh reloads from offset 0, and load more continues from
 * the adapter's item count. Each page is parsed into FavoModels and handed to the adapter.
 */
package com.zaldetix.xy.article.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.article.request.FavoListRequest;
import com.zaldetix.xy.article.model.FavoModel;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoListActivity extends BaseFragment {

	private PullRefreshLayout listLayout;
	private ArticleFavoAdapter favoAdapter;
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_favo_list;
	}

	@Override
	protected void initViews() {
		BaseTitleBar titleBar = findView(R.id.title_bar);
		titleBar.setTitle("我的收藏");
		titleBar.hideBackButton();
		titleBar.setVisibility(View.GONE);

		listLayout = findView(R.id.article_list_listview);
		favoAdapter = new ArticleFavoAdapter(getBaseActivity());
		listLayout.setAdapter(favoAdapter);
		listLayout.setOnVerticalRefreshListener(new IVerticalRefreshListener() {
			@Override
			public void onRefresh() {
				loadFavoList(0, 15, 0);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}

			@Override
			public void onLoadComplete(boolean hasMore) {}

			@Override
			public void onLoadMore() {
				loadFavoList(favoAdapter.getItemCount(), 15, 0);
			}
		});

		// The first page loads right away, without showing the refresh spinner.
		loadFavoList(0, 15, 0);
	}

	/**
	 * Each call gets a fresh callback, so favoList starts empty for every request. An error always
	 * stops the refresh spinner, whatever the offset.
	 */
	private void loadFavoList(final int offset, final int limit, final int mode) {
		FavoListRequest request = new FavoListRequest(offset, limit);
		getBaseActivity().apiClient.send(request, new ApiCallback() {
			ArrayList<FavoModel> favoList = new ArrayList<FavoModel>();

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				listLayout.setRefreshing(false);
			}

			@Override
			public void onSuccess(String result, boolean delivery) {
				super.onSuccess(result, delivery);
				// A first page clears the adapter before loading. The page size passed on is
				// always 15, whatever limit was, together with the delivery flag.
				if (offset == 0) {
					favoAdapter.clear();
				}
				favoAdapter.loadData(offset == 0, 15, listLayout, favoList, delivery);
			}

			@Override
			public void parseData(JSONObject data, boolean fromCache) throws JSONException {
				super.parseData(data, fromCache);
				// Items come from "favolist". If that key is missing, an empty page is still
				// handed to the adapter.
				JSONArray list = data.optJSONArray("favolist");
				if (list != null) {
					for (int i = 0; i < list.length(); i++) {
						FavoModel favoModel = new FavoModel(list.optJSONObject(i));
						favoList.add(favoModel);
					}
				}
			}
		});
	}

}
