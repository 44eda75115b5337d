/*
 * Draws a scenery header from a background plus six decoration views, all created in code and
 * sized and placed in a design space 1920 units wide, scaled to the view's width. The first
 * measure fixes scale as width / 1920 and sizes each child from design units. Layout anchors the
 * background to the view's bottom and centres each decoration on a design point, shifted by
 * amounts computed from offset. With heightFactor at 0, the view is 800 units tall against a
 * 2584-unit background, so only the bottom of the background shows; e.g. at 1080 px wide, scale is
 * 0.5625, the height is 450 and the background's top sits at -1003.
 */
package com.zaldetix.xy.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiClient;
import com.zaldetix.xy.base.ui.BaseActivity;

public class NewUserInfoHeaderView extends ViewGroup{
	
	private float speed = 1/60f; //移动速度
	private float heightFactor = 0;
	private float offset = 0;
	
	private boolean sized = false;
	
	private View bgView;
	private View windmillView;
	private View cloudLeftOne;
	private View cloudLeftTwo;
	private View cloudSmall;
	private View kiteView;
	private View waterView;
	
	/**
	 * Pixels per design unit; it is set on the first measure only.
	 */
	private float scale;

	public NewUserInfoHeaderView(Context context) {
        this(context, null);
    }

    public NewUserInfoHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewUserInfoHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    /**
     * Gives the child an exact size of scale times its design size, truncated, e.g. 71 units at
     * scale 0.5625 gives 39 px.
     */
    private void measureChild(View v,float sw,float sh){
    	v.measure(
  				MeasureSpec.makeMeasureSpec((int)(scale*sw), MeasureSpec.EXACTLY), 
  				MeasureSpec.makeMeasureSpec((int)(scale*sh), MeasureSpec.EXACTLY));
	}
	
	// x and y are in design units, scaled to the view; the bottom of the background is the anchor
	private void placeChild(View v,float x,float y,float dx,float dy){
		
		// This is negative whenever the background is taller than the view, so design y values
		// count from the background's hidden top.
		int fromTop = getMeasuredHeight() - bgView.getMeasuredHeight();
		
		// The modulo wraps x positions past the right edge back to the left; Java keeps the sign
		// of a negative left, so those values are not wrapped.
		int fx = (int)((scale*x - v.getMeasuredWidth()/2 + dx)%getMeasuredWidth());
		int fy = (int)(scale*y + dy) + fromTop - v.getMeasuredHeight()/2;
		
		layoutChild(v, fx, fy);
		
	}
	
	private void layoutChild(View v,int left,int top){
		v.layout(left, top, left+v.getMeasuredWidth(), top+v.getMeasuredHeight());
	}
	
	private ApiClient getNetHandler(){
		return ((BaseActivity) getContext()).apiClient.getHandler();
	}
	
    /**
     * Children are drawn in the order they are added, so the background goes first and sits under
     * every decoration.
     */
    private void setupView(final Context context) {
		
		bgView = new View(context);
		bgView.setBackgroundResource(R.drawable.user_info_bg);
		addView(bgView);
		
		windmillView = new View(context);
		windmillView.setBackgroundResource(R.drawable.icon_windmill);
		addView(windmillView);
		
		cloudLeftOne = new View(context);
		cloudLeftOne.setBackgroundResource(R.drawable.icon_cloud_l_1);
		addView(cloudLeftOne);
		
		cloudLeftTwo = new View(context);
		cloudLeftTwo.setBackgroundResource(R.drawable.icon_cloud_l_2);
		addView(cloudLeftTwo);
		
		cloudSmall = new View(context);
		cloudSmall.setBackgroundResource(R.drawable.icon_cloud_s_1);
		addView(cloudSmall);
		
		kiteView = new View(context);
		kiteView.setBackgroundResource(R.drawable.icon_kite);
		addView(kiteView);
		
		waterView = new View(context);
		waterView.setBackgroundResource(R.drawable.icon_water);
		addView(waterView);
		
	}
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	
    	int bgTop = getMeasuredHeight() - bgView.getMeasuredHeight();
    	layoutChild(bgView, 0, bgTop);
    	
    	placeChild(windmillView, 963, 2295, 0, 0);
		placeChild(cloudLeftOne, 800, 1995, offset*getMeasuredWidth()/6, 0);
		placeChild(cloudLeftTwo, 1600, 2045, offset*getMeasuredWidth()/7, 0);
		placeChild(cloudSmall, 1060, 2085, offset*getMeasuredWidth()/8, 0);
		// The water drifts horizontally at 1/20 of the width per unit of offset and bobs
		// vertically between -2 and 2 design units.
		placeChild(waterView, 1000, 2550, offset*getMeasuredWidth()/20, (int)(scale * (-2 + 4 * Math.sin(Math.PI/3*offset))));
		
		// The kite sways between -5 and 5 units sideways and between -2 and 2 units vertically; at
		// offset 0, dx = (int)(0.5625 * 5) = 2.
		int dx = (int)(scale * (-5 + 10*Math.cos(Math.PI*offset)));
		int dy = (int)(scale * (-2 + 4*Math.sin(Math.PI/3*offset)));
		
		placeChild(kiteView, 1200, 2185, dx, dy);
		
	}
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	
    	// Because scale is computed only once, a later width change does not rescale the children.
    	if (scale == 0) {
            this.scale = MeasureSpec.getSize(widthMeasureSpec)/(1920f);
        }
    	
    	bgView.measure(widthMeasureSpec,MeasureSpec.makeMeasureSpec((int)(2584*scale), MeasureSpec.EXACTLY));
    	measureChild(windmillView, 71f, 71f);
		measureChild(cloudLeftOne, 146f, 43f);
		measureChild(cloudLeftTwo, 146f, 43f);
		measureChild(cloudSmall, 61f, 18f);
		measureChild(kiteView, 19f, 22f);
		measureChild(waterView, 189f, 24f);
		
		// The height is 800 units plus heightFactor times 1784 units, so at heightFactor 1 it
		// reaches the full 2584-unit background.
		setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
    			(int)(800f*scale + 1784f*scale*heightFactor),MeasureSpec.EXACTLY));
    }

}
