/*
 * Shows a row of up to two products side by side, and on the first card it can also show a header.
 * The header is a ViewStub inflated on demand and holds gold, day and mine entries, an endless
 * banner pager with dot indicators and a horizontal strip of category tags. setInfo stores the
 * ProductGroupModel and binds the left and right products. setFirst reads that model's header, so
 * it must come after setInfo. setFirst inflates the stub once and calls refreshContent to fill it.
 * The model's header is shared state: its type field holds the current banner page, written by
 * onPageSelected and nextBanner, and selectedIndex holds the chosen tag. Outside code learns about
 * this through ShopCardListener: onShopCardClick fires after banners are set up, and
 * onShopCardDismiss fires when a different tag is picked.
 */
package com.zaldetix.xy.eshop.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.article.ui.ArticleDetailActivity;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.widget.PDViewPager;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.eshop.model.ProductGroupModel;
import com.zaldetix.xy.eshop.model.ProductModel;
import com.zaldetix.xy.eshop.model.ShopBannerModel;
import com.zaldetix.xy.eshop.ui.MineShopActivity;
import com.zaldetix.xy.eshop.ui.ScoreHelpDetailActivity;
import com.zaldetix.xy.eshop.ui.ShopDetailInfoActivity;
import com.zaldetix.xy.eshop.ui.ShopLoginDayActivity;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;
import com.zaldetix.xy.utils.StatisticsUtils;
import com.zaldetix.xy.web.NongysWebViewActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class NewShopCardView extends BaseCardView implements View.OnClickListener {

    private ProductGroupModel shopModel;
    /**
     * Only the constructor taking a listener sets this. With the other constructors it stays null,
     * so both callbacks are skipped and tapping a tag never changes selectedIndex.
     */
    private ShopCardListener listener;

    private View lineView;

    private ViewStub headViewStub;
    /**
     * Non-null once the header stub has been inflated; setFirst uses this to inflate it only once.
     */
    private LinearLayout headLayout;

    private View goldLayout;
    private TextView goldNumText;
    private View dayLayout;
    private TextView dayNumText;
    private View mineLayout;

    private View viewPagerLayout;
    private View viewPagerLine;
    private PDViewPager viewPager;
    private LinearLayout dotLayout;

    private LinearLayout tagLayout;
    private View leftLine;

    public NewShopCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewShopCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NewShopCardView(Context context, ShopCardListener listener) {
        super(context);
        this.listener = listener;
    }

    // Reads HorizontalScrollView's private drag flag through reflection
    private boolean isBeingDragged() {
        // Stays false until the header is inflated and the tag strip exists. Any reflection
        // failure, such as the field not being found, is also reported as false.
        if (tagScrollView != null) {
            try {
                Field declaredField = HorizontalScrollView.class.getDeclaredField("mIsBeingDragged");
                declaredField.setAccessible(true);
                return declaredField.getBoolean(tagScrollView);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    private HorizontalScrollView tagScrollView;

    private View horizontalDownLine;

    /**
     * Parallel lists in which index i belongs to category i. refreshContent clears and rebuilds
     * both, together with the strip's child views.
     */
    private ArrayList<TextView> tagTexts = new ArrayList<>();
    private ArrayList<View> tagLines = new ArrayList<>();

    /**
     * Highlights the tag at selectedIndex and resets all others. The bounds check skips categories
     * that have no views yet, for example when the category list grew after the strip was built.
     */
    private void updateTagColors() {
        int size = shopModel.header.categories.size();
        for (int i = 0; i < size; i++) {
            if (i<tagTexts.size()&&i<tagLines.size()) {
                if (shopModel.header.selectedIndex == i) {
                    tagTexts.get(i).setTextColor(getResources().getColor(R.color.master_text_shop_color));
                    tagLines.get(i).setBackgroundColor(getResources().getColor(R.color.master_text_shop_color));
                } else {
                    tagTexts.get(i).setTextColor(getResources().getColor(R.color.master_text_color_1));
                    tagLines.get(i).setBackgroundColor(getResources().getColor(R.color.master_white_color));
                }
            }
        }
    }

    private View leftContainer;
    private View rightContainer;

    private ImageView leftImage;
    private TextView leftHotText;
    private View leftYinLayout;
    private TextView leftYinText;
    private ImageView leftOverImage;
    private TextView leftTitleText;
    private TextView leftNumText;

    private ImageView rightImage;
    private TextView rightHotText;
    private View rightYinLayout;
    private TextView rightYinText;
    private ImageView rightOverImage;
    private TextView rightTitleText;
    private TextView rightNumText;

    @Override
    protected void initViews() {
        headViewStub = findView(R.id.new_shop_head_view);

        lineView = findView(R.id.view_line);

        leftContainer = findView(R.id.new_left_shop);
        leftContainer.setOnClickListener(this);
        leftImage = findView(R.id.new_shop_item_left_image);
        leftHotText = findView(R.id.new_shop_left_hot_tv);
        leftYinLayout = findView(R.id.new_shop_left_yin_layout);
        leftYinText = findView(R.id.new_shop_left_yin_image_agr);
        leftOverImage = findView(R.id.new_shop_left_over_image);
        leftTitleText = findView(R.id.new_shop_item_left_tv);
        leftNumText = findView(R.id.new_shop_num_left_tv);
        leftLine = findView(R.id.left_line);

        rightContainer = findView(R.id.new_right_shop);
        rightContainer.setOnClickListener(this);
        rightImage = findView(R.id.new_shop_item_right_image);
        rightHotText = findView(R.id.new_shop_right_hot_tv);
        rightYinLayout = findView(R.id.new_shop_yin_right_layout);
        rightYinText = findView(R.id.new_shop_right_yin_image_agr);
        rightOverImage = findView(R.id.new_shop_right_over_image);
        rightTitleText = findView(R.id.new_shop_item_right_tv);
        rightNumText = findView(R.id.new_shop_num_right_tv);

    }

    /**
     * True while the user drags either the banner pager or the tag strip. It also needs a header,
     * since the pager exists only after setFirst has inflated it.
     */
    public boolean isBannerScrolling() {
        return shopModel != null && shopModel.header != null && (viewPager.getScrollState() == ViewPager.SCROLL_STATE_DRAGGING || isBeingDragged());
    }

    /**
     * Auto-advance is allowed only while the pager is idle, so it never interrupts a drag or a
     * scroll that is still settling.
     */
    public boolean canAutoScroll() {
        return shopModel != null && shopModel.header != null && viewPager != null && viewPager.getScrollState() == ViewPager.SCROLL_STATE_IDLE;
    }

    /**
     * header.type is the absolute page index, not a banner index. With 3 banners and type 5, the
     * pager animates to page 6, which shows banner 6 % 3 = 0.
     */
    public void nextBanner() {
        if (canAutoScroll()) {
            shopModel.header.type++;
            viewPager.setCurrentItem(shopModel.header.type, true);
        }
    }

    /**
     * Uses header views that exist only after setFirst has inflated the stub, so it is reached
     * only through setFirst.
     */
    public void refreshContent() {
        goldNumText.setText(String.format("%s", shopModel.header.totalScore));
        dayNumText.setText(String.format("%s", shopModel.header.cloginScore));
        int size = shopModel.header.banners.size();
        if (size==0) {
            viewPagerLayout.setVisibility(View.GONE);
            viewPagerLine.setVisibility(View.GONE);
        } else {
            viewPagerLayout.setVisibility(View.VISIBLE);
            viewPagerLine.setVisibility(View.VISIBLE);
            // The dots are rebuilt on each call so their count matches the current banner list.
            dotLayout.removeAllViews();
            for (int i = 0; i < size; i++) {
                ImageView image = new ImageView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dpToPx(8.0f), DensityUtils.dpToPx(8.0f));
                params.rightMargin = DensityUtils.dpToPx(3.0f);
                params.leftMargin = DensityUtils.dpToPx(3.0f);
                image.setLayoutParams(params);
                image.setAlpha(0.4f);
                image.setBackgroundResource(R.drawable.new_shop_shape_tv);
                dotLayout.addView(image);
            }
            // The first dot starts out highlighted; after that, onPageSelected moves the
            // highlight.
            ImageView image = (ImageView) dotLayout.getChildAt(0);
            image.setEnabled(true);
            image.setAlpha(1.0f);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int arg0) {
                    // Writing the page back into the model lets setCurrentItem below restore it
                    // when the card is bound again.
                    shopModel.header.type = arg0;
                    for (int i = 0; i < shopModel.header.banners.size(); i++) {
                        ImageView imageView = (ImageView) dotLayout.getChildAt(i);
                        imageView.setEnabled(false);
                        imageView.setAlpha(0.4f);
                    }

                    // The page number grows without limit, so it is reduced modulo the banner
                    // count to find its dot; with 4 banners, page 9 lights dot 1.
                    int position = arg0 % shopModel.header.banners.size();
                    ImageView imageView = (ImageView) dotLayout.getChildAt(position);
                    imageView.setEnabled(true);
                    imageView.setAlpha(1.0f);
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
            NewShopCardView.BannerPagerAdapter bannerPagerAdapter = new NewShopCardView.BannerPagerAdapter(getContext(), shopModel.header.banners);
            this.viewPager.setAdapter(bannerPagerAdapter);
            // Jumps without animation to the page saved in the model, so a rebound card resumes
            // where it was.
            this.viewPager.setCurrentItem(shopModel.header.type);

            headViewStub.setVisibility(View.VISIBLE);
            if(listener!=null){
                // The listener is told only when banners exist.
                listener.onShopCardClick(this);
            }
        }

        int sizeTag = shopModel.header.categories.size();
        if (sizeTag==0){
            tagScrollView.setVisibility(View.GONE);
            horizontalDownLine.setVisibility(View.GONE);
        }else{
            tagScrollView.setVisibility(View.VISIBLE);
            horizontalDownLine.setVisibility(View.VISIBLE);

            // Both lists are cleared together with the layout, so list index i keeps matching tag
            // view i.
            tagLines.clear();
            tagTexts.clear();
            tagLayout.removeAllViews();

            for (int i = 0; i < sizeTag; i++) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.shop_tag_item, null);
                TextView textView = view.findViewById(R.id.shop_tag_text_view);
                tagTexts.add(textView);
                View imageView = view.findViewById(R.id.shop_tag_image_view);
                tagLines.add(imageView);

                textView.setTextColor(getResources().getColor(R.color.master_text_color_1));
                imageView.setBackgroundColor(getResources().getColor(R.color.master_white_color));

                // A final copy of the loop index lets each tag's click handler know its own
                // position.
                final int position = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selection changes only when a listener is present and a different tag is
                        // tapped. Tapping the selected tag again just repaints the colors.
                        if(listener!=null&&shopModel.header.selectedIndex!=position){
                            shopModel.header.selectedIndex = position;
                            listener.onShopCardDismiss();
                        }
                        updateTagColors();
                    }
                });

                textView.setText(shopModel.header.categories.get(i).name);
                tagLayout.addView(view);
            }
            updateTagColors();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_new_shop;
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastClick()) return;

        Intent intent = new Intent();
        // Only the three header entries reach this method. initViews also gives it to both product
        // containers, but setInfo replaces their listener whenever a product is present, and the
        // container is invisible when none is.
        if (view == goldLayout) {
            StatisticsUtils.onEvent("eshop_click_gold");
            intent.setClass(getBaseActivity(), ScoreHelpDetailActivity.class);
            getBaseActivity().startActivity(intent);
        } else if (view == dayLayout) {
            intent.setClass(getBaseActivity(), ShopLoginDayActivity.class);
            getBaseActivity().startActivity(intent);
        } else if (view == mineLayout) {
            intent.setClass(getBaseActivity(), MineShopActivity.class);
            getBaseActivity().startActivity(intent);
        }
    }

    /**
     * shopModel must already be set by setInfo. A first card whose model has no header, and every
     * card that is not first, keeps the header hidden.
     */
    public void setFirst(boolean first) {
        if (first) {
            if(shopModel.header!=null){
                if(headLayout==null){
                    // After inflation, setVisibility calls on headViewStub are passed on to the
                    // inflated header, which is how later calls show or hide it.
                    headViewStub.inflate();

                    // These views exist only after the stub is inflated, so they are looked up
                    // here instead of in initViews.
                    headLayout = findView(R.id.shop_head_layout);

                    goldLayout = findView(R.id.shop_layout_gold_num);
                    goldLayout.setOnClickListener(this);
                    dotLayout = findView(R.id.shop_dot_layout);
                    goldNumText = findView(R.id.shop_gold_num);
                    dayLayout = findView(R.id.shop_layout_day_num);
                    dayLayout.setOnClickListener(this);
                    dayNumText = findView(R.id.shop_day_num);
                    mineLayout = findView(R.id.shop_layout_mine_num);
                    mineLayout.setOnClickListener(this);

                    viewPagerLayout = findView(R.id.viewpager_layout);
                    viewPagerLine = findView(R.id.vipager_line_down);
                    viewPager = findView(R.id.shop_viewpager);
                    viewPager.setTransitionEffect(PDViewPager.TransitionEffect.Standard);
                    viewPager.setFadeEnabled(true);

                    horizontalDownLine =findView(R.id.horS_down_line);
                    tagScrollView = findView(R.id.new_shop_tag_hs);
                    tagLayout = findView(R.id.new_shop_layout_tag);
                    tagLayout.setOrientation(LinearLayout.HORIZONTAL);
                }

                headViewStub.setVisibility(View.VISIBLE);
                refreshContent();
            }else{
                headViewStub.setVisibility(View.GONE);
            }
        } else {
            headViewStub.setVisibility(View.GONE);
        }
    }

    /**
     * The touch listener is attached only when a header exists, because only then has setFirst
     * created the pager.
     */
    public void setHeaderBannerEvent(View.OnTouchListener onTouchListener){
        if(shopModel!=null&&shopModel.header!=null){
            viewPager.setOnTouchListener(onTouchListener);
        }
    }

    /**
     * The last card hides its bottom divider.
     */
    public void setLast(boolean last) {
        lineView.setVisibility(last ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setInfo(Object model) {
        if (model instanceof ProductGroupModel) {
            this.shopModel = (ProductGroupModel) model;

            // firstProduct fills the left half and secondProduct the right. A missing product
            // makes its side INVISIBLE, so it still takes up its space and the other side keeps
            // its place.
            final ProductModel firstProduct = shopModel.firstProduct;
            if (firstProduct != null) {
                leftContainer.setVisibility(View.VISIBLE);
                leftLine.setVisibility(View.VISIBLE);
                // picUrls must be non-null; an empty list clears any earlier image and falls back
                // to the failure background.
                if (firstProduct.picUrls.size()>0) {
                    ImageLoader.loadImage(leftImage, firstProduct.picUrls.get(0));
                }else{
                    leftImage.setImageDrawable(null);
                    leftImage.setBackgroundResource(R.drawable.image_fail);
                }
                leftTitleText.setText(!TextUtils.isEmpty(firstProduct.name) ? firstProduct.name : "");
                // With stock left, snapup 1 shows the overlay text, and any other snapup value
                // hides the overlay. That text is the limited amount and start time when astock is
                // positive, for example astock 20 reads "限量供应 20件" plus the time, and the sold-out
                // text otherwise. Stock of zero or less shows the overlay with only the over
                // image.
                if (firstProduct.stock>0) {
                    if(firstProduct.snapup==0){
                        leftYinLayout.setVisibility(View.GONE);
                    }else if(firstProduct.snapup==1){
                        leftYinLayout.setVisibility(View.VISIBLE);
                        leftOverImage.setVisibility(View.GONE);
                        leftYinText.setVisibility(View.VISIBLE);
                        if(firstProduct.astock>0){
                            leftYinText.setText(String.format("限量供应 %s件 \n%s开始抢购",firstProduct.astock,firstProduct.getTimeText()));
                        }else{
                            leftYinText.setText("已抢完");
                        }
                    }else {
                        leftYinLayout.setVisibility(View.GONE);
                    }
                } else {
                    leftYinLayout.setVisibility(View.VISIBLE);
                    leftOverImage.setVisibility(View.VISIBLE);
                    leftYinText.setVisibility(View.GONE);
                }
                //left hot
                if (firstProduct.hot) {
                    leftHotText.setVisibility(View.VISIBLE);
                }else{
                    leftHotText.setVisibility(View.GONE);
                }
                leftNumText.setText(firstProduct.getPriceText());

                // Replaces the listener set in initViews with one tied to this product; the final
                // local keeps the right product for the click.
                leftContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getBaseActivity(), ShopDetailInfoActivity.class);
                        // Both the full model and its id are passed to the detail screen.
                        i.putExtra("BUNDLE_ProductModel", firstProduct);
                        i.putExtra("BUNDLE_SID", firstProduct.id);
                        getBaseActivity().startActivity(i);
                    }
                });

            }else{
                leftContainer.setVisibility(View.INVISIBLE);
                leftLine.setVisibility(View.INVISIBLE);
            }

            // Mirrors the left-side binding for the second product.
            final ProductModel secondProduct = shopModel.secondProduct;
            if (secondProduct != null) {
                rightContainer.setVisibility(View.VISIBLE);
                leftLine.setVisibility(View.VISIBLE);
                if (secondProduct.picUrls.size()>0) {
                    ImageLoader.loadImage(rightImage, secondProduct.picUrls.get(0));
                }else{
                    rightImage.setImageDrawable(null);
                    rightImage.setBackgroundResource(R.drawable.image_fail);
                }
                rightTitleText.setText(!TextUtils.isEmpty(secondProduct.name) ? secondProduct.name : "");

                if (secondProduct.stock>0) {
                    if(secondProduct.snapup==0){
                        rightYinLayout.setVisibility(View.GONE);
                    }else if(secondProduct.snapup==1){
                        rightYinLayout.setVisibility(View.VISIBLE);
                        rightOverImage.setVisibility(View.GONE);
                        rightYinText.setVisibility(View.VISIBLE);
                        if(secondProduct.astock>0){
                            rightYinText.setText(String.format("限量供应 %s件 \n%s开始抢购",secondProduct.astock,secondProduct.getTimeText()));
                        }else{
                            rightYinText.setText("已抢完");
                        }
                    }else {
                        rightYinLayout.setVisibility(View.GONE);
                    }
                } else {
                    rightYinLayout.setVisibility(View.VISIBLE);
                    rightOverImage.setVisibility(View.VISIBLE);
                    rightYinText.setVisibility(View.GONE);
                }
                //right hot
                if (secondProduct.hot) {
                    rightHotText.setVisibility(View.VISIBLE);
                }else{
                    rightHotText.setVisibility(View.GONE);
                }
                rightNumText.setText(secondProduct.getPriceText());

                rightContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getBaseActivity(), ShopDetailInfoActivity.class);
                        i.putExtra("BUNDLE_ProductModel", secondProduct);
                        i.putExtra("BUNDLE_SID", secondProduct.id);
                        getBaseActivity().startActivity(i);
                    }
                });
            }else{
                rightContainer.setVisibility(View.INVISIBLE);
                leftLine.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds banner pages on demand. Each page is an ImageView that is recorded with the pager, so
     * destroyItem can find it again.
     */
    private class BannerPagerAdapter extends PagerAdapter {
        private Context context;
        private ArrayList<ShopBannerModel> banners;

        BannerPagerAdapter(Context context, ArrayList<ShopBannerModel> banners) {
            this.context = context;
            this.banners = banners;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem recorded for this position through
            // setObjectForPosition.
            container.removeView(viewPager.findViewFromObject(position));
        }

        // Effectively endless; positions wrap around the banner list
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(this.context);
            image.setBackgroundColor(getResources().getColor(R.color.master_white_color));

            // The page position is mapped onto the banner list by modulo. The list is non-empty
            // here, because refreshContent creates the adapter only when banners exist.
            final ShopBannerModel banner = this.banners.get(position % this.banners.size());
            final String imageUrl = banner.imageUrl;
            final String url = banner.linkUrl;

            ImageLoader.loadImage(image, imageUrl);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // banner.type 1 opens linkUrl in the web view screen, 2 opens an article by
                    // targetId and 4 opens product detail by targetId. Any other type does nothing
                    // on tap.
                    switch (banner.type) {
                        case 1:
                            intent.putExtra("BUNDLE_COMMON_WEBVIEW_URL", url);
                            intent.putExtra("BUNDLE_TITLE", true);
                            intent.putExtra("BUNDLE_COMMON_WEBVIEW_TITLE", "");
                            intent.setClass(getBaseActivity(), NongysWebViewActivity.class);
                            getBaseActivity().startActivity(intent);
                            break;
                        case 2:
                            intent.setClass(getBaseActivity(), ArticleDetailActivity.class);
                            intent.putExtra("id", banner.targetId);
                            getBaseActivity().startActivity(intent);
                            break;
                        case 4:
                            intent.setClass(getBaseActivity(), ShopDetailInfoActivity.class);
                            intent.putExtra("BUNDLE_SID", banner.targetId);
                            getBaseActivity().startActivity(intent);
                            break;
                    }
                }
            });
            container.addView(image);
            // Records the view for this position so destroyItem can remove the same view later.
            viewPager.setObjectForPosition(image, position);
            return image;
        }
    }
}
