/*
 * Shows the image folders as a list page built on BaseListPage. initViews binds each ImageFolder
 * to a row showing its name, cover image, count and a check mark. setupListeners wires the row
 * clicks. A click first reports the folder to the optional IImageListener and then moves the
 * selection mark to that folder. The list rows and the adapter read the same shared data list, so
 * updating each folder's selected flag and notifying the adapter is enough to redraw the marks.
 */
package com.zaldetix.xy.base.imageselect;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaldetix.xy.R;

import java.util.List;

/**
 * 显示图片目录的View
 */

class ImageFolderView extends BaseListPage<ImageFolder> {

    private ItemAdapter<ImageFolder> adapter;
    private ListView listView;
    private IImageListener listener;


    public ImageFolderView(int resId, int height, List<ImageFolder> data, View contentView) {
        super(contentView, resId, height, true, data);
    }

    /**
     * An empty or null path returns early, so the current mark stays where it is.
     */
    private void selectDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // select folder
        for (ImageFolder folder : this.data) {
            // Every folder is rewritten, so at most the folders whose path equals the clicked one
            // stay marked and the previous choice is cleared.
            folder.selected = path.equals(folder.getPath());
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void initViews() {
        listView = (ListView) findView(R.id.id_list_dir);
        // The adapter uses the data list held by the page. Changes to that list appear after
        // notifyDataSetChanged.
        adapter = new ItemAdapter<ImageFolder>(context, data, R.layout.image_select_list_dir_item, false) {
            @Override
            public void bindView(ItemViewHolder holder, ImageFolder item, int position) {
                holder.setText2(R.id.id_dir_item_name, item.getName());
                holder.loadImage(R.id.id_dir_item_image, item.getCoverPath());
                holder.setText2(R.id.id_dir_item_count, String.format("%s张", item.getCount()));
                // A resource id of 0 clears the image, so unselected rows show no check mark.
                holder.setImageResource2(R.id.id_dir_item_choose,
                        item.selected ? R.drawable.dir_choose : 0);
            }
        };
        listView.setAdapter(adapter);
    }

    public void setImageListener(IImageListener listener) {
        this.listener = listener;
    }

    @Override
    protected void setExtras(Object... param) {

    }

    @Override
    public void setupListeners() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips the click when there is no data or no folder at that position.
                if (data == null || data.get(position) == null) {
                    return;
                }
                if (listener != null) {
                    listener.onDirectorySelected(data.get(position));
                }
                // This runs after the listener call, so the listener sees the folder before the
                // check marks move.
                selectDirectory(data.get(position).getPath());
            }
        });
    }

    @Override
    public void loadData() {

    }
}
