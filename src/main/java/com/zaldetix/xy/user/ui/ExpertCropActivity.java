/*
 * Lets the user pick up to 10 crops from a catalogue loaded from the server, then returns the
 * picks to the caller. initData reads any earlier selection from the launching intent. initView
 * wires a category list beside a flat crop list and starts loadCrops, which fills both lists and
 * re-adds the earlier picks as chips in flowLayout. Scrolling the crop list moves the category
 * highlight, tapping a category scrolls the crop list, and typing filters the flat list on a
 * background task. selectedItems is shared with the item adapter, and finishWithSelection hands it
 * back under the same extra key it was read from.
 */
package com.zaldetix.xy.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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
import com.zaldetix.xy.question.model.CropCategoryModel;
import com.zaldetix.xy.question.model.CropItemModel;
import com.zaldetix.xy.question.request.ResourceRequest;
import com.zaldetix.xy.user.widget.CropButtonView;
import com.zaldetix.xy.user.widget.CropCatalogAdapter;
import com.zaldetix.xy.user.widget.CropItemAdapter;
import com.zaldetix.xy.utils.ClickUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertCropActivity extends BaseSlideActivity implements View.OnClickListener, CropCatalogAdapter.ICropCatalogAdapterListener, CropItemAdapter.ICropItemAdapterListener {

	private CropCatalogAdapter catalogAdapter;
	private CropItemAdapter itemAdapter;
	private PullRefreshLayout catalogRefresh;
	private PullRefreshLayout itemRefresh;

	private LinearLayout flowLayout;
	private EditText searchText;
	private View searchClearButton;
	private TextView categoryText;

	private ZuowuAnimationView animView;

	private final ArrayList<CropCategoryModel> catalogs = new ArrayList<CropCategoryModel>();
	/**
	 * Every crop of every category, joined in category order; its positions are the flat positions
	 * that sortIndex points into, and it is the list that searches filter.
	 */
	private final ArrayList<CropItemModel> allCropItems = new ArrayList<CropItemModel>();
	/**
	 * Current picks, capped at 10 by onItemAddClick; this same list object is given to
	 * CropItemAdapter, so changes here are followed by notifyDataSetChanged.
	 */
	private final ArrayList<CropItemModel> selectedItems = new ArrayList<CropItemModel>();
	/**
	 * Picks received from the launching intent; loadCrops turns each one into a chip before
	 * sending its request.
	 */
	private final ArrayList<CropItemModel> initialSelection = new ArrayList<CropItemModel>();
	/**
	 * Set only after a successful load; until then searchCrops still runs but warns the user
	 * first.
	 */
	private boolean dataLoaded=false;

	@Override
	protected void initView() {
		super.initView();

		this.setContentView(R.layout.activity_crop_select);

		BaseTitleBar titleBar=findViewById(R.id.title_bar);
		titleBar.setTitle("擅长作物");
		titleBar.setSubmitButtonText("完成");
		titleBar.setSubmitOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishWithSelection();
			}
		});

		animView = findViewById(R.id.anim_view);

		flowLayout = findViewById(R.id.crop_select_flowlayout);

		// 作物分类
		catalogRefresh = findViewById(R.id.crop_catalog);
		// Dragging is off for both lists, and their onRefresh callbacks only reset the spinner.
		catalogRefresh.setAllowDragged(false);
		catalogAdapter = new CropCatalogAdapter(this, this);
		catalogRefresh.setAdapter(catalogAdapter);
		catalogRefresh.setOnVerticalRefreshListener(new IVerticalRefreshListener() {

			@Override
			public void onScrollStateChanged(RecyclerView rv, int state) {

			}

			@Override
			public void onScrolled(RecyclerView rv, int dx, int dy) {

			}

			@Override
			public void onRefresh() {
				catalogRefresh.setRefreshing(false);
			}

			@Override
			public void onLoadMore() {

			}

			@Override
			public void onLoadComplete(boolean hasMore) {

			}
		});

		// 作物列表;
		itemRefresh = findViewById(R.id.crop_item);
		itemRefresh.setAllowDragged(false);
		titleBar.setGotoTop(itemRefresh);
		itemAdapter = new CropItemAdapter(this, selectedItems, this);
		itemRefresh.setAdapter(itemAdapter);
		itemRefresh.setOnVerticalRefreshListener(new IVerticalRefreshListener() {

			// Last top position whose category was written to the header; starting at -1 makes the
			// first scroll always set the text.
			int lastFirstVisible = -1;

			@Override
			public void onScrollStateChanged(RecyclerView rv, int state) {

			}

			@Override
			public void onScrolled(RecyclerView rv, int dx, int dy) {
				int firstVisibleItem=itemRefresh.getLayoutManager().findFirstVisibleItemPosition();
				int lastVisibleItem=itemRefresh.getLayoutManager().findLastVisibleItemPosition();

				itemAdapter.setSelectedPosition(firstVisibleItem);
				// The floating category header is shown and updated only while the search box is
				// empty.
				if (searchText.getText().length()==0) {
					categoryText.setVisibility(View.VISIBLE);
					// Rewrites the header only when the top row changes, not on every scrolled
					// pixel.
					if (lastFirstVisible!=firstVisibleItem) {
						lastFirstVisible=firstVisibleItem;
						categoryText.setText(itemAdapter.getItem(firstVisibleItem).fenlei);
					}
				}
				// Keeps the category list in step with the crop list: at the top the first
				// category is chosen, and when the last crop is visible the last category is
				// chosen, even if its crops cannot scroll up to the top. Otherwise the category
				// index of the top crop is chosen.
				if (firstVisibleItem==0) {
					catalogAdapter.selectPosition(catalogRefresh, 0);
				} else if (lastVisibleItem+1==itemAdapter.getItemCount()) {
					catalogAdapter.selectPosition(catalogRefresh, catalogAdapter.getItemCount()-1);
				} else {
					catalogAdapter.selectPosition(catalogRefresh, itemAdapter.getItem(firstVisibleItem).index);
				}
			}

			@Override
			public void onRefresh() {
				itemRefresh.setRefreshing(false);
			}

			@Override
			public void onLoadMore() {

			}

			@Override
			public void onLoadComplete(boolean hasMore) {

			}
		});

		loadCrops();

		// 搜索框
		searchText = findViewById(R.id.search_search_text);
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Text in the box hides the category list and header and shows the clear button;
				// an empty box restores them and, through searchCrops, the full list.
				searchClearButton.setVisibility(editable.length()==0?View.GONE:View.VISIBLE);

				catalogRefresh.setVisibility(editable.length()==0?View.VISIBLE:View.GONE);
				categoryText.setVisibility(editable.length()==0?View.VISIBLE:View.GONE);
				searchCrops(editable.toString());
			}
		});
		searchClearButton = findViewById(R.id.search_clear_btn);
		searchClearButton.setOnClickListener(this);
		categoryText = findViewById(R.id.fenlei_flow);
	}

	/**
	 * Filters allCropItems for entries whose py field or name contains the keyword, using a
	 * case-sensitive substring match; an empty keyword reloads the full list at once.
	 */
	private void searchCrops(final String keyword) {
		// The warning does not stop the search; before loading, allCropItems is empty, so any
		// search finds nothing.
		if (!dataLoaded) {
			ToastHelper.getInstance().setText("加载数据中，请稍后").show();
		}

		if (TextUtils.isEmpty(keyword)) {
			itemAdapter.setKeyword(keyword);
			itemAdapter.loadData(true, Integer.MAX_VALUE, itemRefresh, allCropItems);
		} else {
			// A new list for each call, so an earlier, slower task never writes into a later
			// task's results.
			final ArrayList<CropItemModel> matches=new ArrayList<CropItemModel>();
			
			new BackgroundTask<Integer>(NetworkHelper.getExecutor()) {

				@Override
				protected Integer doInBackground() {
					for (CropItemModel item : allCropItems) {
						if (item.py.contains(keyword) || item.name.contains(keyword)) {
							matches.add(item);
						}
					}
					return 0;
				}

				// Results are dropped if the text changed while the task ran. For example, typing
				// "a" then "ab" quickly discards the "a" matches even if they arrive last.
				@Override
				protected void onResult(Integer res) {
					// 只在关键字未变化时刷新结果
					if (searchText.getText().toString().equals(keyword)) {
						itemAdapter.setKeyword(searchText.getText().toString());
						itemAdapter.loadData(true, Integer.MAX_VALUE, itemRefresh, matches);
					}
				}
				
			}.execute();
		}
	}

	/**
	 * Shows the loading indicator and rebuilds chips for the earlier picks, passing a null view so
	 * they appear without animation. Then it requests the "plants" resource.
	 */
	private void loadCrops() {
		showLoading();

		for (CropItemModel item : initialSelection) {
			onItemAddClick(item, null);
		}
		
		ResourceRequest request=new ResourceRequest();
		request.addParam("need", "plants");
		NetworkHelper.sendRequest(request, new ApiCallback() {
			ArrayList<CropCategoryModel> categories = new ArrayList<CropCategoryModel>();
			ArrayList<CropItemModel> items = new ArrayList<CropItemModel>();
			// Running count of crops in earlier categories, used as each category's start position
			// in the flat list.
			int offset = 0;

			@Override
			public void parseData(JSONObject obj, boolean isFromCache) throws JSONException {
				super.parseData(obj, isFromCache);

				JSONArray array = obj.optJSONArray("plants");
				if (array != null) {
					for (int i=0; i<array.length(); ++i) {
						CropCategoryModel category=new CropCategoryModel(array.optJSONObject(i), i);
						// Example: categories with 3, 5 and 2 crops get sortIndex 0, 3 and 8, the
						// flat positions of their first crops, which onCatalogSelected scrolls to.
						category.sortIndex = offset;
						categories.add(category);
						items.addAll(category.items);
						offset += category.items.size();
					}

					// The shared lists are replaced only when the response has a plants array;
					// otherwise they keep their previous contents.
					catalogs.clear();
					catalogs.addAll(categories);

					allCropItems.clear();
					allCropItems.addAll(items);
				}
			}

			@Override
			public void onSuccess(String obj, boolean isFromCache) {
				super.onSuccess(obj, isFromCache);
				catalogAdapter.loadData(true, Integer.MAX_VALUE, catalogRefresh, categories);
				// The adapter gets the current search text as its keyword, but the list it shows
				// is the full, unfiltered one.
				itemAdapter.setKeyword(searchText.getText().toString());
				itemAdapter.loadData(true, Integer.MAX_VALUE, itemRefresh, items);
				dataLoaded=true;
				hideLoading();
			}

			@Override
			public void onError(VolleyError obj) {
				// On failure the indicator goes away but dataLoaded stays false, so later searches
				// keep showing the wait message.
				super.onError(obj);
				hideLoading();
			}
		});
	}

	@Override
	protected boolean isSwipeBackEnabled() {
		return false;
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle !=null) {
			// Any failure reading the extra is swallowed. This includes an absent list, which
			// makes addAll throw after clear, leaving initialSelection empty.
			try {
				ArrayList<CropItemModel> as=bundle.getParcelableArrayList("BUNDLE_CROP_SELECTDATA");
				initialSelection.clear();
				initialSelection.addAll(as);

			}catch (Throwable ex){}
		}
		super.initData();
	}

	@Override
	public void onClick(View view) {
		if(ClickUtils.isFastClick()){
			return;
		}

		// Clearing the text fires afterTextChanged, which restores the category list and the full
		// crop list.
		if (view == searchClearButton) {
			searchText.setText("");
		}
	}

	@Override
	public void onItemAddClick(final CropItemModel item, View view) {
		// While the fly-in animation runs, animView is visible and further adds are ignored.
		if (animView.isShown()) {
			return;
		}

		// At 10 picks nothing is added and a long toast states the limit. Below that, contains
		// uses the model's equality, so an item that is already picked only gets a short toast.
		if (selectedItems.size()>=10) {
			ToastHelper.getInstance().setText(String.format("最多可关注%s个作物，取消关注后可添加关注另外的作物", 10)).setLongDuration().show();
		} else {
			if (!selectedItems.contains(item)) {
				final CropButtonView button = new CropButtonView(this);
				// With a source view, the chip starts invisible and is revealed when the animation
				// ends; with null, as from loadCrops, it shows at once.
				button.getInnerView().setVisibility(view!=null?View.INVISIBLE:View.VISIBLE);
				button.setOnClose(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closing a chip removes both its view and the item, then refreshes the
						// adapter that reads selectedItems.
						flowLayout.removeView(button.getInnerView());
						selectedItems.remove(item);
						itemAdapter.notifyDataSetChanged();
					}
				});
				button.setInfo(item);
				selectedItems.add(item);
				flowLayout.addView(button.getInnerView());
				if (view!=null) {
					view.post(new Runnable() {
						@Override
						public void run() {
							animView.setVisibility(View.VISIBLE);
							// Animates from the tapped view to the chip with the values 500 and
							// 2.f as given. The end callback reveals the chip, hides animView so
							// adds are accepted again, and refreshes the list.
							animView.startTransition(view, button.getInnerView(), 500, 2.f, new Runnable() {
								@Override
								public void run() {

								}
							}, new Runnable() {
								@Override
								public void run() {
									button.getInnerView().setVisibility(View.VISIBLE);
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
	public void onCatalogSelected(CropCategoryModel category) {
		// Scrolls the flat list to the category's first crop at sortIndex.
		itemRefresh.scrollToOffset(category.sortIndex, 0);
	}

	private void finishWithSelection() {
		Intent intent = getIntent();

		// Without an intent, the activity closes with no result. Otherwise the picks go back under
		// the key that initData reads, with result code 4.
		if (intent != null) {
			intent.putParcelableArrayListExtra("BUNDLE_CROP_SELECTDATA", selectedItems);
			setResult(4, intent);
		}
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Any key release, not only back, first clears a non-empty search and hides the keyboard,
		// consuming the event. The default handling runs only when the search box is empty.
		if (searchText.getText().length()>0) {
			searchText.setText("");
			hideKeyBoard(searchText);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
