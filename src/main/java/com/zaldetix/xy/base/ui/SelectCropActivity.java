package com.zaldetix.xy.base.ui;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.question.event.CropItemsEvent;
import com.zaldetix.xy.question.model.CropCategoryModel;
import com.zaldetix.xy.question.model.CropItemModel;
import com.zaldetix.xy.question.request.ResourceRequest;
import com.zaldetix.xy.user.widget.CropButtonView;
import com.zaldetix.xy.user.widget.CropCatalogAdapter;
import com.zaldetix.xy.user.widget.CropItemAdapter;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Picks the crops of a question from the categorized crop list, with search. It starts from the
 * crops given in BUNDLE_CROPS; "完成" posts the selection as a CropItemsEvent and closes.
 */
public class SelectCropActivity extends BaseSlideActivity implements
        View.OnClickListener, CropCatalogAdapter.ICropCatalogAdapterListener,
        CropItemAdapter.ICropItemAdapterListener {
    private static final int MAX_CROPS = 5;

    private EditText searchInput;
    private View clearSearchButton;
    private TextView categoryLabel;
    private LinearLayout selectedFlowLayout;
    private HorizontalScrollView selectedScrollView;
    private PullRefreshLayout itemLayout;
    private PullRefreshLayout catalogLayout;
    private CropItemAdapter itemAdapter;
    private CropCatalogAdapter catalogAdapter;

    private final ArrayList<CropItemModel> allCrops = new ArrayList<>();
    private final ArrayList<CropItemModel> selectedCrops = new ArrayList<>();
    private ArrayList<CropItemModel> initialCrops;

    @Override
    protected void initData() {
        super.initData();
        initialCrops = getIntent().getParcelableArrayListExtra("BUNDLE_CROPS");
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_crop_select);

        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("选择作物");
        titleBar.setSubmitButtonText("完成");
        titleBar.showSubmitButton();
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new CropItemsEvent(new ArrayList<>(selectedCrops)));
                finish();
            }
        });

        selectedScrollView = findViewById(R.id.crop_select_flowlayout_scrollview);
        selectedFlowLayout = findViewById(R.id.crop_select_flowlayout);
        categoryLabel = findViewById(R.id.fenlei_flow);

        catalogLayout = findViewById(R.id.crop_catalog);
        catalogLayout.setAllowDragged(false);
        catalogAdapter = new CropCatalogAdapter(this, this);
        catalogLayout.setAdapter(catalogAdapter);

        itemLayout = findViewById(R.id.crop_item);
        itemLayout.setAllowDragged(false);
        itemAdapter = new CropItemAdapter(this, selectedCrops, this);
        itemLayout.setAdapter(itemAdapter);
        itemLayout.setOnVerticalRefreshListener(new IVerticalRefreshListener() {
            @Override
            public void onRefresh() {
                itemLayout.setRefreshing(false);
            }

            @Override
            public void onLoadMore() {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (itemAdapter.getItemCount() == 0) {
                    return;
                }
                // The catalog highlight and the category label follow the first visible item.
                int firstPosition = Math.max(0, itemLayout.getLayoutManager().findFirstVisibleItemPosition());
                itemAdapter.setSelectedPosition(firstPosition);
                CropItemModel first = itemAdapter.getItem(firstPosition);
                if (searchInput.getText().length() == 0) {
                    categoryLabel.setText(first.fenlei);
                }
                catalogAdapter.selectPosition(catalogLayout, first.index);
            }

            @Override
            public void onLoadComplete(boolean canLoadMore) {
            }
        });

        searchInput = findViewById(R.id.search_search_text);
        clearSearchButton = findViewById(R.id.search_clear_btn);
        clearSearchButton.setOnClickListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearSearchButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                // Search results are not grouped, so the catalog and label are hidden meanwhile.
                catalogLayout.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
                categoryLabel.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
                filterCrops(s.toString());
            }
        });

        if (initialCrops != null) {
            for (CropItemModel crop : initialCrops) {
                onItemAddClick(crop, null);
            }
        }
        loadCrops();
    }

    /**
     * Crops whose pinyin or name contains the keyword; an empty keyword shows all.
     */
    private void filterCrops(String keyword) {
        ArrayList<CropItemModel> items = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            items.addAll(allCrops);
        } else {
            for (CropItemModel item : allCrops) {
                if (item.py.contains(keyword) || item.name.contains(keyword)) {
                    items.add(item);
                }
            }
        }
        itemAdapter.setKeyword(keyword);
        itemAdapter.loadData(true, Integer.MAX_VALUE, itemLayout, items);
    }

    private void loadCrops() {
        showLoading();
        ResourceRequest request = new ResourceRequest();
        request.addParam("need", "plants");
        apiClient.send(request, new ApiCallback() {
            final ArrayList<CropCategoryModel> categories = new ArrayList<>();
            final ArrayList<CropItemModel> cropItems = new ArrayList<>();

            @Override
            public void parseData(JSONObject data, boolean isCache) throws JSONException {
                super.parseData(data, isCache);
                JSONArray crops = data.optJSONArray("plants");
                if (crops != null) {
                    categories.clear();
                    cropItems.clear();
                    for (int i = 0; i < crops.length(); ++i) {
                        CropCategoryModel category = new CropCategoryModel(crops.optJSONObject(i), i);
                        // position of the category's first item in the flat item list
                        category.sortIndex = cropItems.size();
                        categories.add(category);
                        cropItems.addAll(category.items);
                    }
                }
            }

            @Override
            public void onError(VolleyError err) {
                super.onError(err);
                hideLoading();
            }

            @Override
            public void onSuccess(String response, boolean isCache) {
                super.onSuccess(response, isCache);
                allCrops.clear();
                allCrops.addAll(cropItems);
                catalogAdapter.loadData(true, Integer.MAX_VALUE, catalogLayout, categories);
                filterCrops(searchInput.getText().toString());
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == clearSearchButton) {
            searchInput.setText("");
        }
    }

    /**
     * Adds a crop to the selected strip, where its close button takes it out again.
     */
    @Override
    public void onItemAddClick(final CropItemModel crop, View view) {
        if (selectedCrops.contains(crop)) {
            ToastHelper.getInstance().setText("已添加：）").setShortDuration().show();
            return;
        }
        if (selectedCrops.size() >= MAX_CROPS) {
            ToastHelper.getInstance().setText(String.format("最多可选择%s个作物", MAX_CROPS)).show();
            return;
        }
        final CropButtonView buttonView = new CropButtonView(this);
        buttonView.setInfo(crop);
        buttonView.setOnClose(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedFlowLayout.removeView(buttonView.getInnerView());
                selectedCrops.remove(crop);
                itemAdapter.notifyDataSetChanged();
            }
        });
        selectedCrops.add(crop);
        selectedFlowLayout.addView(buttonView.getInnerView());
        itemAdapter.notifyDataSetChanged();
        selectedScrollView.post(new Runnable() {
            @Override
            public void run() {
                selectedScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    @Override
    public void onCatalogSelected(CropCategoryModel category) {
        itemLayout.scrollToOffset(category.sortIndex, 0);
    }
}
