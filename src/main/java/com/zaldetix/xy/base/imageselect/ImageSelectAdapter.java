/*
 * Feeds the image grid with a camera tile followed by one tile per image file name. Position 0 is
 * always the camera tile, so image positions are shifted by one against the backing list. Tapping
 * the camera starts the system capture activity, writing to captureFilePath. Tapping an image
 * toggles it in a static selection list shared by every adapter instance. An optional
 * IImageListener may veto a selection before it is made and is told after every tap.
 */
package com.zaldetix.xy.base.imageselect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zaldetix.xy.base.ui.RemovableArrayAdapter;

import java.io.File;
import java.util.ArrayList;

class ImageSelectAdapter extends RemovableArrayAdapter<String> {

    private final String basePath;
    private final IImageListener listener;

    /**
     * Static, so the selection is shared by all adapters and lasts as long as the class, not just
     * this screen. getSelectedImages returns this live list, not a copy.
     */
    private static final ArrayList<String> selectedImages = new ArrayList<>();
    private String captureFilePath = "";

    public ImageSelectAdapter(Context context, ArrayList<String> data, int layout, String basePath,
                              IImageListener listener, String captureFilePath) {
        super(context, layout, data);
        this.basePath    = basePath;
        this.listener    = listener;
        this.captureFilePath = captureFilePath;
    }

    public ArrayList<String> getSelectedImages() {
        return selectedImages;
    }

    // one extra item at position 0 for the camera capture tile
    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    //// Image Item Holder
    private static class ImageItemHolder {
        public ImageCardView card;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageItemHolder holder;
        if (convertView == null) {
            holder = new ImageItemHolder();
            holder.card = new ImageCardView(getContext());
            holder.card.setCameraClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The capture result comes back to the hosting Activity with request code 2.
                    // The cast means the adapter's context must be an Activity.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = new File(captureFilePath);
                    // From API 24 the file is shared through a FileProvider content URI with read
                    // permission granted. Older versions pass a plain file URI.
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        Uri uri = FileProvider.getUriForFile(getContext(),
                                "com.zaldetix.xy.fileprovider", file);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    }
                    else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    }
                    ((Activity) getContext()).startActivityForResult(intent, 2);
                }
            });
            convertView = holder.card.getInnerView();
            convertView.setTag(holder);
        } else {
            holder = (ImageItemHolder) convertView.getTag();
        }

        // Recycled views can switch between camera tile and image tile, so visibility is set on
        // every bind.
        holder.card.setCameraVisible(position == 0);
        if (position > 0) {
            final String path;
            // With no basePath the stored item is used as the full path. Otherwise it is joined
            // with "/". For example, basePath "/sdcard/DCIM" and item "a.jpg" at position 1 give
            // "/sdcard/DCIM/a.jpg".
            if (TextUtils.isEmpty(basePath)) {
                path = getItem(position - 1);
            } else {
                path = basePath + "/" + getItem(position - 1);
            }
            holder.card.setInfo(path);

            final ImageItemHolder itemHolder = holder;
            holder.card.setImageClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedImages.contains(path)) {
                        // already selected, unselect the item
                        selectedImages.remove(path);
                        itemHolder.card.setChecked(false);
                    } else {
                        // Without a listener every selection is allowed. With one, onBeforeSelect
                        // returning false leaves the image unselected.
                        boolean unbound = true;
                        if (listener != null) {
                            unbound = listener.onBeforeSelect(position, path, selectedImages);
                        }
                        if (unbound) {
                            // select the item
                            selectedImages.add(path);
                            itemHolder.card.setChecked(true);
                        }
                    }
                    // Called on every tap, including a vetoed one, so the listener sees the list
                    // whether or not it changed.
                    if (listener != null) {
                        listener.onSelectionChanged(position, path, selectedImages);
                    }
                }
            });
            // Restores the check state for a recycled view, because the tile may have shown
            // another image before.
            holder.card.setChecked(selectedImages.contains(path));
        }

        return convertView;
    }
}
