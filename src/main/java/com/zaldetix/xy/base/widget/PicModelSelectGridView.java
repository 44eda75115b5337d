/*
 * Shows a wrapping grid of picture thumbnails followed by an add tile, and lets the user pick or
 * shoot images, upload them, and remove the ones deleted in an album screen. Taps on the add tile
 * or on a thumbnail start ImageSelectActivity or AlbumActivity. The hosting activity must pass its
 * results to onActivityResult, which matches them to this grid by selectTag. Chosen paths are
 * uploaded one after another, each compressed in a background task, and each successful upload
 * adds a PicModel and its thumbnail through addModel. uploadingCount is shared: the click handlers
 * refuse input while it is positive, and onUploadDone ends the loading UI once it drops to zero.
 */
package com.zaldetix.xy.base.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.BackgroundTask;
import com.zaldetix.xy.base.StoragePaths;
import com.zaldetix.xy.base.album.AlbumActivity;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.imageselect.ImageSelectActivity;
import com.zaldetix.xy.base.model.PicModel;
import com.zaldetix.xy.base.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class PicModelSelectGridView extends FlowLayout {

    /**
     * Counter shared by all instances and incremented once per construction, so each grid gets a
     * distinct selectTag.
     */
    private static long sequence = 0;
    /**
     * Echoed back by the launched activities and compared in onActivityResult, so when several
     * grids share one activity only the grid that launched the screen handles its result.
     */
    public String selectTag;
    /**
     * Number of images accepted but not yet finished uploading; it is raised in onActivityResult
     * and lowered by onUploadDone.
     */
    public int uploadingCount = 0;
    /**
     * File path handed to the image selector for a camera shot; it is read back when the result
     * code signals that a photo was taken.
     */
    public String cameraPath = "";
    private View addButton;

    /**
     * Current pictures in display order; the thumbnail views mirror this list, with the add tile
     * kept as the last child.
     */
    private ArrayList<PicModel> pics = new ArrayList<>();
    /**
     * Upper bound on the number of pictures; the add tile is left out of the layout once the list
     * reaches it.
     */
    private int maxSize = 6;
    /**
     * No-op default, so the callbacks can be invoked without null checks before a real listener is
     * set.
     */
    private PicSelectListener listener = new PicSelectListener() {

        @Override
        public void onAddClick() {
        }

        @Override
        public void onItemClick(int position, PicModel model) {
        }

        @Override
        public void onUploadComplete() {
        }

        @Override
        public void onItemRemoved(PicModel model) {
        }

        @Override
        public void onDeleteDone() {

        }
    };

    public PicModelSelectGridView(Context context) {
        this(context, null);
    }

    public PicModelSelectGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PicModelSelectGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();

        // Example: the first grid built gets "PicModelSelectGridView:0" and the next one gets
        // "PicModelSelectGridView:1".
        selectTag = String.format("%s:%s", PicModelSelectGridView.class.getSimpleName(), sequence++);
    }

    private View createAddButton() {
        ImageView addButton = new ImageView(getContext());
        addButton.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
        addButton.setScaleType(ImageView.ScaleType.FIT_XY);
        addButton.setBackgroundResource(R.drawable.icon_image_add);
        addButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blocks new selections while uploads are still running.
                if (uploadingCount > 0) {
                    ToastHelper.getInstance().setText("上传中,请稍后").show();
                    return;
                }
                listener.onAddClick();
                // Time-stamped JPEG name in the external cache directory for a possible camera
                // capture; cameraPath is overwritten on every tap.
                String filename = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                cameraPath = StoragePaths.getExternalCachePath() + "/" + filename;

                Intent intent = new Intent();
                intent.setClass(getContext(), ImageSelectActivity.class);
                intent.putExtra("BUNDLE_CAMERA_PATH", cameraPath);
                intent.putExtra("BUNDLE_IMAGESELECT_TAG", selectTag);
                // Remaining slots, e.g. maxSize 6 with 2 pictures allows 4 more. Request code 1
                // routes the result to the selection branch of onActivityResult, and the context
                // must be a BaseActivity for the cast to work.
                intent.putExtra("BUNDLE_IMAGESELECT_MAXALLOW", (maxSize - getData().size()));
                ((BaseActivity) getContext()).startActivityForResult(intent, 1);
            }
        });
        return addButton;
    }

    private ImageView createThumbView(final PicModel model) {
        ImageView pic = new ImageView(getContext());
        pic.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
        pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Stores the model on the view so that removeModel can find the matching thumbnail.
        pic.setTag(R.id.about_vertion, model);
        pic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (uploadingCount > 0) {
                    ToastHelper.getInstance().setText("上传中,请稍后").show();
                    return;
                }
                // The position is looked up at click time, so it stays correct after earlier items
                // have been removed.
                listener.onItemClick(pics.indexOf(model), model);
                Intent intent = new Intent();
                intent.setClass(getContext(), AlbumActivity.class);
                intent.putExtra("BUNDLE_IMAGESELECT_TAG", selectTag);
                intent.putParcelableArrayListExtra("BUNDLE_PICS", getData());
                intent.putExtra("BUNDLE_ISEDIT", true);
                // Request code 4, together with the edit flag, lets the album return its
                // deletions, which onActivityResult handles.
                intent.putExtra("BUNDLE_POSITION", pics.indexOf(model));
                ((BaseActivity) getContext()).startActivityForResult(intent, 4);
            }
        });
        return pic;
    }

    private void initViews() {
        // Starts as the only child; each later add or remove moves it back to the end.
        addButton = createAddButton();
        addView(addButton);
    }

    /**
     * 活动处理后的统一处理
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        // Any exception raised while handling the result is caught and discarded.
        try {
            if (intent != null) {
                String tag = intent.getStringExtra("BUNDLE_IMAGESELECT_TAG");
                // Results that carry another grid's tag are ignored.
                if (selectTag.equals(tag)) {
                    if (requestCode == 1) {
                        // 图片处理
                        final ArrayList<String> paths = new ArrayList<String>();

                        // Result code 1 carries the selected paths; result code 2 means a photo
                        // was written to cameraPath.
                        if (resultCode == 1) {
                            // 直接返回的路径
                            ArrayList<String> sels = intent.getStringArrayListExtra("BUNDLE_IMAGEARRAY");
                            if (sels != null) {
                                paths.addAll(sels);
                            }
                            // Counted before uploading starts, so the click guards take effect at
                            // once; onUploadDone takes one back per finished file.
                            uploadingCount += paths.size();
                            uploadImages(paths, paths.size());
                        } else if (resultCode == 2) {
                            // 相机拍照后
                            showProgress(0);
                            // The progress dialog is shown immediately, and the upload begins
                            // after a 500 ms delay on the API client's handler.
                            paths.add(cameraPath);
                            uploadingCount += paths.size();
                            ((BaseActivity) getContext()).apiClient.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    uploadImages(paths, paths.size());
                                }
                            }, 500);
                        }
                    } else if (requestCode == 4) {
                        // Result code 6 carries the models deleted in the album; each one is
                        // removed from the list and the view, then onDeleteDone fires once.
                        if (resultCode == 6) {
                            ArrayList<PicModel> deletes = intent.getParcelableArrayListExtra("BUNDLE_ALBUM_DELETE");
                            for (PicModel model : deletes) {
                                removeModel(model);
                            }
                            // 删除完成
                            listener.onDeleteDone();
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Uploads the paths one at a time: each completion removes the finished path and recurses on
     * the rest until the list is empty. The index passed down is the number already done, e.g. a
     * total of 3 gives indexes 0, 1 and 2.
     */
    private void uploadImages(final ArrayList<String> paths, final int total) {
        if (paths == null || paths.size() == 0) {
            return;
        }
        final String p = paths.get(0);
        uploadImage(p, total - paths.size(), total, new UploadCallback() {
            @Override
            public void onUploadResult(boolean status) {
                // Removing by value before recursing makes the next call pick up the new first
                // path.
                paths.remove(p);// 删除已处理的路径
                uploadImages(paths, total);
                // Runs once per finished path, whether it succeeded or failed, balancing the
                // increment made in onActivityResult.
                onUploadDone();
                if (!status) {
                    ToastHelper.getInstance().setText("图片上传失败！").show();
                }
            }
        });
    }

    /**
     * 上传文件
     */
    private void uploadImage(final String path, final int index, final int total,
                             final UploadCallback callback) {
        // Filled in by the background step and handed to addModel only after a successful upload.
        final PicModel model = new PicModel();
        if (!(getContext() instanceof BaseActivity)) {
            Log.e("Tag", "uploadFileImage error");
            return;
        }
        File file = new File(path);
        // A missing or empty file reports failure immediately, without starting a task.
        if (!file.exists() || file.length() <= 0) {
            callback.onUploadResult(false);
            return;
        }
        new BackgroundTask(((BaseActivity) getContext()).apiClient.getHandler()) {

            // Compresses the source image and uses the compressed file as both the thumbnail and
            // the upload source.
            protected Integer createThumb() {
                model.thumbPath = ImageLoader.compressImage(path);
                model.srcPath = model.thumbPath;
                return 0;
            }

            @Override
            protected Object doInBackground() {
                // Returns the Integer that onResult casts back before passing it to uploadFile.
                return createThumb();
            }

            protected void uploadFile(Integer result) {
                // An empty path means compression produced no file, so failure is reported instead
                // of uploading.
                if (TextUtils.isEmpty(model.srcPath)) {
                    System.gc();
                    if (callback != null) {
                        callback.onUploadResult(false);
                    }
                    return;
                }
                File f = new File(model.srcPath);
                ((BaseActivity) getContext()).apiClient.uploadFile(f, new com.zaldetix.xy.base.net.UploadCallback() {

                    @Override
                    public void onProgress(long bytesDone, long bytesTotal, String url, int flag) {
                        super.onProgress(bytesDone, bytesTotal, url, flag);
                        // Progress reflects the file's position in the batch, not the bytes sent:
                        // e.g. the second of 3 files shows 1*100/3 = 33 for its whole upload.
                        showProgress(index * 100 / total);
                    }

                    @Override
                    public void onFailure(String err) {
                        super.onFailure(err);

                        if (callback != null) {
                            callback.onUploadResult(false);
                        }
                    }

                    @Override
                    public void onSuccess(String id) {
                        super.onSuccess(id);

                        // The server id becomes the model's id, so a picture appears in the grid
                        // only after the server accepts it.
                        PicModelSelectGridView.this.addModel(id, model);
                        // The listener is notified through onItemRemoved after the model has been
                        // added.
                        PicModelSelectGridView.this.listener.onItemRemoved(model);

                        if (callback != null) {
                            callback.onUploadResult(true);
                        }
                    }

                });
            }

            @Override
            protected void onResult(Object result) {
                uploadFile((Integer) result);
            }
        }.execute();
    }

    /**
     * Called once per finished upload; when the count reaches zero or goes below it, the loading
     * UI is hidden and onUploadComplete fires.
     */
    private void onUploadDone() {
        BaseActivity context = (BaseActivity) getContext();

        uploadingCount--;
        if (uploadingCount <= 0) {
            context.hideLoading();
            listener.onUploadComplete();
        }
    }

    private void showProgress(int progress) {
        ((BaseActivity) getContext()).showProgress("正在上传", progress);
    }

    /**
     * Removes the model from the list and drops every thumbnail tagged with an equal model, then
     * moves the add tile to the end, keeping it only while the list is below maxSize.
     */
    public void removeModel(PicModel model) {
        pics.remove(model);

        // remove from view
        for (int n = 0; n < getChildCount(); ++n) {
            View v = getChildAt(n);
            Object item = v.getTag(R.id.about_vertion);
            if (item != null && model.equals(item)) {
                removeView(v);
            }
        }

        // Removing and then re-adding the tile keeps it as the last child.
        removeView(addButton);
        if (pics.size() < maxSize) {
            addView(addButton);
        }
    }

    /**
     * Appends a model with its server id and a thumbnail. A local thumbPath takes priority over a
     * remote thumbLink, and with neither the tile gets a grey background.
     */
    public void addModel(String id, PicModel model) {
        model.id = id;
        pics.add(model);

        ImageView pic = createThumbView(model);
        addView(pic);
        if (!TextUtils.isEmpty(model.thumbPath)) {
            ImageLoader.loadImage(pic, model.thumbPath);
        } else if (!TextUtils.isEmpty(model.thumbLink)) {
            ImageLoader.displayImage(pic, model.thumbLink);
        } else {
            pic.setBackgroundResource(R.drawable.master_bg_grey);
        }

        removeView(addButton);
        if (pics.size() < maxSize) {
            addView(addButton);
        }
    }

    /**
     * Replaces the list contents with the given models and adds one thumbnail per model; thumbnail
     * views that are already present stay in place.
     */
    public void setData(ArrayList<PicModel> models) {
        pics.clear();
        pics.addAll(models);

        for (PicModel model : pics) {
            ImageView pic = createThumbView(model);
            addView(pic);
            if (!TextUtils.isEmpty(model.thumbPath)) {
                ImageLoader.loadImage(pic, model.thumbPath);
            } else if (!TextUtils.isEmpty(model.thumbLink)) {
                ImageLoader.displayImage(pic, model.thumbLink);
            } else {
                pic.setBackgroundResource(R.drawable.master_bg_grey);
            }

            // Repositions the add tile after each thumbnail; with an empty list the loop body
            // never runs, and the tile stays where it was.
            removeView(addButton);
            if (pics.size() < maxSize) {
                addView(addButton);
            }
        }
    }

    /**
     * Builds an array of quoted ids, e.g. ids 12 and 34 give ["12","34"]; with no pictures it
     * returns [].
     */
    public String getArrayString() {
        if (pics.size() == 0) {
            return "[]";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("[");

        final int size = pics.size();
        for (int i = 0; i < size; ++i) {
            PicModel model = pics.get(i);
            sb.append("\"").append(model.id).append("\"");
            if (i + 1 < size) {
                sb.append(",");
            }
        }
        sb.append("]");

        return sb.toString();
    }

    /**
     * Returns the internal list itself; changes made through it do not update the thumbnails.
     */
    public ArrayList<PicModel> getData() {
        return pics;
    }

    /**
     * Ids joined by commas, without quotes or brackets, e.g. "12,34"; the result is an empty
     * string when there are no pictures.
     */
    public String getString() {
        if (pics.size() == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        final int size = pics.size();
        for (int i = 0; i < size; ++i) {
            PicModel model = pics.get(i);
            sb.append(model.id);
            if (i + 1 < size) {
                sb.append(",");
            }
        }

        return sb.toString();
    }

    public void setImageSelectInterface(PicSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Only checked on later add or remove calls; the add tile's current presence is not changed
     * here.
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Reports the end of one file's upload, whether it succeeded or failed, back to uploadImages.
     */
    interface UploadCallback {
        public void onUploadResult(boolean status);
    }

    /**
     * Hooks for the host. onDeleteDone fires once per album result, after all of its deletions
     * have been applied.
     */
    public interface PicSelectListener {
        public void onAddClick();

        public void onUploadComplete();

        public void onItemClick(int position, PicModel model);

        public void onItemRemoved(PicModel model);

        public void onDeleteDone();
    }

}
