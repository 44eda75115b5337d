/*
 * Shows one product's details: a swipeable image pager with a position counter, the name, stock,
 * price, payment labels and a free-shipping row. The product can arrive before or after the views
 * exist, because setProduct binds only once imagePager is set and initViews ends by binding
 * whatever product is already stored. The inner adapter reads the outer product field on every
 * call, so each bind installs a fresh adapter to rebuild the pages. Tapping an image opens
 * AlbumActivity with the full picture list and the tapped index.
 */
package com.zaldetix.xy.eshop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.album.AlbumActivity;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.base.widget.PDViewPager;
import com.zaldetix.xy.eshop.model.ProductModel;

public class ProductDetailFragment extends BaseFragment {
    private PDViewPager imagePager;
    private TextView imageCountText;

    private TextView nameText;
    private TextView contentText;
    private TextView priceText;
    private TextView weixinText;
    private TextView zhifubaoText;

    private View freeShippingView;
    private View freeShippingLine;

    /**
     * Null until setProduct is called; the adapter and bindProduct both read this field directly
     * rather than a copy.
     */
    private ProductModel product;
    private ProductImageAdapter imageAdapter;

    /**
     * Builds a new ImageView for every page it instantiates, with no recycling, and returns the
     * view itself as the page key, which is why isViewFromObject is a plain identity check.
     */
    private class ProductImageAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {

            // The page key is the view added in instantiateItem, so it can be cast back and
            // removed directly.
            container.removeView((View) object);

        }

        @Override
        public int getCount() {

            // Gives zero pages when there is no product or its picture list is empty; three
            // pictures give three pages.
            return product == null || product.toPicModels().size() <= 0 ? 0 : product.toPicModels().size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            ImageView imageView = new ImageView(getContext());
            // The position indexes picUrls, while the count and the album intent use toPicModels.
            ImageLoader.loadImage(imageView, product.picUrls.get(position));

            container.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent it = new Intent();
                    it.setClass(getContext(), AlbumActivity.class);
                    // The album receives the whole list plus the tapped page index, so it opens on
                    // the same picture the user touched.
                    it.putParcelableArrayListExtra("BUNDLE_PICS", product.toPicModels());
                    it.putExtra("BUNDLE_POSITION", position);

                    getContext().startActivity(it);
                }
            });

            return imageView;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            return arg0 == arg1;
        }
    }

    /**
     * Does nothing while product is null. It dereferences the view fields, so setProduct calls it
     * only once initViews has run.
     */
    private void bindProduct() {
        if (product != null) {
            // A new adapter is set rather than notifying the old one, so the pager drops the old
            // pages and asks the new product's count afresh.
            imageAdapter = new ProductImageAdapter();
            imagePager.setAdapter(imageAdapter);
            if (imagePager.getAdapter().getCount() > 0) {
                // The counter is 1-based over the page count: the first of four pictures shows
                // "1/4". With no pictures the else branch shows "0/0".
                imageCountText.setText(String.format("%s/%s", imagePager.getCurrentItem() + 1, imagePager.getAdapter()
                        .getCount()));
            } else {
                imageCountText.setText(String.format("%s/%s", 0, 0));
            }

            // A null or empty name becomes an empty string.
            nameText.setText(!TextUtils.isEmpty(product.name) ? product.name : "");
            contentText.setText(String.format("剩余库存%s", product.stock));
            priceText.setText(product.getPriceText());

            // Only payType 1 shows a single label and hides the second one; payType 2 and every
            // other value show both labels with the same text.
            if (product.payType == 2) {
                weixinText.setText("微信支付");
                weixinText.setVisibility(View.VISIBLE);
                zhifubaoText.setVisibility(View.VISIBLE);
            } else if (product.payType == 1) {
                weixinText.setVisibility(View.VISIBLE);
                zhifubaoText.setVisibility(View.GONE);
                weixinText.setText("金币支付");
            } else {
                weixinText.setText("微信支付");
                weixinText.setVisibility(View.VISIBLE);
                zhifubaoText.setVisibility(View.VISIBLE);
            }

            // Only type 1 shows the free-shipping row and its divider line; types 2 to 5 and any
            // other value hide both.
            switch (product.type) {
                case 1:
                    freeShippingView.setVisibility(View.VISIBLE);
                    freeShippingLine.setVisibility(View.VISIBLE);
                    break;

                case 2:
                case 3:
                case 4:
                case 5:
                    freeShippingView.setVisibility(View.GONE);
                    freeShippingLine.setVisibility(View.GONE);
                    break;
                default:
                    freeShippingView.setVisibility(View.GONE);
                    freeShippingLine.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_shop_detail;
    }

    /**
     * A null imagePager means initViews has not run yet; the product is kept and initViews binds
     * it later.
     */
    public void setProduct(ProductModel product) {
        this.product = product;
        if (imagePager != null) {
            bindProduct();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        imageCountText = findView(R.id.image_num);
        nameText = findView(R.id.name);
        contentText = findView(R.id.content);
        priceText = findView(R.id.price);
        weixinText = findView(R.id.weixin);
        zhifubaoText = findView(R.id.zhifubao);

        freeShippingView = findView(R.id.baoyou);
        freeShippingLine = findView(R.id.baoyou_down_line);

        imagePager = findView(R.id.image_viewpager);
        // An adapter is installed even before any product exists, so the pager starts out with
        // zero pages.
        imageAdapter = new ProductImageAdapter();
        imagePager.setAdapter(imageAdapter);
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The position is 0-based, so selecting the third page of five shows "3/5".
                imageCountText.setText(String.format("%s/%s", position + 1, imagePager.getAdapter().getCount()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Binds a product that setProduct stored before the views existed; with no product this
        // call does nothing.
        bindProduct();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
