/*
 * Shows one store product: an image pager, name, description, price, reward text, and payment and
 * shipping badges, with a product web page below them in a vertical pager. initData takes the
 * product (or only its id), the edit flag and the qid, uid and message ids from the intent.
 * initView builds the views, starts loadProduct, and lets bindProduct fill the screen at once from
 * any model that came in the intent. bindProduct is the one place that turns the shared product
 * field into view state; it runs again when the request succeeds and whenever a ProductEvent
 * arrives. The buy, add-cart and shop buttons all act on that same field.
 */
package com.zaldetix.xy.store.expert.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.album.AlbumActivity;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.PDViewPager;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.VerticalPagerView;
import com.zaldetix.xy.push.ui.PushWindowController;
import com.zaldetix.xy.store.agricultural.event.FlagEvent;
import com.zaldetix.xy.store.agricultural.event.ProductEvent;
import com.zaldetix.xy.store.agricultural.ui.EditProductActivity;
import com.zaldetix.xy.store.agricultural.ui.StoreDetailActivity;
import com.zaldetix.xy.store.expert.request.GoodsInfoRequest;
import com.zaldetix.xy.store.expert.model.ProductModel;
import com.zaldetix.xy.store.expert.widget.AddCartPopup;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.UserModel;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.web.NongysWebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the buy, add-cart and shop buttons. The title bar's cart menu
 * and edit button get their own listeners.
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {
    private View buyButton;
    private View addCartButton;
    private View toolbar;
    private View toolbarLine;
    private TextView imageNumText;
    private VerticalPagerView pager;
    private PDViewPager imagePager;
    private FrameLayout webContainer;
    /**
     * The product on screen. It stays null until it comes from the intent, the request or a
     * ProductEvent, and every button refuses to act while it is null.
     */
    private ProductModel product;

    private AddCartPopup addCartPopup;
    private View alertView;
    private View shopButton;
    /**
     * Drives both the request and the web page address. When a model is passed in, initView
     * overwrites it with that model's id.
     */
    private int productId;
    /**
     * A value above zero switches the rebate visibility check and, together with fromPayOrder,
     * hides the bottom toolbar. It is also the key for the push flow bar in onPause and onResume.
     */
    private int qid;
    private int uid;
    private int messageId;
    private NongysWebView webView;
    private boolean fromPayOrder;
    private View zhifubaoView;
    private View zifuView;
    private View weixinView;
    private View baoyouView;
    private TextView additionText;
    private View additionLine;
    private TextView fanxianText;
    private TextView priceText;
    private TextView contentText;
    private TextView nameText;
    private ProductImageAdapter imageAdapter;
    /**
     * Read from the intent extra named boolean. When set, the title bar submit button becomes an
     * edit entry and the bottom toolbar is hidden.
     */
    private boolean editMode = false;

    /**
     * Does nothing while product is null, so calling it before the response arrives changes
     * nothing. Each call replaces the image adapter with one over the current product and resets
     * every dependent view, so a rebind after a ProductEvent leaves no values from the previous
     * model.
     */
    private void bindProduct() {
        if (product != null) {
            UserModel user = UserManager.getInstance().getUserModel();
            if (user.isTdRoleTwo()) {
                findViewById(R.id.tip).setVisibility(View.GONE);
            } else {
                findViewById(R.id.tip).setVisibility(View.VISIBLE);
            }
            if (editMode) {
                titleBar.setSubmitButtonText("编辑");
                titleBar.setSubmitOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the editor with only the product id, not the model.
                        Intent data = new Intent(ProductDetailActivity.this, EditProductActivity.class);
                        data.putExtra("BUNDLE_ID", product.productId);
                        startActivity(data);
                    }
                });
            }

            // State 1 marks a product taken off the shelf. The alert banner is shown, and onClick
            // answers buy and add-cart with a toast instead.
            boolean errored = product.state == 1;
            alertView.setVisibility(errored?View.VISIBLE:View.GONE);
            // && binds tighter than ||, so this reads (fromPayOrder && qid > 0) || editMode.
            // Example: opened from a pay order with qid 0 and no edit mode gives false, so the
            // toolbar stays; with qid 5 it gives true, which shows the submit button and hides the
            // buy/cart toolbar and its divider.
            boolean next = fromPayOrder && qid > 0 || editMode;
            if (next) {
                titleBar.showSubmitButton();
            } else {
                titleBar.hideSubmitButton();
            }

            toolbar.setVisibility(next ? View.GONE : View.VISIBLE);
            toolbarLine.setVisibility(next ? View.GONE : View.VISIBLE);

            // A new adapter is set instead of updating the old one, because the one built in
            // initView wraps null and so always reports zero pages.
            imageAdapter = new ProductImageAdapter(product);
            imagePager.setAdapter(imageAdapter);

            // The counter is 1-based: with three images and the first page current it reads 1/3.
            // With no images it reads 0/0, matching the adapter's zero count.
            if (imagePager.getAdapter().getCount() > 0) {
                imageNumText.setText(String.format("%s/%s", imagePager.getCurrentItem() + 1, imagePager.getAdapter().getCount()));
            } else {
                imageNumText.setText(String.format("%s/%s", 0, 0));
            }
            nameText.setText(product.name);
            if (TextUtils.isEmpty(product.addition)) {
                additionLine.setVisibility(View.GONE);
                additionText.setVisibility(View.GONE);
            } else {
                additionText.setText(product.addition);
                additionLine.setVisibility(View.VISIBLE);
                additionText.setVisibility(View.VISIBLE);
            }
            // Spec and ingredients share one text view. If both are present it shows spec, a
            // newline, then ingredients; if spec is empty it shows ingredients alone; otherwise it
            // shows spec alone.
            if (TextUtils.isEmpty(product.spec)) {
                contentText.setText(product.ingredients);
            } else {
                if (TextUtils.isEmpty(product.ingredients)) {
                    contentText.setText(product.spec);
                } else {
                    contentText.setText(String.format("%s\n%s", product.spec, product.ingredients));
                }
            }
            priceText.setText(String.format("%s", product.price));
            // The wording depends on the user's role check; only the format string changes, and
            // product.rebate is the amount in both.
            if (UserManager.getInstance().getUserModel().isTdRoleOne()) {
                fanxianText.setText(String.format("2131165217补贴%s元", product.rebate));
            } else {
                fanxianText.setText(String.format("奖励%s元", product.rebate));
            }

            // With a qid the rebate line shows only when isShopMatch(uid) holds; without one it
            // always shows.
            if (qid > 0) {
                fanxianText.setVisibility(UserManager.getInstance().isShopMatch(uid) ? View.VISIBLE : View.GONE);
            } else {
                fanxianText.setVisibility(View.VISIBLE);
            }

            // Each payment or free-shipping badge mirrors one boolean on the product.
            weixinView.setVisibility(product.wxPay ? View.VISIBLE : View.GONE);
            zhifubaoView.setVisibility(product.alipayEnabled ? View.VISIBLE : View.GONE);
            zifuView.setVisibility(product.nyPay ? View.VISIBLE : View.GONE);
            baoyouView.setVisibility(product.freeShip ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Skipped when productId is not positive, which leaves any passed-in model on screen. The
     * loading indicator is hidden on both success and error; on error product keeps its previous
     * value, which may still be null.
     */
    private void loadProduct() {
        if (productId > 0) {
            showLoading();
            GoodsInfoRequest remoteRequest = new GoodsInfoRequest();
            remoteRequest.addParam("id", "" + productId);
            apiClient.send(remoteRequest, new ApiCallback() {
                // The callback fills its own model from the goods object in parseData. onSuccess
                // then hands that instance to the activity and rebinds.
                ProductModel product = new ProductModel();

                @Override
                public void onSuccess(String data, boolean fromCache) {
                    super.onSuccess(data, fromCache);
                    ProductDetailActivity.this.product = product;
                    bindProduct();
                    hideLoading();
                }

                @Override
                public void onError(VolleyError volleyError) {
                    super.onError(volleyError);
                    hideLoading();
                }

                @Override
                public void parseData(JSONObject jsonData, boolean fromCache) throws JSONException {
                    super.parseData(jsonData, fromCache);
                    JSONObject itemObj = jsonData.optJSONObject("goods");
                    product.parse(itemObj);
                }
            });
        }
    }

    /**
     * Returns an empty string for a non-positive id; otherwise the market goods page address with
     * the id as its query value.
     */
    private String getProductUrl() {
        if (productId <= 0) {
            return "";
        }
        return "http://app.example:8088/market/goods?id=" + productId;
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_product_detail);
        // Needs either a positive id or a model from the intent. With neither, the activity
        // finishes and shows a data-error toast before any view is wired, so onDestroy finds
        // webContainer null.
        if (productId <= 0 && product == null) {
            finish();
            ToastHelper.getInstance().setText("数据异常").show();
            return;
        }
        // A passed-in model takes precedence: its id replaces the intent's id for both the request
        // and the web page.
        if (product != null) {
            productId = product.productId;
        }
        // One popup serves both add-cart and buy; onClick tells them apart by the last setProduct
        // argument.
        addCartPopup = new AddCartPopup(this);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setMenuIcon(R.drawable.icon_cart);
        titleBar.setTitleMenuBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductDetailActivity.this, StoreCartActivity.class);
                startActivity(intent);
            }
        });

        buyButton = findViewById(R.id.buy);
        buyButton.setOnClickListener(this);
        addCartButton = findViewById(R.id.add_cart);
        addCartButton.setOnClickListener(this);
        shopButton = findViewById(R.id.shop);
        shopButton.setOnClickListener(this);

        this.alertView = findViewById(R.id.alert);
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbarLine = findViewById(R.id.toolbar_line);
        this.imageNumText = findViewById(R.id.image_num);
        this.nameText = findViewById(R.id.name);
        this.contentText = findViewById(R.id.content);
        this.priceText = findViewById(R.id.price);
        this.fanxianText = findViewById(R.id.fanxian);
        this.additionText = findViewById(R.id.addition);
        this.additionLine = findViewById(R.id.addition_line);
        this.weixinView = findViewById(R.id.weixin);
        this.zhifubaoView = findViewById(R.id.zhifubao);
        this.zifuView = findViewById(R.id.zifu);
        this.baoyouView = findViewById(R.id.baoyou);

        imagePager = findViewById(R.id.image_viewpager);
        // Starts over a null product, so the pager has zero pages until bindProduct swaps in a
        // real adapter.
        imageAdapter = new ProductImageAdapter(null);
        imagePager.setAdapter(imageAdapter);
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the counter in step with swipes; for example, moving to the third of five
                // images shows 3/5.
                imageNumText.setText(String.format("%s/%s", position + 1, imagePager.getAdapter().getCount()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        webContainer = findViewById(R.id.inner_webview);
        // Built with the application object as its first argument and this activity as its second.
        // onDestroy detaches it from the container and destroys it.
        webView = new NongysWebView(PDApplication.getInstance(), this);
        String url = getProductUrl();
        webView.loadUrl(url);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setAppCacheEnabled(true);
        // A cache limit of 1024 * 1024 * 50 = 52,428,800 bytes, which is 50 MB.
        settings.setAppCacheMaxSize(1024 * 1024 * 50);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The web view goes into the inner container, which the pager's selector below recognises
        // by identity.
        webContainer.addView(webView);
        pager = findViewById(R.id.pager);
        // the web view inside its container is the view that actually scrolls
        pager.setIJustifyScroll(new VerticalPagerView.ViewSelector() {
            @Override
            public View select(View view, int position) {
                if (ProductDetailActivity.this.webContainer == view) {
                    return webView;
                } else {
                    return view;
                }
            }
        });
        // The request starts first, then bindProduct shows any passed-in model right away. With
        // only an id, bindProduct does nothing until the response arrives.
        loadProduct();
        bindProduct();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initData() {
        // A missing int extra reads as 0, which the code treats as absent: no request when the id
        // is 0, and no qid-specific behaviour. editMode defaults to false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            product = bundle.getParcelable("BUNDLE_ProductModel");
            editMode = bundle.getBoolean("boolean", false);
            productId = bundle.getInt("BUNDLE_PID");
            qid = bundle.getInt("BUNDLE_QID");
            uid = bundle.getInt("BUNDLE_UID");
            messageId = bundle.getInt("BUNDLE_MSGID");
            fromPayOrder = bundle.getBoolean("BUNDLE_FROM_PAY_ORDER");
        }
        super.initData();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before anything else.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // Until a product is available, every button only shows a please-wait toast.
        if (product == null) {
            ToastHelper.getInstance().setText("加载中，请稍后").show();
            return;
        }
        // Add-cart and buy both open the shared popup with the same ids; the final argument is
        // true for add-cart and false for buy. A product in state 1 gets the off-shelf toast
        // instead.
        if (addCartButton == v) {
            if (product.state == 1) {
                ToastHelper.getInstance().setText("商品已下架！").show();
            } else {
                addCartPopup.show();
                addCartPopup.setProduct(product, qid, messageId, uid, true);
            }
        } else if (buyButton == v) {
            if (product.state == 1) {
                ToastHelper.getInstance().setText("商品已下架！").show();
            } else {
                addCartPopup.show();
                addCartPopup.setProduct(product, qid, messageId, uid, false);
            }
        } else if (shopButton == v) {
            // Opens the product's shop, passing product.shop as the store id and forwarding the
            // qid, message id and uid.
            Intent intent = new Intent(this, StoreDetailActivity.class);
            intent.putExtra("BUNDLE_SID", product.shop);
            intent.putExtra("BUNDLE_QID", qid);
            intent.putExtra("BUNDLE_MSGID", messageId);
            intent.putExtra("BUNDLE_UID", uid);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy bracket the two @Subscribe handlers
        // below.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // webContainer is null when initView finished early, and then there is no web view to
        // release. Otherwise the web view is detached before destroy is called.
        if (webContainer != null) {
            webContainer.removeAllViews();
            if (webView != null) {
                webView.destroy();
            }
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The push flow bar for this qid shows while this screen is paused and is hidden again in
        // onResume.
        PushWindowController.getInstance().showFlowBarIfMatch(qid);
    }


    /**
     * Any FlagEvent closes this screen.
     */
    @Subscribe
    public void onRefreshUpdateEvent(FlagEvent mEvent) {
        finish();
    }
    /**
     * EventBus chooses this overload by its ProductEvent parameter type. The event's product
     * replaces the current one, and the whole screen is rebound.
     */
    @Subscribe
    public void onRefreshUpdateEvent(ProductEvent mEvent) {
        product = mEvent.product;
        bindProduct();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PushWindowController.getInstance().hideFlowBarIfMatch(qid);
    }

    /**
     * Gives one ImageView per product picture. Each page object is the view itself, so
     * isViewFromObject compares by identity and destroyItem simply removes it.
     */
    private class ProductImageAdapter extends PagerAdapter {
        private ProductModel product;

        public ProductImageAdapter(ProductModel product) {
            super();
            this.product = product;
        }

        @Override
        public void destroyItem(ViewGroup container, final int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null product gives zero pages, so instantiateItem is never asked for a page and
            // never reads a null model.
            return product == null ? 0 : product.toPicModels().size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView view = new ImageView(ProductDetailActivity.this);
            // Loads the picture at this position and adds the view to the container before
            // returning it, as PagerAdapter requires.
            ImageLoader.loadImage(view, product.picUrls.get(position));
            container.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping opens the album with the full picture list and the tapped index, so
                    // it starts on the same image.
                    Intent intent = new Intent();
                    intent.setClass(ProductDetailActivity.this, AlbumActivity.class);
                    intent.putParcelableArrayListExtra("BUNDLE_PICS", product.toPicModels());
                    intent.putExtra("BUNDLE_POSITION", position);
                    startActivity(intent);
                }
            });
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
