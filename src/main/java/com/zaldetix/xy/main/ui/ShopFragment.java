/*
 * Shows the shop page: a header card with an auto-advancing banner, followed by pages of product
 * items loaded from the server. loadGoods sends the paged request. Its callback parses an optional
 * header plus the goods list and hands them to NewShopAdapter. BannerTask loops on a background
 * thread and posts nextBanner to the dispatcher every bannerInterval ms. Touches on the banner
 * pause the loop, and the loop stops when the views are destroyed. Becoming visible,
 * pull-to-refresh and dismissing the shop card all reload the first page. Event-bus updates write
 * scores into the header item.
 */
package com.zaldetix.xy.main.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.BackgroundTask;
import com.zaldetix.xy.base.JniUtils;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.net.ApiClient;
import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.eshop.holder.AmountHolder;
import com.zaldetix.xy.eshop.holder.IndexHolder;
import com.zaldetix.xy.eshop.model.HeaderModel;
import com.zaldetix.xy.eshop.model.ProductModel;
import com.zaldetix.xy.eshop.request.UserInfoRequest;
import com.zaldetix.xy.eshop.ui.NewShopAdapter;
import com.zaldetix.xy.eshop.widget.NewShopCardView;
import com.zaldetix.xy.eshop.widget.ShopCardListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment extends BaseFragment implements ShopCardListener {
    /**
     * The context is attached at creation, so the fragment has it before the pager adds it.
     */
    public static ShopFragment newInstance(Context context) {
        ShopFragment f = new ShopFragment();
        f.onAttachContext(context);
        return f;
    }

    /**
     * Mirrors the last visibility hint: set to true before onVisible2 runs and false before
     * onHidden runs.
     */
    protected boolean userVisible;
    class BannerTask extends BackgroundTask {
        boolean paused = false;
        /**
         * Milliseconds counted while the loop is not paused, in 10 ms steps. It is reset to 0 on
         * resume.
         */
        long elapsed = 0;

        BannerTask(ApiClient executor) {
            super(executor);
        }

        @Override
        protected Object doInBackground() {
            return runBannerLoop();
        }

        public void pauseBanner() {
            paused = true;
        }

        public void resumeBanner() {
            paused = false;
            // Resetting the count means the next banner change comes a full bannerInterval after
            // the touch ends, not at whatever point the old count had reached.
            elapsed = 0;
        }

        // advances the banner every bannerInterval ms until interrupted
        protected Void runBannerLoop() {
            while (true) {
                boolean hasData = true;
                try {
                    // Each pass sleeps 10 ms and then counts it, so with an interval of 4000 the
                    // banner advances once every 400 unpaused passes. The interval must stay a
                    // multiple of 10, or the modulo test never becomes 0.
                    Thread.sleep(10);
                    if (!paused) {
                        elapsed += 10;
                        if (elapsed % bannerInterval == 0) {
                            if (headerCard != null && headerCard.canAutoScroll()) {
                                // nextBanner runs through the dispatcher, not on this loop's
                                // thread.
                                postToDispatcher(new Runnable() {
                                    @Override
                                    public void run() {
                                        headerCard.nextBanner();
                                    }
                                });
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // Interruption is the only way out of the loop. It happens when the task is
                    // cancelled in onDestroyView.
                    hasData = false;
                }
                if (!hasData) {
                    break;
                }
            }
            return null;
        }
    }

    public final int bannerInterval = 4000;
    /**
     * The page number to request next. It is reset to 0 by a reset load and updated from the
     * callback after each response.
     */
    private int pageIndex;
    private PullRefreshLayout refreshLayout;
    private NewShopAdapter adapter;
    private BannerTask bannerTask;
    private HeaderModel headerModel = new HeaderModel();
    private NewShopCardView headerCard;
    
    /**
     * With reset set, the request asks for page 0 and the response's header is placed first.
     * Otherwise the stored pageIndex is requested and only goods are appended. The selected
     * category id from the header filters both cases.
     */
    private void loadGoods(final boolean reset, int pageSize) {
        UserInfoRequest req = new UserInfoRequest();
        req.addParam("rn", "" + pageSize);
        if (reset) {
            pageIndex = 0;
            req.addParam("pn", "0");
        } else {
            req.addParam("pn", "" + pageIndex);
        }
        req.addParam("cid", "" + headerModel.getSelectedCategoryId());
        getTaskExecutor().send(req, new ApiCallback() {
            // Filled by parseData and handed to the adapter in onSuccess. Each request gets its
            // own list, because a new callback is created per call.
            ArrayList<Object> items = new ArrayList<Object>();

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // Hides the loading indicator that onStart showed, so a failed request does not
                // leave it on screen.
                getBaseActivity().hideLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                getBaseActivity().showLoading();
            }

            @Override
            public void onSuccess(String response, boolean cached) {
                super.onSuccess(response, cached);
                // The page number from the callback is stored whatever errNo is, so the next
                // load-more asks for that page.
                pageIndex = pageNumber;
                if (errNo == 0) {
                    // The adapter is given the reset flag and a page size of 15, the size every
                    // caller here requests.
                    adapter.loadData(reset, 15, refreshLayout, items,
                        cached, false);
                }
                getBaseActivity().hideLoading();
            }

            @Override
            public void parseData(JSONObject response, boolean cached) throws JSONException {
                super.parseData(response, cached);
                if (reset) {
                    // The header is parsed only once. Later reset loads reuse the same
                    // HeaderModel, including its selected category and banner position.
                    if (!headerModel.hasData()) {
                        headerModel.parseJson(response.optJSONObject("header"));
                        if (headerModel.banners.size() > 0) {
                            // start far from zero, aligned to the first banner
                            headerModel.type = 1073741823 - 1073741823 % headerModel.banners.size();
                        }
                    }
                    // Only reset loads add the header, so it is always the first item of a fresh
                    // list.
                    items.add(headerModel);
                }
                JSONArray goods = response
                    .getJSONArray("goods");
                // Throws a JSONException if the response has no "goods" array.
                for (int i = 0; i < goods.length(); i++) {
                    items.add(new ProductModel(goods.optJSONObject(i)));
                }
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_new_shop;
    }

    @Override
    public void onShopCardClick(NewShopCardView card) {
        // The card is kept so that the banner loop and justifyScrollListener can reach it. Until
        // this is called, both treat the banner as absent.
        this.headerCard = card;
        headerCard.setHeaderBannerEvent(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // Down and move both pause the banner; up and cancel resume it, and
                        // other actions change nothing.
                        bannerTask.pauseBanner();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        bannerTask.resumeBanner();
                        break;
                }
                // Returning false leaves the touch unconsumed, so the banner view still handles
                // its own swipes.
                return false;
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();

        BaseTitleBar tb = findView(R.id.title_bar);
        tb.bindActivity(getActivity());
        refreshLayout = findView(R.id.shop_listview);
        tb.setGotoTop(refreshLayout);
        tb.setTitle("商城");
        tb.hideSubmitButton();

        adapter = new NewShopAdapter(getContext(), this);
        refreshLayout.setAdapter(adapter);
        refreshLayout.addCanScrollListener(justifyScrollListener);
        refreshLayout.setOnVerticalRefreshListener(refreshListener);
        // The loop starts when the views are built and keeps running until its thread is
        // interrupted when the views are destroyed.
        bannerTask = new BannerTask(getTaskExecutor().getHandler());
        bannerTask.execute();
        Log.i("Jni", JniUtils.getJniString());
    }
    
    @Override
    public void onDestroyView() {
        // Cancelling before the view is torn down ends the banner loop, so it stops posting to a
        // card that is going away.
        if (bannerTask != null) {
            bannerTask.cancel();
        }
        super.onDestroyView();
    }

    private PullRefreshLayout.IJustifyCanScrollListener justifyScrollListener = new PullRefreshLayout.IJustifyCanScrollListener() {
        @Override
        public boolean canScroll() {
            // The pull layout is told it may scroll only while the banner is scrolling. With no
            // card yet, the answer is false.
            return headerCard != null ? headerCard.isBannerScrolling() : false;
        }
    };

    IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        @Override
        public void onRefresh() {
            // A pull-to-refresh reloads page 0, header included.
            loadGoods(true, 15);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onLoadMore() {
            // Load-more requests the page stored in pageIndex, without a header.
            loadGoods(false, 15);
        }

        @Override
        public void onLoadComplete(boolean hasAppend) {
        }

    };

    @Override
    public void onShopCardDismiss() {
        // Dismissing the shop card reloads the first page with its header.
        loadGoods(true, 15);
    }
    
    /**
     * Called each time the fragment becomes visible, so every return to this tab reloads the first
     * page.
     */
    protected void onVisible2() {
        loadFirstPage();
    }

    protected void loadFirstPage() {
        loadGoods(true, 15);
    }

    protected void onHidden() {
    }

    public ShopFragment() {
        super();
    }

    @Subscribe
    public void onUpdateGoldEvent(IndexHolder holder) {
        final IndexHolder t = holder;
        // Only HeaderModel items match. The gold index from the event is written into the header's
        // totalScore.
        adapter.updateMatching(new RefreshAdapter.ItemMatcher<Object>() {
            @Override
            public boolean matches(int position, Object item) {
                return item != null && item instanceof HeaderModel;
            }
            
            @Override
            public void onMatched(int position, Object item) {
                if (item != null) {
                    HeaderModel matchedItem = (HeaderModel) item;
                    matchedItem.totalScore = t.index;
                }
            }
        });
    }
    
    @Subscribe
    public void onUpdateLoginDayEvent(AmountHolder holder) {
        final AmountHolder t = holder;
        // Same matching as the gold event, but the amount is written into the header's
        // cloginScore.
        adapter.updateMatching(new RefreshAdapter.ItemMatcher<Object>() {
            @Override
            public boolean matches(int position, Object item) {
                return item != null && item instanceof HeaderModel;
            }
            
            @Override
            public void onMatched(int position, Object item) {
                if (item != null) {
                    HeaderModel matchedItem = (HeaderModel) item;
                    matchedItem.cloginScore = t.amount;
                }
            }
        });
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        
        // Reads the hint back after super stores it, then runs the visible or hidden hook to
        // match.
        if (getUserVisibleHint()) {
            userVisible = true;
            onVisible2();
        } else {
            userVisible = false;
            onHidden();
        }
    }
}
