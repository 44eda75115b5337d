/*
 * Pager adapter base whose item object is the page view itself. It records the primary item so
 * AlbumPager can find the image shown now.
 */
package com.zaldetix.xy.base.album;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

class BaseAlbumAdapter extends PagerAdapter {

    final Context context;

    final List<String> paths;

    BaseAlbumAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    private View currentView;

    public View getCurrentView() {
        return currentView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return paths == null ? 0 : paths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final AlbumImage image = new AlbumImage(context);
        container.addView(image);
        return image;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // ViewPager calls this with the page being shown, so currentView follows swipes and
        // adapter changes.
        currentView = (View) object;
        super.setPrimaryItem(container, position, object);
    }

}
