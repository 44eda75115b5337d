/*
 * Lets the user pick images from device storage and returns the chosen paths to the calling
 * screen. initData reads the limit, tag and camera path from the intent extras. initView builds
 * the screen and starts loadImages, whose task runs scanImages to fill allImages and directories;
 * its onResult then builds the grid and the folder popup through reloadViews. The adapter reports
 * back through IImageListener: onBeforeSelect enforces the limit, onSelectionChanged updates the
 * title, and onDirectorySelected swaps the grid contents. Tapping the count returns the selection
 * with result code 1, and a photo written to cameraPath returns result code 2.
 */
package com.zaldetix.xy.base.imageselect;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.BackgroundTask;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.TranslateTitleBar;
import com.zaldetix.xy.push.ui.PushWindowController;
import com.zaldetix.xy.utils.DensityUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class ImageSelectActivity extends BaseSlideActivity implements IImageListener {

    private final ArrayList<String> allImages = new ArrayList<>();
    private final ArrayList<ImageFolder> directories = new ArrayList<>();
    private TranslateTitleBar titleBar5;
    private RelativeLayout bottomBar;
    private GridView gridView;
    private TextView dirButton;
    private File currentDir;
    private ArrayList<String> currentImages;
    private ImageSelectAdapter adapter;
    private ImageFolderView dirPopup;
    private String cameraPath = "";
    private int qid;

    private int maxAllow;
    private String tag;

    /**
     * Shows the count against the limit; for example, 2 of 9 selected renders "2/9" followed by
     * the unit character.
     */
    private void updateTitle(int selectNum) {
        if (this.titleBar5 != null) {
            this.titleBar5.setTitle(String.format("%s/%s张", selectNum, maxAllow));
        }
    }

    private void loadGrid() {
        try {
            // currentImages becomes the same list object as allImages, so the sort also reorders
            // allImages.
            this.currentImages = this.allImages;
            Collections.sort(this.currentImages, new FileTimeComparator());

            // Unlike the per-folder case, no directory is passed here, since allImages holds full
            // paths from the media store rather than bare file names.
            this.adapter = new ImageSelectAdapter(this, this.currentImages, R.layout.image_select_grid_item, null, this, cameraPath);
            this.gridView.setAdapter(this.adapter);
            // Each fresh grid starts with no selection and the title at zero.
            this.adapter.getSelectedImages().clear();

            updateTitle(0);
        } catch (Throwable e) {

        }
    }

    private void setupDirPopup() {
        // The folder popup is half the screen height tall and, with -1 as its width, matches the
        // parent width.
        int height = (int) (DensityUtils.getScreenHeight() * 0.5);
        this.dirPopup = new ImageFolderView(-1, height, this.directories, LayoutInflater.from(getApplicationContext()).inflate(R.layout.image_select_list_dir,
                null));
        this.dirPopup.setImageListener(this);
    }

    private void loadImages() {
        // Without mounted external storage no scan starts and the loading indicator is never
        // shown.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading();
        // scanImages runs in doInBackground and any error there is swallowed, so onResult still
        // builds the views from whatever was collected.
        new BackgroundTask<Integer>(apiClient.getHandler()) {

            @Override
            protected void onResult(Integer results) {
                reloadViews();
                hideLoading();
            }

            @Override
            protected Integer doInBackground() {
                try {
                    scanImages();
                } catch (Throwable e) {
                }

                return 0;
            }
        }.execute();
    }

    private void bindDirButton() {
        this.dirButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dirPopup != null) {
                    dirPopup.setAnimationStyle(R.style.anim_popup_dir);
                    dirPopup.showAsDropDown(bottomBar, 0, 0);
                }
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_image_select);

        titleBar5 = findViewById(R.id.title_bar);
        titleBar5.bindActivity(this, true);
        titleBar5.refresh();

        this.gridView = findViewById(R.id.id_gridView);
        this.dirButton = findViewById(R.id.id_choose_dir);


        TextView selectCountTv = findViewById(R.id.id_total_count);
        selectCountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                // Returns only when the intent, a non-empty tag and the adapter all exist. When
                // the extras carry no tag, tag becomes "default".
                if (intent != null && !TextUtils.isEmpty(tag) && adapter != null && adapter.getSelectedImages() != null) {
                    intent.putExtra("BUNDLE_IMAGESELECT_TAG", tag);
                    intent.putStringArrayListExtra("BUNDLE_IMAGEARRAY", adapter.getSelectedImages());
                    // Result code 1 marks a selection from the grid, as opposed to code 2 for a
                    // camera shot in onActivityResult.
                    setResult(1, intent);
                    finish();
                }
            }
        });
        this.bottomBar = findViewById(R.id.id_bottom_ly);
        loadImages();
        bindDirButton();
    }

    @Override
    public void onSelectionChanged(int selectedCount, String clickedImagePath, ArrayList<String> selectedImagePaths) {
        updateTitle(selectedImagePaths.size());
    }

    @Override
    public void onDirectorySelected(ImageFolder directory) {
        // The all-images entry reuses allImages. Any other folder is re-listed from disk by
        // extension alone, so its grid can include files the media scan skipped for size.
        if (directory.allImages) {
            this.adapter = new ImageSelectAdapter(this, this.allImages, R.layout.image_select_grid_item, null, this, cameraPath);
        } else {
            // currentDir must be set before the sort, because FileTimeComparator resolves each
            // bare name against it.
            this.currentDir = new File(directory.getPath());
            this.currentImages = new ArrayList<>();

            Collections.addAll(this.currentImages, this.currentDir.list(new ImageFileFilter()));
            Collections.sort(this.currentImages, new FileTimeComparator());
            this.adapter = new ImageSelectAdapter(
                    this, this.currentImages, R.layout.image_select_grid_item, this.currentDir.getAbsolutePath(), this, cameraPath);
        }

        this.gridView.setAdapter(this.adapter);
        this.dirButton.setText(directory.getName());
        this.dirPopup.dismiss();
    }

    @Override
    protected void initData() {
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // Defaults apply per key: without the limit extra only one image may be chosen.
            // Without any extras the fields keep their initial values, which leaves maxAllow at 0,
            // tag null and cameraPath empty.
            qid = extra.getInt("BUNDLE_QID", 0);
            cameraPath = extra.getString("BUNDLE_CAMERA_PATH");
            maxAllow = extra.getInt("BUNDLE_IMAGESELECT_MAXALLOW", 1);
            tag = extra.getString("BUNDLE_IMAGESELECT_TAG", "default");
        }

        super.initData();
    }

    @Override
    public boolean onBeforeSelect(int selectedCount, String clickedImagePath, ArrayList<String> selectedImagePaths) {
        // With a limit above 1, a pick is refused once the limit is reached. For example, with 9
        // allowed and 9 already chosen, 9 is not below 9, so a toast appears and false is
        // returned.
        if (maxAllow > 1) {
            boolean allow = selectedImagePaths.size() < maxAllow;
            if (!allow) {
                Toast.makeText(getApplicationContext(), String.format("最多只能添加%s张图片", maxAllow), Toast.LENGTH_SHORT).show();
            }

            return allow;
        } else {
            // Single selection: the new pick replaces the previous one
            if (adapter != null) {
                // Clearing and refreshing before returning true lets the new pick replace the old
                // one; with no adapter yet, the pick is refused.
                adapter.getSelectedImages().clear();
                adapter.notifyDataSetChanged();
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Called from the scan task's onResult; builds the grid and the folder popup from the freshly
     * scanned lists.
     */
    public void reloadViews() {
        loadGrid();
        setupDirPopup();
    }

    public void scanImages() {
        HashSet<String> paths = new HashSet<>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = getContentResolver();
        if (uri != null) {
            // Only JPEG and PNG entries are requested, sorted by modification date in the query's
            // default ascending order.
            Cursor cursor = cr.query(uri, null, "mime_type=? or mime_type=?",
                    new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);

            this.allImages.clear();

            // The first entry stands for all images
            final ImageFolder allImagesFolder = new ImageFolder();
            allImagesFolder.allImages = true;
            // The all-images folder is added first so it heads the folder list; its cover and
            // count are filled in after the loop.
            directories.add(allImagesFolder);
            String firstImagePath = null;
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                // Files of 10 KB or less are skipped
                File file = new File(path);
                // A path whose file is missing or at most 10240 bytes is left out of both the grid
                // and the folder list.
                if (!file.exists() || file.length() <= 10240L) {
                    continue;
                }

                this.allImages.add(path);
                if (firstImagePath == null) {
                    firstImagePath = path;
                }

                File parentFile = new File(path).getParentFile();
                if (parentFile == null) {
                    continue;
                }
                String dirPath = parentFile.getAbsolutePath();
                // Each folder gets one entry, created at its first kept image, which becomes its
                // cover. The count covers every file in the folder with an accepted extension, not
                // only those kept by the size check.
                if (!paths.contains(dirPath)) {
                    paths.add(dirPath);

                    ImageFolder directory = new ImageFolder();
                    directory.setPath(dirPath);
                    directory.setCoverPath(path);
                    directory.setCount(parentFile.list(new ImageFileFilter()).length);
                    this.directories.add(directory);
                }
            }

            if (cursor != null) {
                cursor.close();
            }

            // With no kept images, the all-images entry keeps no cover and its default count.
            if (allImages.size() > 0) {
                allImagesFolder.setCoverPath(allImages.get(0));
                allImagesFolder.setCount(allImages.size());
            }
        }
    }

    private class ImageFileFilter
            implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            // The suffix match is case-sensitive, so a name ending in ".JPG" is rejected.
            return (filename.endsWith(".jpg")) || (filename.endsWith(".png")) || (filename.endsWith(".jpeg"));
        }
    }

    // Orders file names of the current directory newest first
    private class FileTimeComparator implements Comparator<String> {
        public int compareFiles(String lhs, String rhs) {
            try {
                // Names are joined onto currentDir, so the comparator expects bare file names from
                // that folder.
                File f1 = new File(currentDir.getAbsolutePath() + File.separatorChar + lhs);
                File f2 = new File(currentDir.getAbsolutePath() + File.separatorChar + rhs);
                // Returns 1 when lhs is older, so it sorts after rhs; equal times give -1.
                return f1.lastModified() < f2.lastModified() ? 1 : -1;
            } catch (Throwable e) {
                return -1;
            }
        }

        @Override
        public int compare(String lhs, String rhs) {
            return compareFiles(lhs, rhs);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for any request and result code. It finishes with result code 2 only when
        // cameraPath is set and the file there exists and is non-empty.
        if (!TextUtils.isEmpty(cameraPath)) {
            File f = new File(cameraPath);
            if (f.exists() && f.length() > 0) {
                Intent intent = getIntent();
                if (intent != null) {
                    intent.putExtra("BUNDLE_IMAGESELECT_TAG", tag);
                    setResult(2, intent);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The qid from the extras keys the flow bar: it is shown while this screen is paused and
        // hidden while it is in front.
        PushWindowController.getInstance().showFlowBarIfMatch(qid);
    }

    @Override
    protected void onResume() {
        super.onResume();

        PushWindowController.getInstance().hideFlowBarIfMatch(qid);
    }
}
