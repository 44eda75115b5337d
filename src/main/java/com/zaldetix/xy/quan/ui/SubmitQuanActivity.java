/*
 * Screen for publishing a post made of text, up to six pictures chosen through a picker grid, and
 * a location. During setup it starts the Baidu location client, whose listener fills in the
 * address fields unless an address is already set, then stops the client. Tapping the position row
 * opens LbsSelectActivity, and onActivityResult stores the place the user picks there. Submitting
 * sends a PublishRequest with the text, the address fields when the location is shown, the
 * coordinates, and the picture ids joined by commas; on success it flags QuanListActivity for
 * refresh and closes. Leaving with unsent text asks for confirmation first.
 */
package com.zaldetix.xy.quan.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.base.baidumap.LbsSelectActivity;
import com.zaldetix.xy.base.baidumap.PDLocationListener;
import com.zaldetix.xy.base.dialog.ConfirmPopupWindow;
import com.zaldetix.xy.base.model.PicModel;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.PicModelSelectGridView;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.quan.request.PublishRequest;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.utils.ClickUtils;

import java.lang.ref.WeakReference;

public class SubmitQuanActivity extends BaseActivity implements OnClickListener, PicModelSelectGridView.PicSelectListener {
	private EditText contentEdit;
	private PicModelSelectGridView picGrid;
	private LocationClient locationClient;
	private TextView positionView;
	private ConfirmPopupWindow loadingDialog;

	/** 以下为地址信息 */
	private String province = "";
	private String city = "";
	private String district = "";
	private String addressText = "";
	/**
	 * When false, the address fields are left out of the request, but lat and lon are still sent.
	 */
	private boolean showLocation = true;
	/**
	 * Both stay 0 until a fix or a pick arrives; the picker only gets them as its start point when
	 * both are above zero.
	 */
	private double latitude = 0d;
	private double longitude = 0d;

	@Override
	protected void initView() {
		super.initView();

		// Users without a shop are sent to the default login and this screen is finished.
		if (!UserManager.getInstance().hasShop()) {
			UserManager.getInstance().startLoginDefault();
			finish();
		}
		setContentView(R.layout.activity_submit_quan);
		loadingDialog = new ConfirmPopupWindow(this);
		BaseTitleBar titleBar = findViewById(R.id.title_bar);

		picGrid = findViewById(R.id.submit_quan_camera);
		picGrid.setImageSelectInterface(this);
		// The grid accepts at most six pictures.
		picGrid.setMaxSize(6);

		titleBar.setTitle("我要发布");
		titleBar.setSubmitButtonText("提交");
		titleBar.setBackButtonText("取消");

		contentEdit = ((EditText) findViewById(R.id.submit_quan_content_edittext));
		titleBar.setSubmitOnClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps that isFastClick flags are dropped, so a quick double tap does not submit
				// twice.
				if (!ClickUtils.isFastClick()) {
					submitQuan(contentEdit.getText().toString());
				}
			}
		});
		titleBar.setBackOnClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		contentEdit.requestFocus();

		positionView = findViewById(R.id.submit_quan_pos);
		positionView.setOnClickListener(this);

		locationClient = new LocationClient(PDApplication.getInstance());
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		option.setCoorType("bd09ll");
		// Asks for bd09ll coordinates with an address every 1000 ms, but the listener stops the
		// client after its first callback.
		option.setScanSpan(1000);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	@Override
	public void onItemClick(int index, PicModel model) {

	}

	@Override
	public void onItemRemoved(PicModel model) {

	}

	@Override
	public void onAddClick() {
		showPicSelectDialog();
	}

	/**
	 * The grid opens the picture picker itself right after onAddClick; here the keyboard of the
	 * text is put away so it does not stay over the picker.
	 */
	private void showPicSelectDialog() {
		hideKeyBoard(contentEdit);
	}

	@Override
	public void onDeleteDone() {

	}

	@Override
	public void onUploadComplete() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The grid sees every result first, so its own picker results are handled whatever the
		// resultCode is.
		picGrid.onActivityResult(requestCode, resultCode, data);

		// A result code of 7 is taken as a finished location pick. A coordinate of -1.0 marks one
		// that is missing, and BUNDLE_LBS_NO set to true means the user chose to hide the
		// location.
		if (resultCode == 7) { // 定位完成
			// Any exception, such as data being null, is swallowed and the previous location
			// stays.
			try {
				latitude = data.getDoubleExtra("BUNDLE_LAT", -1.0);
				longitude = data.getDoubleExtra("BUNDLE_LNG", -1.0);
				addressText = data.getStringExtra("BUNDLE_DISTRICT");
				showLocation = !data.getBooleanExtra("BUNDLE_LBS_NO", false);

				// Once addressText is set here, any later automatic fix leaves it alone.
				updatePositionText();
			} catch (Exception e) {
				// ignored
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Both the hardware back key and the title bar's cancel button go through the exit
		// confirmation.
		confirmExit();
	}

	@Override
	public void onClick(View v) {
		if (!ClickUtils.isFastClick()) {
			if (v == positionView) {
				Intent intent = new Intent();
				// Only a position whose latitude and longitude are both above zero is passed as
				// the map's start point.
				if (latitude > 0d && longitude > 0d) {
					LatLng latLng = new LatLng(latitude, longitude);
					intent.putExtra("BUNDLE_LATLNG", latLng);
				}
				intent.putExtra("BUNDLE_LBS_SHOW_CANCEL", true);
				intent.setClass(this, LbsSelectActivity.class);
				// The reply is matched by its result code in onActivityResult, not by this request
				// code.
				startActivityForResult(intent, 0);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the client and unregisters the listener so no fixes arrive after the screen is
		// gone.
		stopLocation();
		super.onDestroy();
	}

	PDLocationListener<SubmitQuanActivity> locationListener = new PDLocationListener<SubmitQuanActivity>(this) {

		@Override
		public void onLocation(WeakReference<SubmitQuanActivity> wSubmitQuanActivity, BDLocation location) {
			// An address that is already set, whether from a pick or an earlier fix, is not
			// overwritten, so a manual choice survives a late fix.
			if (TextUtils.isEmpty(wSubmitQuanActivity.get().addressText)) { // 不是用户手动选择的定位才自动填写
				wSubmitQuanActivity.get().latitude = location.getLatitude();
				wSubmitQuanActivity.get().longitude = location.getLongitude();
				wSubmitQuanActivity.get().province = location.getProvince();
				wSubmitQuanActivity.get().city = location.getCity();
				wSubmitQuanActivity.get().district = location.getDistrict();
				wSubmitQuanActivity.get().addressText = location.getAddrStr();
				wSubmitQuanActivity.get().updatePositionText();
			}

			// The client is stopped after this first callback whether or not any fields were
			// filled.
			wSubmitQuanActivity.get().stopLocation();
		}
	};

	/**
	 * Can run twice, once after the first fix and again in onDestroy.
	 */
	private void stopLocation() {
		if (locationClient != null) {
			locationClient.stop();
			locationClient.unRegisterLocationListener(locationListener);
		}
	}

	/**
	 * 提交圈子
	 * 
	 * @param content
	 *            内容
	 */
	private void submitQuan(String content) {
		// When canRequest returns false, nothing is sent and no loading indicator is shown.
		if (canRequest()) {
			showLoading((CharSequence) "发送中...");
			PublishRequest request = new PublishRequest();
			request.addParam("content", content);
			request.addParam("category", "0");

			if (showLocation) {
				request.addParam("province", province);
				request.addParam("city", city);
				request.addParam("addr", addressText);
				request.addParam("district", district);
			}
			// Coordinates are sent as strings, so "0.0" is sent when no fix or pick has arrived.
			request.addParam("lat", "" + latitude);
			request.addParam("lon", "" + longitude);

			// For example, pictures with ids 4, 9 and 12 give pics="4,9,12", with no comma after
			// the last id.
			if (picGrid.getData().size() > 0) { // 有图片
				StringBuilder pics = new StringBuilder();
				for (int i = 0; i < picGrid.getData().size(); i++) {
					pics.append(((PicModel) picGrid.getData().get(i)).id);
					if (i != picGrid.getData().size() - 1) {
						pics.append(",");
					}
				}
				request.addParam("pics", pics.toString());
			}

			apiClient.send(request, new ApiCallback() {
				@Override
				public void onSuccess(String json, boolean isFromCache) {
					super.onSuccess(json, isFromCache);

					// A non-zero errNo leaves the screen open with the text intact; the loading
					// indicator is hidden either way.
					if (errNo == 0) {
						QuanListActivity.needRefresh = true;
						SubmitQuanActivity.this.finish();
						ToastHelper.getInstance().setText("提交成功!").show();
					}
					SubmitQuanActivity.this.hideLoading();
				}

				@Override
				public void onError(VolleyError error) {
					// The loading indicator is hidden before the base class handles the error.
					SubmitQuanActivity.this.hideLoading();
					super.onError(error);
				}
			});
		}
	}

	/**
	 * 确认退出
	 */
	private void confirmExit() {
		// Empty text closes the screen at once, even if pictures or a location were chosen;
		// otherwise the confirm popup asks first.
		if (TextUtils.isEmpty(contentEdit.getText().toString())) {
			finish();
		} else {
			loadingDialog.show();
			loadingDialog.setMessage("确认取消发布吗？").setCancelText("取消").setConfirmListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!ClickUtils.isFastClick()) {
						finish();
					}
				}
			});
		}
	}

	/**
	 * 更新定位显示
	 */
	public void updatePositionText() {
		if (showLocation) { // 显示位置
			// With the location shown but no address yet, the row prompts the user to pick one on
			// the map.
			if (TextUtils.isEmpty(addressText)) {
				positionView.setText("拖动地图选择位置");
				positionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_submit_lbs_unselected, 0,
						R.drawable.icon_arrow_grey, 0);
			} else {
				positionView.setText(addressText);
				positionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_submit_lbs_selected, 0,
						R.drawable.icon_arrow_grey, 0);
			}
		} else {
			positionView.setText("不显示位置");
			positionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_submit_lbs_unselected, 0,
					R.drawable.icon_arrow_grey, 0);
		}
	}

}
