/*
 * Pager adapter that makes one zoomable image view per path and loads it with Glide. It shows a
 * spinning placeholder while loading, a failure icon on error and the bitmap on success.
 * Delivering the bitmap through setImageBitmap lets the view compute its fit scale.
 */
package com.zaldetix.xy.base.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;

import java.io.File;
import java.util.List;

class AlbumAdapter extends BaseAlbumAdapter {

    public AlbumAdapter(Context context, List<String> paths) {
        super(context, paths);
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
    public Object instantiateItem(ViewGroup container, final int position) {
        final AlbumImage image = new AlbumImage(context);
        container.addView(image);
        // The target is kept on the view. Its callbacks switch scale types because the
        // placeholders are centered, while the loaded bitmap is placed by the view's own matrix.
        image.imageTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                image.clearAnimation();
                image.setScaleType(ImageView.ScaleType.MATRIX);
                image.setImageBitmap(resource);
            }



            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                image.clearAnimation();
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setImageResource(R.drawable.ic_loading_fail);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setImageResource(R.drawable.loading);
                Animation loadAnimation = AnimationUtils.loadAnimation(context, R.anim.loading);
                loadAnimation.setInterpolator(new LinearInterpolator());
                image.startAnimation(loadAnimation);
            }

        };
        // Positions past the list get an empty view. Paths containing "http" load as URLs and
        // everything else as a local file; Glide is bound to the application, so these loads
        // follow the application lifecycle rather than this screen's.
        if (paths != null && position < paths.size()) {
            String path = paths.get(position);
            if (TextUtils.isEmpty(path)) {
                image.setImageResource(R.drawable.image_fail);
            } else if (path.contains("http")) {
                Glide.with(PDApplication.getInstance()).load(path).asBitmap().into(image.imageTarget);
            } else {
               Glide.with(PDApplication.getInstance()).load(new File(path)).asBitmap().into(image.imageTarget);

            }
        }

        return image;
    }

}
