package com.zaldetix.xy.base.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.album.AlbumActivity;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.model.PicModel;

import java.util.ArrayList;

/**
 * Shows pictures as square thumbnails in columnCount columns, at most maxCount of them; a tap
 * opens the album at that picture.
 */
public class PicModelGridView extends FlowLayout {
    private int columnCount = 3;
    private int maxCount = 9;
    private final ArrayList<PicModel> pics = new ArrayList<>();

    public PicModelGridView(Context context) {
        this(context, null);
    }

    public PicModelGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PicModelGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        requestLayout();
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * Replaces the shown pictures; a null list clears the grid.
     */
    public void setPics(ArrayList<PicModel> models) {
        pics.clear();
        removeAllViews();
        if (models == null) {
            return;
        }
        for (int i = 0; i < models.size() && i < maxCount; i++) {
            pics.add(models.get(i));
        }
        for (int i = 0; i < pics.size(); i++) {
            addView(createThumbView(pics.get(i), i));
        }
    }

    private ImageView createThumbView(PicModel model, final int position) {
        ImageView pic = new ImageView(getContext());
        pic.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
        pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (!TextUtils.isEmpty(model.thumbPath)) {
            ImageLoader.loadImage(pic, model.thumbPath);
        } else if (!TextUtils.isEmpty(model.thumbLink)) {
            ImageLoader.displayImage(pic, model.thumbLink);
        } else {
            pic.setBackgroundResource(R.drawable.master_bg_grey);
        }
        pic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), AlbumActivity.class);
                intent.putParcelableArrayListExtra("BUNDLE_PICS", pics);
                intent.putExtra("BUNDLE_POSITION", position);
                getContext().startActivity(intent);
            }
        });
        return pic;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // The thumbnails share the width: columnCount squares with spacing between them.
            int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            itemWidth = (width - spacing * (columnCount - 1)) / columnCount;
            itemHeight = itemWidth;
            for (int i = 0; i < getChildCount(); i++) {
                ViewGroup.LayoutParams params = getChildAt(i).getLayoutParams();
                params.width = itemWidth;
                params.height = itemHeight;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
