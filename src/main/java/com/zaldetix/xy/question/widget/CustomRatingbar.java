/*
 * Draws a row of star images and turns touches or taps into a whole-number rating that is reported
 * to a listener. The constructor reads the star count, both bitmaps and the spacing from XML
 * attributes, then initViews builds the stars and attaches the touch handler. The touch handler
 * and the optional per-star click handler both go through updateRating, which repaints every star
 * and stores the result. An empty slot at index 0 of the image list lets a star's 1-based position
 * be used directly as its list index.
 */
package com.zaldetix.xy.question.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldetix.xy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 自定义的星级ratingBar
 */

public class CustomRatingbar extends LinearLayout {
    private int starCount;
    private Bitmap selectedBitmap, unselectedBitmap;
    private int starSpacing;
    private int rating;
    /**
     * Index 0 holds a placeholder that is never added to the layout, so star k is at index k.
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private OnRatingBarChangeListener ratingChangeListener;

    public CustomRatingbar(Context context) {
        this(context, null);
    }

    public CustomRatingbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Without attrs, starCount stays 0 and no stars are built.
     */
    public CustomRatingbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            // The values are read by index within the styleable: 0 is the star count (default 5),
            // 1 the unselected image, 2 the selected image and 3 the spacing (default 1.0).
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomRatingbar);
            try {
                starCount = ta.getInteger(0, 5);
                // 设置两个图片,一个选择时候的图片,一个是非选择的状态的图片
                selectedBitmap = ((BitmapDrawable) ta.getDrawable(2)).getBitmap();
                unselectedBitmap = ((BitmapDrawable) ta.getDrawable(1)).getBitmap();
                starSpacing = (int) ta.getDimension(3, 1.0f);
            } catch (Throwable e) {
                // 属性缺失或图片不是位图时保留已读取的值
            } finally {
                // Recycling in finally returns the TypedArray even when a cast or a null drawable
                // throws.
                ta.recycle();
            }
        }
        initViews();
    }

    private void initViews () {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);

        // All stars share these params, with width 0 and weight 1, so they split the row equally;
        // the touch math depends on each star being width/starCount wide.
        LayoutParams imageViewIayoutParams = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageViewIayoutParams.weight = 1;
        // 添加占位
        imageViews.add(new ImageView(getContext()));
        // 把所有的星星都放上去,然后我们坐标运算,点击和滑动的时候进行分界线的判断
        for (int i = 1; i <= starCount; i++) {
            ImageView imageView = new ImageView(getContext());
            // 保存坐标
            imageView.setTag(i);
            // 默认给他们都是没有点击过的
            imageView.setImageBitmap(unselectedBitmap);
            // The spacing is right padding inside each star's equal slot, not a margin between
            // slots.
            imageView.setPadding(0, 0, starSpacing, 0);
            imageView.setLayoutParams(imageViewIayoutParams);
            imageViews.add(imageView);
            addView(imageView);
        }

        setOnTouchListener(touchListener);
    }
    /**
     * i 表示的是星级的坐标
     */
    private void updateRating(int i) {
        for (int k = 1; k <= starCount; k++) {
            // Stars are painted before clamping, so a negative value shows none and a value above
            // starCount shows all, and the stored value matches.
            imageViews.get(k).setImageBitmap(k <= i ? selectedBitmap : unselectedBitmap);
        }
        if (i < 0) {
            i = 0;
        } else if (i > starCount) {
            i = starCount;
        }
        // 是第几颗星星
        rating = i;
        if (ratingChangeListener != null) {
            // The listener fires on every update, including when the rating did not change, such
            // as repeated move events.
            ratingChangeListener.onRatingChanged(rating);
        }
    }

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = 0.0F;
            int i = 0;
            int w = getMeasuredWidth();
            // With 5 stars in a 500px row, unitLen is 100.
            float unitLen = w * 1.0F / starCount;
            // 假设一个星星是100宽度,230宽度的话,就是3颗星星
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 78 /100 = 0.78 点击到的坐标
                    x = event.getX() / unitLen;
                    // A press at x=78 gives 0.78, so 1 star. A press at 430 gives 4.3, which is at
                    // least starCount-1, so all 5 stars light up.
                    i = x >= starCount - 1 ? starCount : ((int) x) + 1;
                    updateRating(i);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 100 / 100 = 1
                    x = event.getX() / unitLen;
                    // While dragging, anything under 0.3 of the first star (x<30) clears the
                    // rating to 0. Past the end, for example at 620 giving 7, the value is clamped
                    // to 5 in updateRating.
                    i = x < 0.3 ? 0 : ((int) x) + 1;
                    updateRating(i);
                    break;
                default:
                    break;
            }
            // Returning true consumes every event, so the ACTION_MOVE events that follow a press
            // keep arriving here.
            return true;
        }
    };

    /**
     * 点击事件 单个的,
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in initViews is the star's 1-based position.
            int i = (Integer) v.getTag();
            updateRating(i);
        }
    };

    public int getRating() {
        return rating;
    }

    public void setClickOnly(boolean isClick) {
        if (isClick) {
            // 如果使用了touchListener的话点击无效,touchListener优先级更高
            setOnTouchListener(null);
            for (ImageView imageView : imageViews) {
                imageView.setOnClickListener(clickListener);
            }
        }
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener ratingChangeListener) {
        this.ratingChangeListener = ratingChangeListener;
    }

    /**
     * 设置点亮了几颗星
     */
    public void setRating(int i) {
        updateRating(i);
    }

    /**
     * 内部监听
     */
    public interface OnRatingBarChangeListener {
        public void onRatingChanged(int rating);
    }
}
