/*
 * Runs the shop owner's edit screen. It loads the shop's status, goods and promotions with a
 * StatusRequest, fills two fixed-height lists and shows a status banner. Goods and promotions are
 * deleted through one shared confirm popup. onCreate registers with EventBus and starts the first
 * load. parseData fills shopModel, shopStatus and statusMessage, and onSuccess reads those fields
 * to rebuild the lists, so it depends on parseData having run first. The scroll offset is saved in
 * onPause and restored after resume and after every reload, and EventBus events put newly posted
 * goods or promotions at the top of their list.
 */
package com.zaldetix.xy.shop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.ConfirmPopupWindow;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.FixHeightListView;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.push.model.PushNotifyIds;
import com.zaldetix.xy.shop.request.DeleteGoodsRequest;
import com.zaldetix.xy.shop.request.DeletePromotionRequest;
import com.zaldetix.xy.shop.request.StatusRequest;
import com.zaldetix.xy.shop.model.ShopGoodsModel;
import com.zaldetix.xy.shop.model.ShopModel;
import com.zaldetix.xy.shop.model.ShopPromotionModel;
import com.zaldetix.xy.shop.widget.ShopMenuPopup;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.StatisticsUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 农资店编辑页主页
 */
public class ShopDetailEditActivity extends BaseSlideActivity implements
        View.OnClickListener {
    /**
     * Static so another screen can request a refresh without a reference to this instance;
     * onResume clears it and reloads once.
     */
    public static boolean needReload = false;
    private ScrollView scrollView;
    private BaseTitleBar titleBar;
    private FixHeightListView goodsListView;
    private GoodListEditAdapter goodsAdapter;
    private FixHeightListView promotionListView;
    private ShopPromotionEditAdapter promotionAdapter;
    private ShopModel shopModel;
    private ShopMenuPopup shopMenu;
    private ConfirmPopupWindow confirmPopup;
    private View emptyView;
    private View alertRoot;
    private TextView alertText;
    /**
     * Status from the last load: 0 and 2 hide the banner, 3 makes the banner open
     * ShopInfoEditActivity, and any other value shows the banner without an action.
     */
    private int shopStatus;
    private String statusMessage = "";
    /**
     * Set only by a successful deletion; finish() records the MYSHOP_EDIT statistic only when this
     * is true.
     */
    private boolean dataChanged = false;
    /**
     * Vertical scroll offset captured in onPause and reapplied after resume and after each reload,
     * so replacing list contents does not jump the page to the top.
     */
    private int savedScrollY = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_shop_detail_edit);
        confirmPopup = new ConfirmPopupWindow(this);
        titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.setTitle("我的农资店");
        titleBar.showSubmitButton();
        titleBar.setSubmitButtonText("提交");
        titleBar.showTitleMenuBtn();
        titleBar.setMenuIcon(R.drawable.icon_more);
        // menu popup
        shopMenu = new ShopMenuPopup(this);
        titleBar.setTitleMenuBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A shopId of 0 means the status response has not been parsed yet, so the menu
                // would have no shop to act on.
                if (shopModel == null || shopModel.shopId == 0) {
                    ToastHelper.getInstance()
                            .setText("数据加载中，请稍后~~").show();
                    return;
                }
                shopMenu.show(titleBar.getTitleMenuBtn());
            }
        });
        goodsListView = findViewById(R.id.my_goods_view);
        // Overriding notifyDataSetChanged keeps the empty view in step with both lists after every
        // reload, removal or insertion made through this adapter.
        goodsAdapter = new GoodListEditAdapter(this, new ArrayList<ShopGoodsModel>()) {
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                updateEmptyView();
            }
        };
        goodsListView.setAdapter(goodsAdapter);
        promotionListView = findViewById(R.id.my_promotions_view);
        promotionAdapter = new ShopPromotionEditAdapter(this, new ArrayList<ShopPromotionModel>()) {
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                updateEmptyView();
            }
        };
        promotionListView.setAdapter(promotionAdapter);
        alertRoot = findViewById(R.id.shop_alert_root);
        alertText = findViewById(R.id.shop_alert_text);
        scrollView = findViewById(R.id.shop_scroll);
        emptyView = findViewById(R.id.shop_empty);
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveScrollPosition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first load so goods or promotions posted from other screens reach
        // the subscriber methods; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        loadShopInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PushNotifyIds.cancelMainNotify();
        // Runs on every resume, including the first, where the offset is still 0.
        restoreScrollPosition();
        if (needReload) {
            needReload = false;
            loadShopInfo();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadShopInfo() {
        // Without a shop no request is sent, and both lists stay empty.
        if (UserManager.getInstance().hasShop()) {
            showLoading("获取农资店信息中...");
            StatusRequest request = new StatusRequest();
            apiClient.send(request, new ApiCallback() {

                @Override
                public void onError(VolleyError error) {
                    hideLoading();
                    super.onError(error);
                }

                @Override
                public void onSuccess(String result, boolean fromCache) {
                    super.onSuccess(result, fromCache);
                    updateStatusAlert();
                    hideLoading();
                    // Clearing before addAll makes a reload replace the list contents instead of
                    // appending duplicates.
                    goodsAdapter.clear();
                    goodsAdapter.addAll(shopModel.goods);
                    goodsAdapter.notifyDataSetChanged();
                    promotionAdapter.clear();
                    promotionAdapter.addAll(shopModel.promotions);
                    promotionAdapter.notifyDataSetChanged();
                    // Restored again after refilling, because the new list heights change the
                    // scrollable range that the earlier restore applied to.
                    restoreScrollPosition();
                    onShopDataLoaded();
                }

                @Override
                public void parseData(JSONObject jObject, boolean fromCache)
                        throws JSONException {
                    super.parseData(jObject, fromCache);
                    shopModel = new ShopModel(jObject.optJSONObject("shop"));
                    // The menu gets each freshly parsed model, so its actions use the latest shop
                    // data.
                    shopMenu.setShop(shopModel);
                    // Defaults to 2 when the key is absent, and 2 hides the banner.
                    shopStatus = jObject.optInt("status", 2);
                    statusMessage = jObject.optString("statusmsg", "");
                }
            });
        }
    }

    private void onShopDataLoaded() {
        // ignored
    }

    private void updateEmptyView() {
        // While goodsAdapter is being built and attached, promotionAdapter is still null, so an
        // early refresh must return here instead of dereferencing it.
        if (goodsAdapter == null || promotionAdapter == null)
            return;
        // The empty view appears only when both lists have no rows; one item in either list hides
        // it.
        if (goodsAdapter.getCount() == 0 && promotionAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void showDeleteGoodsDialog(final ShopGoodsModel model) {
        // The popup is shared with promotion deletion, so the message and confirm listener are set
        // again on every call, replacing the previous listener.
        confirmPopup.show();
        confirmPopup.setMessage("确认删除\"" + model.name + "\"吗？");
        confirmPopup.setCancelText("取消").setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps so one confirmation cannot send two delete requests.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                showLoading("删除中，请稍后");
                DeleteGoodsRequest request = new DeleteGoodsRequest();
                request.addParam("gid", "" + model.id);
                apiClient.send(request, new ApiCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        // The popup is dismissed only in onSuccess, so after a network error it
                        // stays open and the user can confirm again.
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(String result, boolean fromCache) {
                        super.onSuccess(result, fromCache);
                        hideLoading();
                        // Only errNo 0 removes the item locally and shows the success toast.
                        if (errNo == 0) {
                            dataChanged = true;
                            ToastHelper.getInstance().setText("删除成功！").show();
                            goodsAdapter.remove(model);
                            goodsAdapter.notifyDataSetChanged();
                        }
                        // Dismissed whatever errNo is; a nonzero errNo closes the dialog but
                        // leaves the item in the list.
                        confirmPopup.dismiss();
                    }
                });
            }
        });
    }

    public void showDeletePromotionDialog(final ShopPromotionModel model) {
        confirmPopup.show();
        confirmPopup.setMessage("确认删除\"" + model.title + "\"吗？").setCancelText("取消").setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // The request needs the shop id, so nothing is sent before the shop has loaded.
                if (shopModel == null) {
                    return;
                }
                showLoading("删除中，请稍后");
                DeletePromotionRequest request = new DeletePromotionRequest();
                request.addParam("sid", "" + shopModel.shopId);
                request.addParam("promotion_id", "" + model.id);
                apiClient.send(request, new ApiCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(String result, boolean fromCache) {
                        super.onSuccess(result, fromCache);
                        hideLoading();
                        if (errNo == 0) {
                            dataChanged = true;
                            ToastHelper.getInstance().setText("删除成功！").show();
                            promotionAdapter.remove(model);
                            promotionAdapter.notifyDataSetChanged();
                        }
                        confirmPopup.dismiss();
                    }
                });
            }
        });
    }

    @Subscribe
    public void updateShopGoodsModel(ShopGoodsModel model) {
        if (model == null)
            return;
        goodsAdapter.addToTop(model);
    }

    @Subscribe
    public void updateShopPromotionModel(ShopPromotionModel model) {
        if (model == null)
            return;
        promotionAdapter.addToTop(model);
    }

    @Override
    public void finish() {
        if (dataChanged) {
            StatisticsUtils.onEvent("MYSHOP_EDIT");
        }
        super.finish();
    }

    private void saveScrollPosition() {
        if (scrollView != null) {
            savedScrollY = scrollView.getScrollY();
        }
    }

    private void restoreScrollPosition() {
        if (scrollView != null) {
            // Posting defers the scroll until after the pending layout pass; scrolling immediately
            // could be clamped to the old, shorter content height.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, savedScrollY);
                }
            });
        }
    }

    private void updateStatusAlert() {
        // Status 0 or 2 hides the banner and skips the listener setup below.
        if (shopStatus == 0
                || shopStatus == 2) {
            alertRoot.setVisibility(View.GONE);
            return;
        }
        // The left icon is always the checking icon; the right arrow appears only for status 3,
        // the one state where tapping the banner does something.
        alertText.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.icon_shop_checking,
                0, shopStatus == 3 ?
                        R.drawable.icon_arrow_grey : 0, 0);
        alertRoot.setVisibility(View.VISIBLE);
        alertText.setText(statusMessage);
        // A new listener is installed on each load, so it sees the current shopStatus and
        // shopModel.
        alertRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For any status other than 3 the tap does nothing.
                if (shopStatus == 3) {
                    if (shopModel != null && shopModel.shopId != 0) {
                        Intent intent = new Intent();
                        intent.setClass(ShopDetailEditActivity.this, ShopInfoEditActivity.class);
                        startActivity(intent);
                    } else {
                        ToastHelper.getInstance()
                                .setText("数据加载中，请稍后~~").show();
                        return;
                    }
                }
            }
        });
    }
}
