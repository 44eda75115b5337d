/*
 * Grid cell for the image picker that shows either a camera tile or an image thumbnail with a
 * selection mark. initViews finds both children and sizes them to a third of the screen width. The
 * setters then switch which child is visible, attach click listeners and set the checked look.
 * setInfo loads a thumbnail from a path string.
 */
package com.zaldetix.xy.base.imageselect;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.utils.DensityUtils;

class ImageCardView extends BaseCardView implements View.OnClickListener {
    private View cameraView;
    private View imageItem;
    private ImageView thumbView;
    private ImageView selectIcon;

    public ImageCardView(Context context) {
        super(context);
    }

    public ImageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        cameraView = findView(R.id.image_select_camera);
        imageItem = findView(R.id.image_select_image);
        thumbView = imageItem.findViewById(R.id.id_item_image);
        selectIcon = imageItem.findViewById(R.id.id_item_select);

        // Each grid cell is a third of the screen width high
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cameraView.getLayoutParams();
        // The casts require both children to sit directly in a LinearLayout; on a 1080 px wide
        // screen each gets a height of 360 px.
        lp.height = DensityUtils.getScreenWidth() / 3;
        cameraView.setLayoutParams(lp);

        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) imageItem.getLayoutParams();
        lp2.height = DensityUtils.getScreenWidth() / 3;
        imageItem.setLayoutParams(lp2);
    }

    public void setCameraClickListener(View.OnClickListener listener) {
        cameraView.setOnClickListener(listener);
    }

    public void setChecked(boolean isSelected) {
        if (isSelected) {
            selectIcon.setImageResource(R.drawable.pictures_selected);
            // A partly transparent black filter darkens a selected thumbnail; the fully
            // transparent filter below clears that tint again.
            thumbView.setColorFilter(Color.parseColor("#77000000"));
        } else {
            selectIcon.setImageResource(R.drawable.picture_unselected);
            thumbView.setColorFilter(Color.parseColor("#00000000"));
        }
    }

    public void setImageClickListener(View.OnClickListener listener) {
        imageItem.setOnClickListener(listener);
    }

    public void setCameraVisible(boolean isVisible) {
        // After this call exactly one of the two children is visible, and GONE keeps the hidden
        // one from taking up space.
        cameraView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        imageItem.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.image_select_grid_item;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setInfo(Object obj) {
        // Other argument types are ignored, which leaves the previous thumbnail in place.
        if (obj instanceof String) {
            ImageLoader.loadImage(thumbView, (String) obj, R.drawable.master_bg_black30);
        }
    }
}
