/*
 * Paged list of users returned by FollowedRequest for the signed-in user's id, fifteen per
 * request. initView shows the loading overlay and asks for the first page. A pull refresh asks
 * again from offset 0, and load-more asks from the adapter's current item count. Each request
 * parses its "list" array into its own list and passes it to the adapter.
 */
package com.zaldetix.xy.user.ui;

import android.support.v7.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.user.request.FollowedRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendListActivity extends BaseSlideActivity {

	private PullRefreshLayout listView;
	private UserAdapter adapter;

	private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {

		@Override
		public void onRefresh() {
			loadFriendRequests(15, 0);
		}

		@Override
		public void onLoadMore() {
			// The next offset is the number of items already shown: after 15 items, the request
			// starts at 15.
			loadFriendRequests(15, adapter.getItemCount());
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

		}

		@Override
		public void onLoadComplete(boolean hasMore) {

		}
	};

	private void loadFriendRequests(final int count, final int offset) {

		// Uses the current user's id from UserManager, so a user model must be present when a page
		// is requested.
		FollowedRequest request = new FollowedRequest(count, offset,UserManager.getInstance().getUserModel().userId);
		apiClient.send(request, new ApiCallback() {
			// A fresh list per request, so pages never share parsed users.
			ArrayList<UserModel> users = new ArrayList<UserModel>();

			@Override
			public void onError(VolleyError volleyError) {
				// Only a first-page request stops the refresh spinner; a failed load-more leaves
				// it alone.
				if (offset == 0)
					listView.setRefreshing(false);
				hideLoading();
				super.onError(volleyError);
			}

			@Override
			public void parseData(JSONObject jsonObject, boolean isCache)
					throws JSONException {
				super.parseData(jsonObject, isCache);

				JSONArray jList = jsonObject.optJSONArray("list");

				// A missing "list" array leaves the list empty, and an empty page is still passed
				// to the adapter.
				if (jList != null) {
					for (int i = 0; i < jList.length(); i++) {
						UserModel userModel = new UserModel((JSONObject) jList
								.get(i));
						users.add(userModel);
					}
				}
			}

			@Override
			public void onSuccess(String rawString, boolean isCache) {
				// The first argument is true only for offset 0, the first page; count is the
				// requested page size.
				adapter.loadData(offset == 0, count, listView, users);
				hideLoading();
			}
		});

	}

	@Override
	protected void initView() {
		super.initView();

		setContentView(R.layout.activity_newfriend_list);
		BaseTitleBar titleBar = findViewById(R.id.title_bar);

		titleBar.setTitle("关注");
		titleBar.bindActivity(this);
		listView = findViewById(R.id.listview);

		titleBar.setGotoTop(listView);
		adapter = new UserAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnVerticalRefreshListener(refreshListener);

		titleBar.setTitle("");
		titleBar.showButtons();

		// The overlay is hidden in both onSuccess and onError of the first request.
		showLoading();
		loadFriendRequests(15, 0);
	}
}
