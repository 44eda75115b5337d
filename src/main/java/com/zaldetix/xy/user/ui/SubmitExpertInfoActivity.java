/*
 * Collects an application to become an expert: name, personal experience, crops, expert type,
 * field and three images. It then posts them with ApplyExpertRequest. An ExpertModel passed in the
 * launching intent pre-fills the form through bindData. Crops come back from ExpertCropActivity,
 * and type and field come from two wheel popups whose items are fetched with ResourceRequest. Each
 * image tap records a slot in pendingImageType and opens ImageSelectActivity; onActivityResult
 * then compresses, previews and uploads the chosen file and keeps the returned URL. Submit sends
 * those URLs, so an image with no successful upload goes out as an empty string.
 */
package com.zaldetix.xy.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.StoragePaths;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.imageselect.ImageSelectActivity;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.net.UploadCallback;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseSubmitActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.select.SelectModelPopwindow;
import com.zaldetix.xy.base.widget.select.adapter.ArrayWheelAdapter;
import com.zaldetix.xy.question.request.ResourceRequest;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.user.model.ExpertFieldModel;
import com.zaldetix.xy.user.model.ExpertModel;
import com.zaldetix.xy.user.model.ExpertTypeModel;
import com.zaldetix.xy.user.request.ApplyExpertRequest;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.web.NongysWebViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitExpertInfoActivity extends BaseSlideActivity implements View.OnClickListener {
    private TextView nameView, plantsView, expertTypeView, fieldView, introView;
    private View plantsRootView, expertTypeRootView, agreementLink;
    private ImageView idCardImageView, idCardImageView2, photoImageView;
    /**
     * Both popups are created in bindData, so the type and field rows can be opened only after it
     * has run.
     */
    private SelectModelPopwindow<ExpertFieldModel> fieldPopwindow;
    private SelectModelPopwindow<ExpertTypeModel> expertTypePopwindow;

    /**
     * initData replaces this with a model from the intent extras when one is passed; otherwise a
     * blank model is edited. Its expertType and expertField are read directly on submit and in
     * bindData, so they must not be null.
     */
    private ExpertModel expert = new ExpertModel();
    /**
     * Each image slot has a local file path and the server URL from its last successful upload.
     * All start empty, so an unfilled slot submits an empty string.
     */
    private String idCardPath = "", idCardPath2 = "", photoPath = "", idCardUrl = "", idCardUrl2 = "",
            photoUrl = "";
    // 1: ID card front, 2: ID card back, 3: qualification photo
    private int pendingImageType = 1;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_submit_export);

        BaseTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.bindActivity(this);
        titleBar.setTitle("申请成为专家");
        titleBar.setSubmitButtonText("提交");
        titleBar.setBackButtonText("取消");
        titleBar.setSubmitOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap handler in this screen returns early when ClickUtils.isFastClick
                // reports true.
                if (ClickUtils.isFastClick())
                    return;

                // Type and field come from the model as the popups updated it. Images are sent as
                // their uploaded URLs, not as local paths.
                submitExpert(expert.expertType.code, expert.expertField.fieldCode, nameView.getText().toString(),
                        idCardUrl, idCardUrl2, photoUrl, introView.getText().toString());
            }
        });

        nameView = findViewById(R.id.submit_name);
        nameView.setOnClickListener(this);
        introView = findViewById(R.id.submit_intro);
        introView.setOnClickListener(this);

        plantsView = findViewById(R.id.submit_shanchangzuowu);
        plantsRootView = findViewById(R.id.submit_shanchangzuowu_root);
        plantsRootView.setOnClickListener(this);
        expertTypeView = findViewById(R.id.submit_export_type);
        expertTypeRootView = findViewById(R.id.submit_export_type_root);
        expertTypeRootView.setOnClickListener(this);
        fieldView = findViewById(R.id.submit_lingyu);
        fieldView.setOnClickListener(this);

        idCardImageView = findViewById(R.id.submit_idcardimg);
        idCardImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick())
                    return;

                // Marks slot 1 (ID card front) as the one the returned image fills;
                // onActivityResult switches on this value.
                pendingImageType = 1;

                // Camera file name has the form yyyyMMdd_hhmmss.jpg in the external cache
                // directory; hh is the 12-hour clock field.
                CharSequence timestamp = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA));
                // Stored before launch, so when the picker returns no image list, onActivityResult
                // compresses this path as it stands.
                idCardPath = StoragePaths.getExternalCachePath() + "/" + timestamp + ".jpg";
                SubmitExpertInfoActivity.this.hideContentKeyboard();

                Intent intent = new Intent();
                intent.setClass(SubmitExpertInfoActivity.this, ImageSelectActivity.class);
                intent.putExtra("BUNDLE_CAMERA_PATH", idCardPath);// 传入相机保存照片的路径
                // Allows one image. If several paths come back anyway, onActivityResult keeps the
                // last one.
                intent.putExtra("BUNDLE_IMAGESELECT_MAXALLOW", 1);
                // Request code 1 routes the result into the image branch of onActivityResult for
                // all three slots.
                startActivityForResult(intent, 1);
            }
        });

        idCardImageView2 = findViewById(R.id.submit_idcardimg2);
        idCardImageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick())
                    return;

                // Same flow as the front side, but it fills slot 2, the ID card back.
                pendingImageType = 2;

                CharSequence timestamp = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA));
                idCardPath2 = StoragePaths.getExternalCachePath() + "/" + timestamp + ".jpg";
                SubmitExpertInfoActivity.this.hideContentKeyboard();

                Intent intent = new Intent();
                intent.setClass(SubmitExpertInfoActivity.this, ImageSelectActivity.class);
                intent.putExtra("BUNDLE_CAMERA_PATH", idCardPath2);// 传入相机保存照片的路径
                intent.putExtra("BUNDLE_IMAGESELECT_MAXALLOW", 1);
                startActivityForResult(intent, 1);
            }
        });

        photoImageView = findViewById(R.id.submit_pimg);
        photoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick())
                    return;

                // Same flow again for slot 3, the qualification photo.
                pendingImageType = 3;

                CharSequence timestamp = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA));
                photoPath = StoragePaths.getExternalCachePath() + "/" + timestamp + ".jpg";
                SubmitExpertInfoActivity.this.hideContentKeyboard();

                Intent intent = new Intent();
                intent.setClass(SubmitExpertInfoActivity.this, ImageSelectActivity.class);
                intent.putExtra("BUNDLE_CAMERA_PATH", photoPath);// 传入相机保存照片的路径
                intent.putExtra("BUNDLE_IMAGESELECT_MAXALLOW", 1);
                startActivityForResult(intent, 1);
            }
        });

        agreementLink = findViewById(R.id.link);
        agreementLink.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // A missing or unreadable BUNDLE_EXPERT_MODEL leaves the blank model in place; errors from
        // the cast or from unparceling are swallowed.
        if (bundle != null) {
            try {
                ExpertModel passed = (ExpertModel) bundle.getParcelable("BUNDLE_EXPERT_MODEL");
                if (passed != null)
                    expert = passed;
            } catch (Throwable e) {
            }
        }
        // expert is settled before super.initData runs.
        super.initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 1 and 2 are image picks. The crop screen is started with code 0 and is
        // recognised instead by resultCode 4 below.
        if (requestCode == 1 || requestCode == 2) {
            if (data != null) {
                try {
                    ArrayList<String> arrayList = data.getStringArrayListExtra("BUNDLE_IMAGEARRAY");
                    if (arrayList != null) {
                        // With the one-image limit this loop normally runs once. For a longer list
                        // each path overwrites the previous one.
                        for (String filePath : arrayList) {
                            switch (pendingImageType) {
                                case 1:
                                    idCardPath = filePath;
                                    break;
                                case 2:
                                    idCardPath2 = filePath;
                                    break;
                                case 3:
                                    photoPath = filePath;
                                    break;
                            }
                        }
                    }
                } catch (Throwable ex) {
                }
            }
            // Runs even when data is null. A cancelled pick then compresses the path set before
            // launch, and the existence and length checks decide whether anything is shown or
            // uploaded.
            switch (pendingImageType) {
                case 1:
                    // compressImage yields the path that is previewed and uploaded; an empty
                    // result skips this slot.
                    String path = ImageLoader.compressImage(idCardPath);
                    if (!TextUtils.isEmpty(path)) {
                        final File file = new File(path);
                        if (file.exists() && file.length() > 0) {
                            // The dialog starts at 0 and onProgress updates it with the integer
                            // percentage p as bytes go out.
                            showProgress("发送中...", 0);
                            // The preview appears before the upload finishes, so a failed upload
                            // still leaves the image visible.
                            ImageLoader.loadImage(idCardImageView, path);
                            apiClient.uploadFile(file, new UploadCallback() {
                                @Override
                                public void onProgress(long currentBytes, long totalBytes, String percent, int p) {
                                    super.onProgress(currentBytes, totalBytes, percent, p);
                                    showProgress("发送中...", p);
                                }

                                @Override
                                public void onFailure(String reason) {
                                    // The progress dialog is closed before the base handler
                                    // receives the reason; idCardUrl keeps its previous value.
                                    hideLoading();
                                    super.onFailure(reason);
                                }

                                @Override
                                public void onSuccess(String url) {
                                    super.onSuccess(url);
                                    // submitExpert sends this URL, not the local file, as
                                    // idcardimg.
                                    idCardUrl = url;
                                    hideLoading();
                                }
                            });
                        }
                    }
                    break;
                // Slot 2 mirrors slot 1, storing its upload URL in idCardUrl2, which is sent as
                // idcardimg2.
                case 2:
                    path = ImageLoader.compressImage(idCardPath2);
                    if (!TextUtils.isEmpty(path)) {
                        final File file = new File(path);
                        if (file.exists() && file.length() > 0) {
                            showProgress("发送中...", 0);
                            ImageLoader.loadImage(idCardImageView2, path);
                            apiClient.uploadFile(file, new UploadCallback() {
                                @Override
                                public void onProgress(long currentBytes, long totalBytes, String percent, int p) {
                                    super.onProgress(currentBytes, totalBytes, percent, p);
                                    showProgress("发送中...", p);
                                }

                                @Override
                                public void onFailure(String reason) {
                                    hideLoading();
                                    super.onFailure(reason);
                                }

                                @Override
                                public void onSuccess(String url) {
                                    super.onSuccess(url);
                                    idCardUrl2 = url;
                                    hideLoading();
                                }
                            });
                        }
                    }
                    break;
                // Slot 3 mirrors slot 1, storing its upload URL in photoUrl, which is sent as
                // qualification.
                case 3:
                    path = ImageLoader.compressImage(photoPath);
                    if (!TextUtils.isEmpty(path)) {
                        final File file = new File(path);
                        if (file.exists() && file.length() > 0) {
                            showProgress("发送中...", 0);
                            ImageLoader.loadImage(photoImageView, path);
                            apiClient.uploadFile(file, new UploadCallback() {
                                @Override
                                public void onProgress(long currentBytes, long totalBytes, String percent, int p) {
                                    super.onProgress(currentBytes, totalBytes, percent, p);
                                    showProgress("发送中...", p);
                                }

                                @Override
                                public void onFailure(String reason) {
                                    hideLoading();
                                    super.onFailure(reason);
                                }

                                @Override
                                public void onSuccess(String url) {
                                    super.onSuccess(url);
                                    photoUrl = url;
                                    hideLoading();
                                }
                            });
                        }
                    }
                    break;
            }
        } else if (resultCode == 4 && data != null) {// 如果是擅长作物的唤醒
            try {
                ArrayList plants = data.getParcelableArrayListExtra("BUNDLE_CROP_SELECTDATA");
                if (plants != null) {
                    // Clears and refills the list in place, so onClick passes this same list
                    // object to ExpertCropActivity next time.
                    expert.plants.clear();
                    expert.plants.addAll(plants);
                }
            } catch (Throwable ex) {
            }
            // Runs even when the extra was missing, and then shows the unchanged crops.
            plantsView.setText(expert.getPlantNames());
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick())
            return;

        if (nameView == v) {
            // submitExpert reads the name back from nameView's text, so whatever ends up in that
            // view is what gets sent.
            BaseSubmitActivity.launchEditor(nameView, "姓名", 1, 1, 11, "请填写姓名");
        } else if (introView == v) {
            BaseSubmitActivity.launchEditor(introView, "个人经历", 3, Integer.MAX_VALUE, 500, "请填写个人经历");
        } else if (v == plantsRootView) {
            Intent intent = new Intent();
            intent.setClass(this, ExpertCropActivity.class);
            if (expert != null) {
                // Sends the current crops under the same key that the result uses to return them.
                intent.putParcelableArrayListExtra("BUNDLE_CROP_SELECTDATA", expert.plants);
            }
            // Request code 0 keeps this result out of the image branch; it is handled by the
            // resultCode 4 check instead.
            startActivityForResult(intent, 0);
        } else if (v == expertTypeRootView) {
            expertTypePopwindow.show();
        } else if (v == fieldView) {
            fieldPopwindow.show();
        } else if (v == agreementLink) {
            Intent intent = new Intent();
            intent.setClass(this, NongysWebViewActivity.class);
            intent.putExtra("BUNDLE_COMMON_WEBVIEW_URL",
                    "http://www.farm-help.example/help/expertagreement");
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindData reads the views set up in initView and the model chosen in initData, so both
        // must have run by the time super.onCreate returns.
        bindData();
    }

    private void submitExpert(int expertType, int expertField, String name, String idCardImg, String idCardImg2,
                              String qualification, String intro) {
        ApplyExpertRequest request = new ApplyExpertRequest();
        // A negative code means no type is chosen. This check runs before the crop check, so a
        // missing type is reported first.
        if (expertType < 0) {
            ToastHelper.getInstance().setText("请填写专家类型！").show();
            return;
        }
        if (expert != null) {
            String plants = "";
            // Joins crop keys with commas and then drops the trailing one. For example, keys 3 and
            // 7 give "3,7," and then "3,7". No crops give an empty string and a toast.
            for (int i = 0; i < expert.plants.size(); i++) {
                plants += expert.plants.get(i).key + ",";
            }
            if (plants.endsWith(","))
                plants = plants.substring(0, plants.lastIndexOf(","));
            if (TextUtils.isEmpty(plants)) {
                ToastHelper.getInstance().setText("请填写擅长作物！").show();
                return;
            } else {
                request.addParam("plants", plants);
            }
        }
        // Numbers are sent as decimal strings. Name and intro go exactly as shown in their views.
        request.addParam("experttype", expertType + "");
        request.addParam("ufield", expertField + "");
        request.addParam("name", name);
        request.addParam("idcardimg", idCardImg);
        request.addParam("idcardimg2", idCardImg2);
        request.addParam("qualification", qualification);
        request.addParam("intro", intro);

        showLoading("发送中...");
        apiClient.send(request, new ApiCallback() {
            @Override
            public void onSuccess(String content, boolean fromCache) {
                super.onSuccess(content, fromCache);
                // On errNo 0, user info is refetched before ExpertInfoActivity opens and this
                // screen finishes; the loading dialog stays up on that path. Any other errNo only
                // hides loading and leaves the form as it was.
                if (errNo == 0) {
                    UserManager.getInstance().fetchUserInfo(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setClass(SubmitExpertInfoActivity.this, ExpertInfoActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }, apiClient);
                } else {
                    hideLoading();
                }
            }
        });
    }

    /**
     * Fills the form from expert and builds both popups. Each popup is seeded with the current
     * type or field as its initial model.
     */
    private void bindData() {
        nameView.setText(expert.name);
        introView.setText(expert.intro);

        // Server images are displayed only when the model carries a URL for that slot.
        if (!TextUtils.isEmpty(expert.idCardImgUrl))
            ImageLoader.displayImage(idCardImageView, expert.idCardImgUrl);
        if (!TextUtils.isEmpty(expert.idCardImg2Url))
            ImageLoader.displayImage(idCardImageView2, expert.idCardImg2Url);
        if (!TextUtils.isEmpty(expert.qualificationUrl))
            ImageLoader.displayImage(photoImageView, expert.qualificationUrl);

        plantsView.setText(expert.getPlantNames());
        // Reads text and fieldName straight from the model, so a passed model must carry both
        // objects.
        expertTypeView.setText(expert.expertType.text);
        fieldView.setText(expert.expertField.fieldName);

        expertTypePopwindow = new SelectModelPopwindow<ExpertTypeModel>(this, expertTypeListener, "专家类型",
                expert.expertType);
        fieldPopwindow = new SelectModelPopwindow<ExpertFieldModel>(this, expertFieldListener, "专业领域",
                expert.expertField);
    }

    /**
     * As a field initializer this listener exists from construction, before bindData hands it to
     * the popup. A pick updates both the model that submit reads and the label.
     */
    private SelectModelPopwindow.ISelectModelListener<ExpertTypeModel> expertTypeListener = new SelectModelPopwindow.ISelectModelListener<ExpertTypeModel>() {
        @Override
        public void onItemSelected(ExpertTypeModel model) {
            expert.expertType = model;
            expertTypeView.setText(model.text);
        }

        @Override
        public void loadItems(final ArrayList<ExpertTypeModel> items,
                              final SelectModelPopwindow<ExpertTypeModel> popwindow) {
            // Fetches the resource list named experttype. parseData fills items, and onSuccess
            // builds the wheel from them.
            ResourceRequest request = new ResourceRequest();
            request.addParam("need", "experttype");
            apiClient.send(request, new ApiCallback() {
                // Position of the current type in the response; it stays 0 when no code matches.
                int selectedIndex = 0;

                @Override
                public void onSuccess(String content, boolean fromCache) {
                    super.onSuccess(content, fromCache);
                    // onSuccess reads the items and index that parseData filled for this response.
                    // An empty list counts as a load error even when errNo is 0.
                    if (errNo == 0 && items.size() > 0) {
                        String[] arr = new String[items.size()];
                        for (int i = 0; i < items.size(); i++) {
                            arr[i] = items.get(i).text;
                        }
                        popwindow.setWheelAdapter(new ArrayWheelAdapter<>(SubmitExpertInfoActivity.this, arr));
                        // Pre-selects the user's current type on the wheel before the loading
                        // state is cleared.
                        popwindow.selectItem(selectedIndex);
                        popwindow.hideLoading();
                    } else {
                        popwindow.showLoadError();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    popwindow.showLoadError();
                }

                @Override
                public void parseData(JSONObject retJson, boolean hasNewContent) throws JSONException {
                    super.parseData(retJson, hasNewContent);

                    JSONArray jsonarray = retJson.optJSONArray("experttype");
                    if (jsonarray != null) {
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject json = jsonarray.optJSONObject(i);
                            ExpertTypeModel model = new ExpertTypeModel(json);
                            // Matches by code, so with duplicate codes the last match wins. For
                            // example, a current code equal to the third entry's code gives
                            // selectedIndex 2.
                            if (expert.expertType.code == model.code)
                                selectedIndex = i;
                            items.add(model);
                        }
                    }
                }
            });
        }
    };

    /**
     * Follows the type listener's pattern for the ufield resource, with fieldName as the label and
     * fieldCode as the match.
     */
    private SelectModelPopwindow.ISelectModelListener<ExpertFieldModel> expertFieldListener = new SelectModelPopwindow.ISelectModelListener<ExpertFieldModel>() {
        @Override
        public void onItemSelected(ExpertFieldModel model) {
            expert.expertField = model;
            fieldView.setText(model.fieldName);
        }

        @Override
        public void loadItems(final ArrayList<ExpertFieldModel> items,
                              final SelectModelPopwindow<ExpertFieldModel> popwindow) {
            ResourceRequest request = new ResourceRequest();
            request.addParam("need", "ufield");
            apiClient.send(request, new ApiCallback() {
                int selectedIndex = 0;

                @Override
                public void onSuccess(String content, boolean fromCache) {
                    super.onSuccess(content, fromCache);
                    // As with types, an empty field list is shown as a load error.
                    if (errNo == 0 && items.size() > 0) {
                        String[] arr = new String[items.size()];
                        for (int i = 0; i < items.size(); i++) {
                            arr[i] = items.get(i).fieldName;
                        }
                        popwindow.setWheelAdapter(new ArrayWheelAdapter<>(SubmitExpertInfoActivity.this, arr));
                        popwindow.selectItem(selectedIndex);
                        popwindow.hideLoading();
                    } else {
                        popwindow.showLoadError();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    popwindow.showLoadError();
                }

                @Override
                public void parseData(JSONObject retJson, boolean hasNewContent) throws JSONException {
                    super.parseData(retJson, hasNewContent);

                    JSONArray jsonarray = retJson.optJSONArray("ufield");
                    if (jsonarray != null) {
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject json = jsonarray.optJSONObject(i);
                            ExpertFieldModel model = new ExpertFieldModel(json);
                            // Last matching fieldCode sets the wheel's starting position; with no
                            // match the wheel starts at 0.
                            if (expert.expertField.fieldCode == model.fieldCode)
                                selectedIndex = i;
                            items.add(model);
                        }
                    }
                }
            });
        }
    };
}
