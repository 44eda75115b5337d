/*
 * Shows one shop's details. loadShop requests shop info by the "sid" id. Its parseData builds the
 * ShopModel and the list of picture URLs, and its onSuccess fills the views and attaches the click
 * listeners for the phone, address, picture and comment views. onClick routes each tap by view and
 * ignores all of them until shop is loaded. The scroll offset is saved in onPause and restored in
 * onResume and after each load. A new intent triggers another load.
 */
package com.zaldetix.xy.shop.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.album.AlbumActivity;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.model.PicModel;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.FixHeightGridView;
import com.zaldetix.xy.base.widget.FixHeightListView;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.share.ShareContent;
import com.zaldetix.xy.share.ShareMenuPopupWindow;
import com.zaldetix.xy.shop.model.ShopModel;
import com.zaldetix.xy.shop.model.ShopPicModel;
import com.zaldetix.xy.shop.request.ShopInfoRequest;
import com.zaldetix.xy.utils.AppManager;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;
import com.zaldetix.xy.utils.StatisticsUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailActivity extends BaseSlideActivity implements View.OnClickListener {
    private BaseTitleBar titleBar;
    private TextView nameText;
    private TextView addrText;
    private View phoneRoot;
    private View addrRoot;
    private TextView goodLabelText;
    private ImageView picView;
    private FixHeightGridView goodsGrid;
    private View shareButton;
    private TextView cmtText;

    private FixHeightListView promotionsList;
    private View promotionsBottomLine;
    private ShopPromotionListAdapter promotionsAdapter;
    private View vipView;  //vip标签

    private RatingBar ratingBar;
    private ScrollView scrollView;
    /**
     * The last saved scroll offset. It stays 0 until the first onPause, so the first load restores
     * to the top.
     */
    private int scrollY = 0;
    private GoodGridAdapter goodsAdapter;
    private View pingjiaButton;

    /**
     * Null until the first successful load. onClick checks it before any branch dereferences it.
     */
    private ShopModel shop;
    private int shopId;
    ShareContent shareContent;

    /**
     * Rebuilt on each load. It feeds both the header image and the album.
     */
    private final ArrayList<String> picUrls = new ArrayList<String>(); //用于相册展示

    private void loadShop() {
        ShopInfoRequest request = new ShopInfoRequest();
        request.addParam("sid", shopId + "");
        // Shown before sending, and hidden in both onError and onSuccess.
        showLoading();
        apiClient.send(request, new ApiCallback() {
            @Override
            public void onError(VolleyError volleyError) {
                super.onError(volleyError);
                hideLoading();
            }

            @Override
            public void onSuccess(String response, boolean fromCache) {
                super.onSuccess(response, fromCache);
                // onSuccess relies on parseData having set shop and picUrls for this reply.
                vipView.setVisibility(shop.vip ? View.VISIBLE : View.GONE);
                nameText.setText(shop.name);
                addrText.setText(shop.address);
                ratingBar.setRating(shop.getRating());
                // The header image changes only when there is a non-empty first URL. Otherwise
                // picView keeps whatever it already shows.
                if (picUrls.size() > 0 && !TextUtils.isEmpty(picUrls.get(0))) {
                    ImageLoader.displayImage(picView, picUrls.get(0), R.drawable.icon_shop_default);
                }
                // For example, a commentCount of 12 yields "共12条评论 >>".
                cmtText.setText(String.format("共%s条评论 >>", shop.commentCount));
                // These four listeners are attached only once data has arrived, so taps on them
                // before the first load do nothing.
                cmtText.setOnClickListener(ShopDetailActivity.this);
                addrRoot.setOnClickListener(ShopDetailActivity.this);
                phoneRoot.setOnClickListener(ShopDetailActivity.this);
                picView.setOnClickListener(ShopDetailActivity.this);
                hideLoading();

                goodLabelText.setText(shop.goods.size() > 0 ? "热销商品" : "店家比较懒，什么商品都没添加");

                goodsAdapter.clear();
                goodsAdapter.addAll(shop.goods);
                goodsAdapter.notifyDataSetChanged();

                promotionsAdapter.clear();
                promotionsAdapter.addAll(shop.promotions);
                promotionsAdapter.notifyDataSetChanged();
                // The divider under the promotions is shown only when at least one promotion
                // exists.
                promotionsBottomLine.setVisibility(shop.promotions.size() > 0 ? View.VISIBLE : View.GONE);
                // New content can change the page height, so the saved offset is applied again
                // after the views are refilled.
                restoreScrollPosition();
            }

            @Override
            public void parseData(JSONObject pResponseData, boolean fromCache) throws JSONException {
                super.parseData(pResponseData, fromCache);
                shop = new ShopModel(pResponseData.optJSONObject("shop"));
                // Cleared first so a reload replaces the URLs instead of appending a second copy.
                picUrls.clear();
                for (ShopPicModel pic : shop.pics) {
                    picUrls.add(pic.picUrl);
                }
            }
        });
    }

    private void saveScrollPosition() {
        if (scrollView != null) {
            // Guards against calls made before initView has found the scroll view.
            scrollY = scrollView.getScrollY();
        }
    }

    private void restoreScrollPosition() {
        if (scrollView != null) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so the scroll runs after the next layout pass, when the content
                    // height is known. A direct call could be clamped to the old height.
                    scrollView.scrollTo(0, scrollY);
                }
            });
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_shop_detail);
        shareContent = new ShareContent();
        titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.hideSubmitButton();
        titleBar.setTitle("附近农资店");
        nameText = findViewById(R.id.shop_name_text);
        goodLabelText = findViewById(R.id.shop_good_lable_text);
        addrText = findViewById(R.id.shop_addr_text);
        addrRoot = findViewById(R.id.shop_addr_root);
        phoneRoot = findViewById(R.id.shop_phone_root);
        picView = findViewById(R.id.shop_pic);
        ratingBar = findViewById(R.id.shop_ratingBar);
        cmtText = findViewById(R.id.shop_cmt_text);
        goodsGrid = findViewById(R.id.shop_goods_view);
        goodsAdapter = new GoodGridAdapter(this, new ArrayList<>());
        goodsGrid.setAdapter(goodsAdapter);

        // The image fills the screen width at a 4:3 aspect ratio. A 1080 px wide screen gives 1080
        // × 810, with the multiplication done before the integer division.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.getScreenWidth(getApplicationContext()), DensityUtils.getScreenWidth(getApplicationContext()) * 3 / 4);
        picView.setLayoutParams(params);
        scrollView = findViewById(R.id.shop_scroll);

        shareButton = findViewById(R.id.shop_detail_share);
        shareButton.setOnClickListener(this);
        pingjiaButton = findViewById(R.id.shop_cmt_pingjia);
        pingjiaButton.setOnClickListener(this);


        promotionsList = findViewById(R.id.my_promotions_view);
        promotionsBottomLine = findViewById(R.id.my_promotions_view_bottom_line);
        promotionsAdapter = new ShopPromotionListAdapter(this, new ArrayList<>(), promotionsList);
        promotionsList.setAdapter(promotionsAdapter);
        vipView = findViewById(R.id.shop_vip_view);
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Stays 0 when the extra is missing.
            shopId = extras.getInt("sid", 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (!ClickUtils.isFastClick()) {
            if (shop != null) {
                if (phoneRoot == v) {
                    try {
                        StatisticsUtils.onEvent("SHOP_DETAIL_CALL_PHONE");
                        // ACTION_CALL dials directly and throws SecurityException without the
                        // phone permission. The catch shows a toast and opens the app's settings
                        // page.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shop.phone));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (SecurityException ex) {
                        ToastHelper.getInstance().setText("请允许2131165217APP电话权限").show();
                        AppManager.getInstance().openAppSettings(this);
                    }
                } else if (cmtText == v) {
                    Intent intent = new Intent();
                    intent.setClass(this, ShopCmtListActivity.class);
                    // The comment list and the comment form both receive shop.sellerId under
                    // "sid", not the shopId field.
                    intent.putExtra("sid", shop.sellerId);
                    startActivity(intent);
                } else if (pingjiaButton == v) {
                    Intent intent = new Intent();
                    intent.setClass(this, SubmitShopCmtActivity.class);
                    intent.putExtra("sid", shop.sellerId);
                    startActivity(intent);
                } else if (picView == v) {
                    Intent intent = new Intent();
                    intent.setClass(this, AlbumActivity.class);
                    ArrayList<PicModel> pics = new ArrayList<PicModel>();
                    // Each URL becomes a PicModel whose thumbnail and source are the same URL. The
                    // album opens at the first picture.
                    for (int i = 0; i < picUrls.size(); i++) {
                        PicModel model = new PicModel();
                        model.srcLink = picUrls.get(i);
                        model.thumbLink = model.srcLink;
                        pics.add(model);
                    }

                    intent.putParcelableArrayListExtra("BUNDLE_PICS", pics);
                    intent.putExtra("BUNDLE_POSITION", 0);
                    startActivity(intent);
                } else if (addrRoot == v) {
                    Intent intent = new Intent();
                    intent.setClass(this, ShopLbsDetailActivity.class);
                    // The whole loaded shop model is passed to the location screen, so that screen
                    // does not need to request it again.
                    intent.putExtra("BUNDLE_SHOPMODEL", shop);
                    startActivity(intent);
                } else if (shareButton == v) {
                    // Adds "店" to the title only if the name does not already end with it. Both
                    // "A" and "A店" produce "A店 店主:…".
                    if (shop.name.endsWith("店")) {
                        shareContent.title = String.format("%s 店主:%s", shop.name, shop.user.userName);
                    } else {
                        shareContent.title = String.format("%s店 店主:%s", shop.name, shop.user.userName);
                    }
                    shareContent.summary = "";
                    // The first promotion title leads the summary only for VIP shops that have
                    // promotions. The address always follows it.
                    if (shop.promotions.size() > 0 && shop.vip) {
                        shareContent.summary += shop.promotions.get(0).title + "\n";
                    }
                    shareContent.summary += shop.address;
                    shareContent.timelineTitle = String.format("%s店 店主:%s", shop.name, shop.user.userName);
                    shareContent.setTargetUrl("http://app.example/h5/shop/share?id=" + shop.sellerId);
                    // shareContent is reused across clicks. imageUrl is set only when the first
                    // picture has a thumbnail and is otherwise left unchanged.
                    if (shop.pics.size() > 0 && !TextUtils.isEmpty(shop.pics.get(0).picThumb)) {
                        shareContent.imageUrl = shop.pics.get(0).picThumb;                    }
                    new ShareMenuPopupWindow(this, shareContent).show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts after super.onCreate. The base class is assumed to have run initData
        // and initView by then, so shopId and the views are ready.
        loadShop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads with the current shopId and keeps the saved scroll offset, which is applied
        // again once the data arrives.
        loadShop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Captures the offset so that resuming or reloading can return to the same place.
        saveScrollPosition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        restoreScrollPosition();
    }
}
