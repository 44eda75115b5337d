/*
 * Lets a user with a shop choose up to five crops to follow and submit them as a comma-separated
 * key list. The user's current crops are put in the selected row first. The full crop catalog is
 * then loaded: a category list on one side and a flat item list on the other, each tied to the
 * other through sortIndex and item index. Typing in the search box hides the categories and
 * filters the items off the main thread. Adding an item animates it into a scrolling row of
 * buttons, and each button can be closed to remove it. Submitting refreshes user info and posts
 * EventBus events before closing.
 */
package com.zaldetix.xy.user.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.BackgroundTask;
import com.zaldetix.xy.base.anim.ZuowuAnimationView;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.question.event.SimpleEvent;
import com.zaldetix.xy.question.event.StringFlagEvent;
import com.zaldetix.xy.question.model.CropCategoryModel;
import com.zaldetix.xy.question.model.CropItemModel;
import com.zaldetix.xy.question.request.ResourceRequest;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.request.FillInfoRequest;
import com.zaldetix.xy.user.widget.CropButtonView;
import com.zaldetix.xy.user.widget.CropCatalogAdapter;
import com.zaldetix.xy.user.widget.CropItemAdapter;
import com.zaldetix.xy.utils.ClickUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCropActivity extends BaseSlideActivity implements
        View.OnClickListener, CropCatalogAdapter.ICropCatalogAdapterListener,
        CropItemAdapter.ICropItemAdapterListener {

    private EditText searchInput;
    private View clearSearchButton;
    private TextView categoryLabel;
    private LinearLayout selectedFlowLayout;
    private PullRefreshLayout itemLayout;
    private PullRefreshLayout catalogLayout;
    private CropItemAdapter itemAdapter;
    private CropCatalogAdapter catalogAdapter;
    private HorizontalScrollView selectedScrollView;
    private ZuowuAnimationView animView;

    /**
     * catalogs and allCrops hold the last parsed server data, and filtering reads allCrops.
     * selectedCrops is shared with itemAdapter, which receives the same list in initView.
     */
    private final ArrayList<CropCategoryModel> catalogs = new ArrayList<>();
    private final ArrayList<CropItemModel> allCrops = new ArrayList<>();
    private final ArrayList<CropItemModel> selectedCrops = new ArrayList<>();
    /**
     * Set once the catalog request succeeds. Until then filterCrops warns the user, but it still
     * filters whatever allCrops holds.
     */
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Users without a shop are sent to login and the activity is finished.
        if (!UserManager.getInstance().hasShop()) {
            UserManager.getInstance().startLoginDefault();
            finish();
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * An empty keyword shows all crops straight away. Otherwise each crop whose py or name
     * contains the keyword is collected in a BackgroundTask run on apiClient's handler, and the
     * result is applied in onResult.
     */
    private void filterCrops(final String keyword) {
        if (!loaded) {
            ToastHelper.getInstance().setText("加载数据中，请稍后").show();
        }

        if (TextUtils.isEmpty(keyword)) {
            itemAdapter.setKeyword(keyword);
            itemAdapter.loadData(true, Integer.MAX_VALUE, itemLayout, allCrops);
        } else {
            final ArrayList<CropItemModel> items = new ArrayList<>();

            new BackgroundTask<Integer>(apiClient.getHandler()) {
                @Override
                protected Integer doInBackground() {
                    for (CropItemModel item : allCrops) {
                        if (item.py.contains(keyword) || item.name.contains(keyword)) {
                            items.add(item);
                        }
                    }
                    return 0;
                }

                @Override
                protected void onResult(Integer obj) {
                    // Only apply the result if the search text has not changed meanwhile
                    if (searchInput.getText().toString().equals(keyword)) {
                        itemAdapter.setKeyword(searchInput.getText().toString());
                        itemAdapter.loadData(true, Integer.MAX_VALUE, itemLayout, items);
                    }
                }
            }.execute();
        }
    }

    private void loadCrops() {
        showLoading();

        // Existing crops are added with a null view, so each button appears at once without
        // animation. They still pass the five-item limit and the duplicate check in
        // onItemAddClick.
        final List<CropItemModel> myItems = UserManager.getInstance().getUserModel().cropList;
        for (CropItemModel myItem : myItems) {
            onItemAddClick(myItem, null);
        }

        ResourceRequest request = new ResourceRequest();
        request.addParam("need", "plants");

        apiClient.send(request, new ApiCallback() {
            // The callback builds these lists itself and hands them to the adapters in onSuccess.
            // The same contents are copied into catalogs and allCrops for later filtering.
            ArrayList<CropCategoryModel> categories = new ArrayList<>();
            ArrayList<CropItemModel> cropItems = new ArrayList<>();
            int n = 0;
            @Override
            public void parseData(JSONObject data, boolean isCache) throws JSONException {
                super.parseData(data, isCache);

                JSONArray crops = data.optJSONArray("plants");
                if (crops != null) {
                    for (int i = 0; i < crops.length(); ++i) {
                        JSONObject infoObj = crops.optJSONObject(i);
                        CropCategoryModel cat = new CropCategoryModel(infoObj, i);
                        // Position of this category's first item in the flat item list
                        cat.sortIndex = n;
                        categories.add(cat);
                        cropItems.addAll(cat.items);
                        n += cat.items.size();
                    }
                    // The shared lists are replaced only when the plants array is present. Without
                    // it they keep their old contents, while the adapters below get the empty
                    // lists.
                    catalogs.clear();
                    catalogs.addAll(categories);

                    allCrops.clear();
                    allCrops.addAll(cropItems);
                }
            }

            @Override
            public void onError(VolleyError err) {
                super.onError(err);

                hideLoading();
            }

            @Override
            public void onSuccess(String response, boolean isCache) {
                // errNo is not checked here, so loaded becomes true for any successful response.
                // searchInput is read here, but it is only assigned in initView after loadCrops
                // has been called.
                super.onSuccess(response, isCache);
                catalogAdapter.loadData(true, Integer.MAX_VALUE, catalogLayout, categories);
                itemAdapter.setKeyword(searchInput.getText().toString());
                itemAdapter.loadData(true, Integer.MAX_VALUE, itemLayout, cropItems);
                loaded = true;
                hideLoading();
            }
        });
    }

    private void submitCrops() {
        if (selectedCrops.size() == 0) {
            ToastHelper.getInstance().setText("请选择一种作物").show();
        } else {
            showLoading("发送中...");
            // Joins the keys with a trailing comma and then cuts at the last comma. Keys "a" and
            // "b" give "a,b," and then "a,b".
            String cropKeys = "";
            for (int i = 0; i < selectedCrops.size(); ++i) {
                cropKeys += selectedCrops.get(i).key + ",";
            }
            if (cropKeys.endsWith(",")) {
                cropKeys = cropKeys.substring(0, cropKeys.lastIndexOf(","));
            }
            FillInfoRequest request = new FillInfoRequest();
            // Only empty if every key is empty. For example, one crop with key "" gives "," and
            // then "". In that case a single space is sent in place of an empty value.
            if (TextUtils.isEmpty(cropKeys)) {
                request.addParam("gzzuowu", " ");
            } else {
                request.addParam("gzzuowu", cropKeys);
            }
            apiClient.send(request, new ApiCallback() {
                @Override
                public void onError(VolleyError err) {
                    super.onError(err);
                    hideLoading();
                }

                @Override
                public void onSuccess(String response, boolean isCache) {
                    super.onSuccess(response, isCache);
                    if (errNo == 0) {
                        // After a successful save the user info is fetched again. The crop events
                        // are posted, the screen closed and the toast shown only after that fetch
                        // runs the callback. hideLoading is called here only on the error branch.
                        UserManager.getInstance().fetchUserInfo(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new StringFlagEvent("crop", true));
                                EventBus.getDefault().post(new SimpleEvent());
                                finish();
                                ToastHelper.getInstance().setText("提交成功").setLongDuration().show();
                            }
                        }, apiClient);
                    } else {
                        hideLoading();
                    }
                }
            });
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_crop_select);

        final BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("我关注的作物");
        titleBar.setSubmitButtonText("完成");
        titleBar.showSubmitButton();

        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCrops();
            }
        });

        selectedScrollView = findViewById(R.id.crop_select_flowlayout_scrollview);
        animView = findViewById(R.id.anim_view);
        selectedFlowLayout = findViewById(R.id.crop_select_flowlayout);

        catalogLayout = findViewById(R.id.crop_catalog);
        // The catalog list cannot be dragged, and a refresh that does start is cancelled at once.
        catalogLayout.setAllowDragged(false);
        catalogAdapter = new CropCatalogAdapter(this, this);
        catalogLayout.setAdapter(catalogAdapter);
        catalogLayout.setOnVerticalRefreshListener(new IVerticalRefreshListener() {
            @Override
            public void onScrollStateChanged(RecyclerView parent, int state) {

            }

            @Override
            public void onScrolled(RecyclerView parent, int dx, int dy) {

            }

            @Override
            public void onRefresh() {
                catalogLayout.setRefreshing(false);
            }

            @Override
            public void onLoadComplete(boolean canLoadMore) {

            }

            @Override
            public void onLoadMore() {

            }
        });

        itemLayout = findViewById(R.id.crop_item);
        itemLayout.setAllowDragged(false);
        // The title bar is bound to the item list so it can scroll that list to the top.
        titleBar.setGotoTop(itemLayout);
        // The adapter shares selectedCrops, so adds and removes made here show in its rows after
        // notifyDataSetChanged.
        itemAdapter = new CropItemAdapter(this, selectedCrops, this);
        itemLayout.setAdapter(itemAdapter);
        itemLayout.setOnVerticalRefreshListener(new IVerticalRefreshListener() {
            int lastFirstPosition = -1;

            @Override
            public void onScrollStateChanged(RecyclerView parent, int state) {

            }

            @Override
            public void onScrolled(RecyclerView parent, int dx, int dy) {
                // Runs on every scroll. It keeps the highlighted item, the floating category label
                // and the selected catalog entry in step with the first visible item.
                int firstPosition = itemLayout.getLayoutManager()
                        .findFirstVisibleItemPosition();
                int lastPosition = itemLayout.getLayoutManager()
                        .findLastVisibleItemPosition();
                itemAdapter.setSelectedPosition(firstPosition);
                if (searchInput.getText().length() == 0) {
                    categoryLabel.setVisibility(View.VISIBLE);
                    // The label text only changes when the first visible position changes, which
                    // avoids a setText on every scroll event.
                    if (lastFirstPosition != firstPosition) {
                        lastFirstPosition = firstPosition;
                        categoryLabel.setText(itemAdapter.getItem(firstPosition).fenlei);
                    }
                }

                // The top and bottom of the list are handled apart from the item's own index. With
                // 20 items and item 19 visible, 19 + 1 == 20 selects the last category, even when
                // that category's first item cannot reach the top.
                if (firstPosition == 0) {
                    catalogAdapter.selectPosition(catalogLayout, 0);
                } else if (lastPosition + 1 == itemAdapter.getItemCount()) {
                    catalogAdapter.selectPosition(catalogLayout, catalogAdapter.getItemCount() - 1);
                } else {
                    catalogAdapter.selectPosition(catalogLayout, itemAdapter.getItem(firstPosition).index);
                }
            }

            @Override
            public void onRefresh() {
                itemLayout.setRefreshing(false);
            }

            @Override
            public void onLoadComplete(boolean canLoadMore) {

            }

            @Override
            public void onLoadMore() {

            }
        });

        // Must come after animView, selectedFlowLayout, selectedScrollView and itemAdapter are
        // assigned, because adding the user's existing crops uses all of them synchronously.
        loadCrops();

        searchInput = findViewById(R.id.search_search_text);
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // While text is present, the clear button is shown and the catalog and category
                // label are hidden. When the text is cleared, filterCrops("") restores the full
                // list.
                clearSearchButton.setVisibility(s.length() == 0 ? View.GONE
                        : View.VISIBLE);
                catalogLayout.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
                categoryLabel.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
                filterCrops(s.toString());
            }
        });
        clearSearchButton = findViewById(R.id.search_clear_btn);
        clearSearchButton.setOnClickListener(this);
        categoryLabel = findViewById(R.id.fenlei_flow);
    }

    @Override
    public void onClick(View v) {
        if (!ClickUtils.isFastClick()) {
            if (v == clearSearchButton) {
                // Clearing the text fires afterTextChanged, which shows the catalog again and
                // reloads all crops.
                searchInput.setText("");
            }
        }
    }

    @Override
    public void onItemAddClick(final CropItemModel b, final View view) {
        // New adds are ignored while a fly-in animation is running.
        if (animView.isShown()) {
            return;
        }

        // The limit is five, checked before the duplicate test, so a sixth tap shows the limit
        // toast even for a crop already chosen.
        if (selectedCrops.size() >= 5) {
            ToastHelper.getInstance().setText(String.format("最多可关注%s个作物，取消关注后可添加关注另外的作物", 5)).setLongDuration().show();
        } else {
            if (!selectedCrops.contains(b)) {
                final CropButtonView buttonView = new CropButtonView(this);
                // When animating from a tapped view, the button stays invisible until the
                // transition ends, so the crop seems to land in it.
                buttonView.getInnerView().setVisibility(view != null ? View.INVISIBLE : View.VISIBLE);
                buttonView.setOnClose(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing undoes the add: the button leaves the row, the crop leaves the
                        // shared list, and the adapter redraws.
                        selectedFlowLayout.removeView(buttonView.getInnerView());
                        selectedCrops.remove(b);
                        itemAdapter.notifyDataSetChanged();
                    }
                });
                buttonView.setInfo(b);
                selectedCrops.add(b);
                selectedFlowLayout.addView(buttonView.getInnerView());
                // Once the fifth crop is added the row scrolls to its right end, and otherwise to
                // its start. Both scrolls are posted through apiClient's handler instead of being
                // run at once.
                if (selectedCrops.size() > 4) {
                    apiClient.getHandler().postIfNotCancelled(new Runnable() {
                        @Override
                        public void run() {
                            selectedScrollView.fullScroll(View.FOCUS_RIGHT);
                        }
                    });
                } else {
                    apiClient.getHandler().postIfNotCancelled(new Runnable() {
                        @Override
                        public void run() {
                            selectedScrollView.fullScroll(View.FOCUS_LEFT);
                        }
                    });
                }

                // Only taps from the list animate. Calls with a null view, as from loadCrops, skip
                // the transition and the adapter refresh that follows it.
                if (view != null) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            animView.setVisibility(View.VISIBLE);
                            animView.startTransition(view, buttonView.getInnerView(), 500, 2, new Runnable() {
                                @Override
                                public void run() {

                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    // At the end of the transition the button is revealed, the
                                    // animation view hidden, and the list redrawn to show the new
                                    // selection.
                                    buttonView.getInnerView().setVisibility(View.VISIBLE);
                                    animView.setVisibility(View.GONE);
                                    itemAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                }
            } else {
                ToastHelper.getInstance().setText("已添加：）").setShortDuration().show();
            }
        }
    }

    @Override
    public void onCatalogSelected(CropCategoryModel m) {
        // sortIndex is the category's first position in the flat list, as set in loadCrops.
        itemLayout.scrollToOffset(m.sortIndex, 0);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release while search text is present clears the search and hides the keyboard,
        // and the event is consumed. Otherwise it goes to the default handling.
        if (searchInput.getText().length() > 0) {
            searchInput.setText("");
            hideKeyBoard(searchInput);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
