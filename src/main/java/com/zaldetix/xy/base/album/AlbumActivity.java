/*
 * Shows a list of pictures full screen in a swipeable pager, opened with the pictures, a mode
 * flag, a tag and a start position in its intent extras. initData turns the pictures into a
 * parallel list of display paths, and initView builds the title bar and pager from that state. The
 * title bar's button either saves the shown image to a file or, in edit mode, removes it from both
 * lists. The screen closes through finish, which hands the tag and the removed pictures back to
 * the caller with result code 6.
 */
package com.zaldetix.xy.base.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.BackgroundTask;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.model.PicModel;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.TranslateTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;
import com.zaldetix.xy.utils.FileHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseSlideActivity {

    /**
     * Hex MD5 of the UTF-8 text, used as a file name; null input or a failing digest gives an
     * empty string. OR-ing 0x100 forces three hex digits so substring(1) keeps two with a leading
     * zero, e.g. byte 0x0A gives "10a" and then "0a".
     */
    private static String md5(String str) {
        if (str == null) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes("utf-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest()) {
                sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException ignored) {
            return "";
        }
    }

    private AlbumPager pager;
    private AlbumAdapter adapter;
    private int position = 0;
    private boolean mIsEdit = false;
    private TranslateTitleBar titleBar4;
    private String selectTag;
    private ArrayList<PicModel> pics;
    private List<String> paths;
    /**
     * Pictures removed in edit mode; finish returns them to the caller.
     */
    private ArrayList<PicModel> mDeletePics = new ArrayList<PicModel>();

    /**
     * Removes the current page from paths and the matching entry from pics, rebuilding the adapter
     * so the pager drops the page, then shows the previous page or closes the screen once nothing
     * is left. It relies on paths and pics sharing indexes, which initData gives only when every
     * picture had a link or a path.
     */
    private void deleteCurrent() {
        if (pager == null || pics == null && paths != null) {
            return;
        }
        int index = pager.getCurrentItem();
        paths.remove(index);
        adapter = new AlbumAdapter(this, paths);
        pager.setAdapter(adapter);
        // Index 0 stays at 0, index 3 moves back to 2.
        int currentPage = index - 1 < 0 ? 0 : index - 1;
        mDeletePics.add(pics.get(index));
        pics.remove(index);
        if (paths.size() <= 0) {
            finish();
        } else {
            pager.setCurrentItem(currentPage);
        }
    }

    private void saveCurrent() {
        if (pager == null || pics == null) {
            return;
        }

        if (pics.size() <= 0) {
            return;
        }

        if (pics.get(0) == null) {
            return;
        }

        // Only pictures with a srcLink can be saved, and the bitmap comes from the view already on
        // screen, so nothing is downloaded again.
        int index = pager.getCurrentItem();
        final String link = pics.get(index).srcLink;

        AlbumImage view = (AlbumImage) pager.getSelectedView();

        if (view == null || TextUtils.isEmpty(link)) {
            return;
        }
        final Bitmap bitmap = view.getBitmap();

        if (bitmap == null) {
            return;
        }
        // Writes the file off the UI thread, then shows a toast from onResult.
        new BackgroundTask<Integer>(apiClient.getHandler()) {
            @Override
            protected void onResult(Integer step) {
                String tost = String.format("\u5DF2\u4E0B\u8F7D");
                ToastHelper.getInstance().setText(tost).show();
            }

            ;

            @Override
            protected Integer doInBackground() {
                return saveBitmap();
            }

            ;

            protected Integer saveBitmap() {
                // The same link always maps to the same file name, so saving it again writes to
                // the same file.
                FileHelper.saveImage(PDApplication.getInstance(), md5(link) + ".jpeg", bitmap);
                return 0;
            }
        }.execute();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_album);
        titleBar4 = findViewById(R.id.title_bar);
        titleBar4.getBackGroundView().setBackgroundColor(Color.parseColor("#33000000"));
        titleBar4.bindActivity(this, true);
        // mIsEdit and paths are set only by initData, so it must run before this method or the
        // button would show the save label and the pager would be empty.
        titleBar4.setSubmitButtonText(mIsEdit ? "\u5220\u9664" : "\u4FDD\u5B58");
        titleBar4.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                if (mIsEdit) {
                    deleteCurrent();
                } else {
                    saveCurrent();
                }
            }
        });

        pager = findViewById(R.id.viewpager);
        pager.setPageMargin(DensityUtils.dpToPx(this, 16.0F));

        adapter = new AlbumAdapter(this, paths);
        pager.setAdapter(adapter);
        pager.setOnClickListener(pagerClickListener);
        pager.setCurrentItem(position);

        CirclePageIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        // In edit mode the indicator stays visible even for a single picture.
        if (!mIsEdit && paths != null && paths.size() <= 1) {
            indicator.setVisibility(View.GONE);
        }
    }

    /**
     * AlbumPager calls this on a confirmed single tap and passes itself, so a tap on the image
     * closes the screen.
     */
    private final View.OnClickListener pagerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickUtils.isFastClick()) {
                return;
            }
            if (v == pager) {
                finish();
                return;
            }
        }
    };

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getIntent().getExtras();
        try {
            if (bundle != null) {
                pics = bundle.getParcelableArrayList("BUNDLE_PICS");
                mIsEdit = bundle.getBoolean("BUNDLE_ISEDIT");
                selectTag = bundle.getString("BUNDLE_IMAGESELECT_TAG");
                position = bundle.getInt("BUNDLE_POSITION");
                // Each picture contributes its srcLink, or its srcPath when the link is empty;
                // pictures with neither are skipped. Any exception leaves the fields at their
                // defaults, and a missing position reads as 0.
                if (pics != null) {
                    paths = new ArrayList<String>();
                    for (PicModel model : pics) {
                        if (!TextUtils.isEmpty(model.srcLink)) {
                            paths.add(model.srcLink);
                        } else if (!TextUtils.isEmpty(model.srcPath)) {
                            paths.add(model.srcPath);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Returns the launching intent as the result, extended with the tag and the deleted pictures.
     */
    @Override
    public void finish() {
        Intent mIntent = getIntent();
        mIntent.putExtra("BUNDLE_IMAGESELECT_TAG", selectTag);
        mIntent.putParcelableArrayListExtra("BUNDLE_ALBUM_DELETE", mDeletePics);
        setResult(6, mIntent);
        super.finish();
    }

}
