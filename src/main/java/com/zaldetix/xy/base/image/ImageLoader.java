/*
 * Static image helpers: saving a Bitmap as JPEG, reading EXIF rotation, shrinking a photo file by
 * downsampling and turning it upright, and displayImage/loadImage wrappers around Glide.
 * compressImage chains the first helpers: it decodes the bounds, decodes a downsampled bitmap,
 * reads the rotation, rotates if needed and then calls saveBitmap. The wrappers bind each request
 * to a fragment when given, else to the ImageView's context. They use the placeholder, or a grey
 * default, as both placeholder and error image, and apply a circle crop instead of a cross-fade
 * when the target is a CircleImageView.
 */
package com.zaldetix.xy.base.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.StoragePaths;
import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.base.widget.CircleImageView;
import com.zaldetix.xy.base.widget.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片加载器, 封装Glide框架
 *
 */

public class ImageLoader {

    /**
     * Writes the bitmap as JPEG to fileName, replacing any existing file. It returns fileName on
     * success, or null if compress reports false, opening or writing throws, or closing throws.
     */
    static public String saveBitmap(Bitmap bmp, String fileName, int quality) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileName);

            boolean compressed = bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            if (!compressed) {
                return null;
            } else {
                return fileName;
            }

        } catch (Throwable ignored) {
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Throwable ignored) {
                    // A return inside finally replaces the try's result, so a failed close yields
                    // null even after a good write.
                    return null;
                }
            }
        }
    }

    /**
     * Maps the EXIF orientation tag to the degrees the image must be rotated; an unreadable file
     * and every other tag value, mirrored ones included, give 0.
     */
    static public int readExifRotation(String filePath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    break;
            }
        }
        return 0;
    }

    static public String compressImage(String fileName) {
        return compressImage(fileName, false);
    }

    static public String compressImage(String fileName, boolean overwrite) {
        // Defaults are a bound of 540 by 720 pixels and JPEG quality 80.
        return compressImage(fileName, overwrite, 540, 720, 80);
    }

    /**
     * Returns the saved path, null when saving fails, or an empty string when decoding or any
     * other step throws or runs out of memory.
     */
    static public String compressImage(String fileName, boolean overwrite, int reqWidth, int reqHeight, int quality) {

        try {
            File file = new File(fileName);
            String newFileName;
            if (overwrite) {
                newFileName = fileName;
            } else {
                // Without overwrite the result goes to the cache directory under the same file
                // name, so sources with equal names share one target.
                newFileName = StoragePaths.getCacheDirPath() + "/" + file.getName();
            }

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);
            int originWidth = options.outWidth;
            int originHeight = options.outHeight;
            // The larger of the two integer ratios wins: 3000x4000 against 540x720 gives 5, which
            // the decoder rounds down to a power of two, 4, for a 750x1000 result. A source
            // already smaller than the bound gives 0, which is treated as 1.
            int scale = Math.max(originWidth / reqWidth, originHeight / reqHeight);

            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;

            Bitmap b = BitmapFactory.decodeFile(fileName, options);
            int angle = readExifRotation(fileName);
            if (angle != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(angle);
                Bitmap rotatedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
                        matrix, true);
                // The path is replaced by saveBitmap's result, so a failed save returns null.
                newFileName = saveBitmap(rotatedBitmap, newFileName, quality);
                if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) rotatedBitmap.recycle();
            } else {
                newFileName = saveBitmap(b, newFileName, quality);
            }
            if (b != null && !b.isRecycled()) b.recycle();
            return newFileName;
        } catch (Exception | OutOfMemoryError e) {
            // Any failure, not only a lack of memory, shows the low-memory toast and requests a
            // collection before the empty string is returned.
            ToastHelper.getInstance().setText("手机内存不足，请重试").show();
            System.gc();
        }
        return "";
    }

    @SuppressWarnings("unchecked")
    private static Transformation<Bitmap>[] withCircleCrop(ImageView imageView, Transformation<Bitmap>[] fs) {
        int n = fs == null ? 0 : fs.length;
        Transformation<Bitmap>[] all = new Transformation[n + 1];
        if (n > 0) System.arraycopy(fs, 0, all, 0, n);
        all[n] = new CircleCropTransformation(imageView.getContext());
        return all;
    }

    /**
     * The two- and three-argument overloads all delegate with no fragment and an explicit empty
     * array, so they reach the URL-string variant below, not the File-based one.
     */
    static public void loadImage(ImageView imageView, String imageUrl, int placeholder) {
        displayImage(null, imageView, imageUrl, placeholder, new Transformation[0]);
    }

    public static void loadImage(ImageView imageView, String imageUrl) {
        displayImage(null, imageView, imageUrl, 0, new Transformation[0]);
    }

    static public void displayImage(ImageView imageView, String imageUrl) {
        displayImage(null, imageView, imageUrl, 0, new Transformation[0]);
    }

    static public void displayImage(ImageView imageView, String imageUrl, int placeholder) {
        displayImage(null, imageView, imageUrl, placeholder, new Transformation[0]);
    }

    /**
     * An empty URL loads the placeholder resource itself as the image, or the grey default when
     * placeholder is 0, and caches with DiskCacheStrategy.ALL; otherwise the string is loaded with
     * Glide's default disk caching.
     */
    static public void displayImage(BaseFragment baseFragment, ImageView imageView, String imageUrl, int placeholder, Transformation<Bitmap>... fs) {
        if (TextUtils.isEmpty(imageUrl)) {
            DrawableTypeRequest<Integer> req;
            if (baseFragment != null) {
                req = Glide.with(baseFragment).load(placeholder == 0 ?
                        R.drawable.master_bg_grey
                        :
                        placeholder);
            } else {
                req = Glide.with(imageView.getContext()).load(placeholder == 0 ?
                        R.drawable.master_bg_grey
                        :
                        placeholder);
            }
            if (placeholder == 0) {
                req.placeholder(R.drawable.master_bg_grey)
                        .error(R.drawable.master_bg_grey);
            } else {
                req.placeholder(placeholder)
                        .error(placeholder);
            }
            if (fs != null && fs.length > 0) {
                req.bitmapTransform(fs);
            }
            // The circle branch passes the caller's transformations again together with the crop
            // and skips crossFade; other views get a cross-fade.
            if (imageView instanceof CircleImageView) {
                req
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .bitmapTransform(withCircleCrop(imageView, fs))
                        .into(imageView);
            } else {
                req
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .crossFade()
                        .into(imageView);
            }
        } else {
            DrawableTypeRequest<String> req;
            if (baseFragment != null) {
                req = Glide.with(baseFragment).load(imageUrl);
            } else {
                req = Glide.with(imageView.getContext()).load(imageUrl);
            }
            if (placeholder == 0) {
                req.placeholder(R.drawable.master_bg_grey)
                        .error(R.drawable.master_bg_grey);
            } else {
                req.placeholder(placeholder)
                        .error(placeholder);
            }
            if (fs != null && fs.length > 0) {
                req.bitmapTransform(fs);
            }
            if (imageView instanceof CircleImageView) {
                req
                        .bitmapTransform(withCircleCrop(imageView, fs))
                        .into(imageView);
            } else {
                req
                        .crossFade()
                        .into(imageView);
            }
        }
    }

    /**
     * Java picks this overload for any four-argument call, since it needs no varargs. Here a
     * non-empty imageUrl is a local file path loaded as a File, and the circle crop is the only
     * transformation.
     */
    static public void displayImage(BaseFragment baseFragment, ImageView imageView, String imageUrl, int placeholder) {
        if (TextUtils.isEmpty(imageUrl)) {
            DrawableTypeRequest<Integer> req;
            if (baseFragment != null) {
                req = Glide.with(baseFragment).load(placeholder == 0 ?
                        R.drawable.master_bg_grey
                        :
                        placeholder);
            } else {
                req = Glide.with(imageView.getContext()).load(placeholder == 0 ?
                        R.drawable.master_bg_grey
                        :
                        placeholder);
            }
            if (placeholder == 0) {
                req.placeholder(R.drawable.master_bg_grey)
                        .error(R.drawable.master_bg_grey);
            } else {
                req.placeholder(placeholder)
                        .error(placeholder);
            }
            if (imageView instanceof CircleImageView) {
                req.transform(new CircleCropTransformation(imageView.getContext()))
                        .into(imageView);
            } else {
                req.crossFade()
                        .into(imageView);
            }
        } else {
            // The File branch sets DiskCacheStrategy.ALL for both kinds of target, while the
            // empty-URL branch above sets none.
            DrawableTypeRequest<File> req;
            if (baseFragment != null) {
                req = Glide.with(baseFragment).load(new File(imageUrl));
            } else {
                req = Glide.with(imageView.getContext()).load(new File(imageUrl));
            }
            if (placeholder == 0) {
                req.placeholder(R.drawable.master_bg_grey)
                        .error(R.drawable.master_bg_grey);
            } else {
                req.placeholder(placeholder)
                        .error(placeholder);
            }
            if (imageView instanceof CircleImageView) {
                req
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(new CircleCropTransformation(imageView.getContext()))
                        .into(imageView);
            } else {
                req
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .crossFade()
                        .into(imageView);
            }
        }
    }
}
