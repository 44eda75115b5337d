/*
 * Shows a paged, pull-to-refresh list of articles and keeps the title bar showing the date group
 * of the topmost visible card. The first load starts in onResume. After that, refresh fetches the
 * first 15 items and load-more fetches 15 from the current item count, both through loadArticles.
 * Its callback parses each JSON entry into an ArticleModel and assigns a sectionType by comparing
 * its send day with lastSection. updateHeader later reads that sectionType to decide whether the
 * title bar animates between two dates.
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
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.utils.ViewLocationUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleActivity extends BaseActivity {
    private PullRefreshLayout refreshLayout;
    private AnimTitleBar titleBar;
    /**
     * Holds the most recent article that began a section. It is shared across loadArticles calls,
     * so grouping continues from one page to the next, and each first-page parse resets it.
     */
    private ArticleModel lastSection;

    private ArticleCardView currentCard;
    private ArticleModel currentArticle;

    private boolean firstLoad = true;
    private ArticleAdapter adapter;
    private int lastPosition = -1;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_article);
        titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.showBackButton();

        refreshLayout = findViewById(R.id.article_list_listview);
        titleBar.setGotoTop(refreshLayout);
        refreshLayout.setPreLoad(10);

        adapter = new ArticleAdapter(this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.setOnVerticalRefreshListener(refreshListener);
    }

    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        @Override
        public void onRefresh() {
            loadArticles(0, 15);

        }

        @Override
        public void onLoadComplete(boolean hasMore) {
        }

        @Override
        public void onLoadMore() {
            loadArticles(adapter.getItemCount(), 15);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Runs on every scroll event, so the title transition keeps following the header even
            // while the first visible position stays the same.
            int currentPosition = refreshLayout.getLayoutManager().findFirstVisibleItemPosition();
            updateHeader(currentPosition);
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // The guard makes only the first resume show the spinner and fetch the first page; later
        // resumes do not reload.
        if (firstLoad) {
            firstLoad = false;
            refreshLayout.setRefreshing(true);
            loadArticles(0, 15);
        }
    }

    private void updateHeader(int currentPosition) {
        // The article and card are looked up only when the first visible position changes. Between
        // changes, the cached ones are reused while the offset below is recomputed.
        if (lastPosition != currentPosition) {
            lastPosition = currentPosition;
            if (adapter.getItems().size() > 0) {
                currentArticle = adapter.getItem(currentPosition);
                currentCard = (ArticleCardView) refreshLayout.findCardViewAt(currentPosition);
            }
        }

        if (currentArticle == null)
            titleBar.updateTitles(0.0f, "致富经", "");
        else {
            // Only a card that starts a new day animates. The fraction is its time view's vertical
            // distance divided by minus its height: for example, a distance of -30 with a 60 pixel
            // header gives 0.5, blending the previous item's date into this one's.
            if (currentCard != null && currentArticle.sectionType == 1) {
                View header = currentCard.timeView;
                ArticleModel lastArticle = adapter.getItem(currentPosition - 1);
                String lastTitle = (lastArticle == null) ? "致富经" : lastArticle.getDisplayDate();
                String currentTitle = currentArticle.getDisplayDate();
                int distance = ViewLocationUtils.getVerticalDistance(refreshLayout.getRecyclerView(), header);
                titleBar.updateTitles((float) distance / -header.getHeight(), lastTitle, currentTitle);
            } else {
                titleBar.updateTitles(0.0f, currentArticle.getDisplayDate(), "");
            }
        }
    }

    //load data
    private void loadArticles(final int offset, final int count) {
        ArticleListRequest request = new ArticleListRequest(offset, count);
        apiClient.send(request, new ApiCallback() {
            ArrayList<ArticleModel> articles;

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // Only first-page requests stop the refresh indicator; a failed load-more leaves
                // the layout as it is.
                if (offset == 0)
                    refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String response, boolean fromCache) {
                if (errNo != 0) {
                    if (offset == 0)
                        refreshLayout.setRefreshing(false);
                    return;
                }
                // The flag offset == 0 tells the adapter whether this is the first page.
                // Afterwards, updateHeader(0) sets the title from the new top item.
                ArticleActivity.this.adapter.loadData(offset == 0, count, refreshLayout, articles);
                if (offset == 0)
                    updateHeader(0);
            }

            @Override
            public void parseData(JSONObject data, boolean fromCache) throws JSONException {
                super.parseData(data, fromCache);

                JSONArray jsonArray = data.optJSONArray("list");

                articles = new ArrayList<>();
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ArticleModel article = new ArticleModel(jsonArray.optJSONObject(i));
                        // On the first page, items 0 to 2 are forced to type 0 and each becomes
                        // lastSection, so item 3 is compared with item 2. If item 3 shares item
                        // 2's day, it also gets type 0.
                        if (offset == 0 && i <= 2) {
                            lastSection = article;
                            article.sectionType = 0;
                        } else {
                            article.sectionType = sectionOf(lastSection, article);
                            if (article.sectionType == 1) {
                                lastSection = article;
                            }
                        }
                        articles.add(article);
                    }
                }
            }

            private int sectionOf(ArticleModel lastArticle, ArticleModel article) {
                int type = 0;
                if (lastArticle == null)
                    return type;

                Calendar lastDate = Calendar.getInstance();
                lastDate.setTime(new Date(lastArticle.sendTime * 1000));

                Calendar date = Calendar.getInstance();
                date.setTime(new Date(article.sendTime * 1000));

                // Only DAY_OF_YEAR in the default time zone is compared. A different day gives 1;
                // the same day gives 2 after a type 1 or 2 section and 0 after a type 0 section.
                if (Math.abs(lastDate.get(Calendar.DAY_OF_YEAR) - date.get(Calendar.DAY_OF_YEAR)) > 0) {
                    type = 1;
                } else if (lastArticle.sectionType != 0) {
                    type = 2;
                }
                return type;
            }

        });
    }

}
