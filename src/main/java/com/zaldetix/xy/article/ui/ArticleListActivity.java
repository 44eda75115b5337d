/*
 * Shows the article feed in a pull-to-refresh list, paged 15 at a time. A refresh starts from
 * offset 0, and load more starts from the current item count. Each page is parsed into
 * ArticleModels, tagged with a section type from their send dates using previousArticle as state
 * shared across pages, and handed to the adapter. The title bar follows scrolling: updateTitleBar
 * shows the first visible item's date and, at the start of a new day, blends from the previous
 * date to the new one. The first load happens on the first onResume.
 */
package com.zaldetix.xy.article.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.article.request.ArticleListRequest;
import com.zaldetix.xy.article.model.ArticleModel;
import com.zaldetix.xy.article.widget.ArticleCardView;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.AnimTitleBar;
import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.utils.ViewLocationUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListActivity extends BaseFragment {

	private PullRefreshLayout refreshLayout;
	private AnimTitleBar titleBar2;

	/**
	 * -1 matches no position, so the first updateTitleBar call always looks up the item and the
	 * card.
	 */
	private int currentPosition = -1;
	private ArticleModel currentArticle;
	private ArticleCardView currentCard;

	private boolean firstLoad = true;
	/**
	 * Last article that opened a section. It is kept between pages so a load-more page continues
	 * from the previous page.
	 */
	private ArticleModel previousArticle;
	private ArticleAdapter adapter;

	private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {
		@Override
		public void onRefresh() {
			loadArticles(0, 15);
		}

		@Override
		public void onLoadMore() {
			loadArticles(adapter.getItemCount(), 15);
		}

		@Override
		public void onLoadComplete(boolean hasMore) {
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			int firstVisblePos = refreshLayout.getLayoutManager().findFirstVisibleItemPosition();
			updateTitleBar(firstVisblePos);
		}

	};

	private void loadArticles(final int offset, final int limit) {
		ArticleListRequest request = new ArticleListRequest(offset, limit);
		getTaskExecutor().send(request, new ApiCallback() {
			ArrayList<ArticleModel> articles;

			// Returns 0 without a previous article. Send times, in seconds, are turned into
			// milliseconds and compared by day of year in the default time zone. A different day
			// gives 1, otherwise 2 if preArticle has a nonzero type, else 0.
			private int getSectionType(ArticleModel preArticle, ArticleModel articleModel) {
				int sectionType = 0;
				if (preArticle != null) {
					Calendar preTime = Calendar.getInstance();
					preTime.setTime(new Date((long) (preArticle.sendTime) * 1000));
					Calendar curTime = Calendar.getInstance();
					curTime.setTime(new Date((long) (articleModel.sendTime) * 1000));
					if (Math.abs(preTime.get(Calendar.DAY_OF_YEAR) - curTime.get(Calendar.DAY_OF_YEAR)) > 0) {
						sectionType = 1;    // 日期不同
					} else if (preArticle.sectionType != 0) {
						sectionType = 2;
					}
				}
				return sectionType;
			}

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				// Only a refresh stops the spinner on failure.
				if (offset == 0) {
					refreshLayout.setRefreshing(false);
				}
			}

			@Override
			public void onSuccess(String result, boolean delivery) {
				if (errNo == 0) {
					adapter.loadData(offset == 0, limit, refreshLayout, articles);
					if (offset == 0) {
						updateTitleBar(0);
					}
				} else if (offset == 0) {
					refreshLayout.setRefreshing(false);
				}
			}

			@Override
			public void parseData(JSONObject data, boolean fromCache) throws JSONException {
				super.parseData(data, fromCache);
				JSONArray array = data.optJSONArray("list");
				articles = new ArrayList<ArticleModel>();
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						ArticleModel article = new ArticleModel(array.optJSONObject(i));
						// The first three items of a refresh get type 0, and each becomes
						// previousArticle, so comparison starts with the fourth item against the
						// third. After that, only a type 1 item replaces previousArticle: if the
						// third item is on day A, a fourth on day B gets 1, and a fifth on day B
						// gets 2.
						if ((offset == 0) && (i <= 2)) {
							previousArticle = article;
							previousArticle.sectionType = 0;
						} else {
							article.sectionType = getSectionType(previousArticle, article);
							if (article.sectionType == 1) {
								previousArticle = article;
							}
						}
						articles.add(article);
					}
				}
			}
		});
	}

	/**
	 * Caches the item and card when the first visible position changes, then sets the titles.
	 * Without an item it shows the fixed title. When the card is not shown or the item does not
	 * start a day, it shows the item's date. Otherwise it shows both dates with a progress taken
	 * from the date view's offset.
	 */
	private void updateTitleBar(int position) {
		if (currentPosition != position) {
			currentPosition = position;
			if (adapter.getItems().size() > 0) {
				currentArticle = adapter.getItem(position);
				currentCard = (ArticleCardView) refreshLayout.findCardViewAt(position);
			}
		}

		if (currentArticle == null) {
			titleBar2.updateTitles(0, "致富经", "");
		} else {
			if ((currentCard == null) || (currentArticle.sectionType != 1)) {
				titleBar2.updateTitles(0, currentArticle.getDisplayDate(), "");
			} else {
				View timeView = currentCard.timeView;
				ArticleModel preArticle = adapter.getItem(position - 1);
				String sLeft = "致富经";
				if (preArticle != null) {
					sLeft = preArticle.getDisplayDate();
				}
				String sRight = currentArticle.getDisplayDate();
				int dis = ViewLocationUtils.getVerticalDistance(refreshLayout.getRecyclerView(), timeView);
				// Distance divided by minus the view's height: for a 40 px date view with dis -20
				// this gives 0.5.
				float progress = ((float) dis) / (-timeView.getHeight());
				titleBar2.updateTitles(progress, sLeft, sRight);
			}
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_article;
	}

	@Override
	protected void initViews() {
		titleBar2 = findView(R.id.title_bar);
		titleBar2.bindActivity(getBaseActivity());
		titleBar2.hideBackButton();
		titleBar2.hideSubmitButton();

		refreshLayout = findView(R.id.article_list_listview);
		titleBar2.setGotoTop(refreshLayout);
		refreshLayout.setPreLoad(10);
		adapter = new ArticleAdapter(getBaseActivity());
		refreshLayout.setAdapter(adapter);
		refreshLayout.setOnVerticalRefreshListener(refreshListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only on the first resume, with the spinner shown.
		if (firstLoad) {
			firstLoad = false;
			refreshLayout.setRefreshing(true);
			loadArticles(0, 15);
		}
	}

}
