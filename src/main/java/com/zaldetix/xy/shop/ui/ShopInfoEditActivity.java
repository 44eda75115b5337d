/*
 * Edits the current user's shop profile: onCreate either sends a user with an empty name to phone
 * binding or loads the shop through StatusRequest, whose response fills the name, phone, contact,
 * area, address, coordinates, licence picture and header pictures. The area and address text go to
 * a geocoding request before the map picker opens, and the picker's result can then replace the
 * coordinates. On submit, saveShop reads the whole form back into a CreateShopRequest and, on
 * success, sets ShopDetailEditActivity.needReload. The lat and lng fields are shared by loading,
 * geocoding, the picker result and the city listener, and are sent only when both are positive.
 */
package com.zaldetix.xy.shop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.baidumap.LbsSelectActivity;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.model.PicModel;
import com.zaldetix.xy.base.ui.BaseSlideActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.PicModelSelectGridView;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.select.SelectCityPopwindow;
import com.zaldetix.xy.base.widget.select.SelectCityPopwindow.ISelectCityListener;
import com.zaldetix.xy.base.widget.select.model.City;
import com.zaldetix.xy.base.widget.select.model.District;
import com.zaldetix.xy.base.widget.select.model.Province;
import com.zaldetix.xy.shop.model.ShopModel;
import com.zaldetix.xy.shop.model.ShopPicModel;
import com.zaldetix.xy.shop.request.CreateShopRequest;
import com.zaldetix.xy.shop.request.GeocoderRequest;
import com.zaldetix.xy.shop.request.StatusRequest;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.utils.ClickUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfoEditActivity extends BaseSlideActivity implements
		OnClickListener, ISelectCityListener {
	private EditText mNameText;// 姓名
	private TextView mADSelectText;// 区域
	private TextView mLbsSelectText;// 地图选点
	private EditText mAddressText;// 地址
	private EditText mPhoneText;// 电话
	private EditText mContactText;// 联系人
	private PicModelSelectGridView mShopImageGrid; // 营业执照图片选取
	private PicModelSelectGridView mShopHeaderGrid; // 店铺头图选取
	/**
	 * Coordinates stay 0 until set. Every writer except onLocationSelected accepts only values
	 * where both are above zero.
	 */
	private double lat;
	private double lng;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_shop_info_edit);

		BaseTitleBar titleBar = findViewById(R.id.title_bar);
		titleBar.setTitle("我的农资店");
		titleBar.showSubmitButton();
		titleBar.setSubmitButtonText("提交");
		titleBar.setBackButtonText("取消");
		// saveShop is skipped when ClickUtils.isFastClick reports a fast click, so repeated taps
		// do not post the form twice.
		titleBar.setSubmitOnClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ClickUtils.isFastClick()) {
					saveShop();
				}
			}
		});

		mNameText = findViewById(R.id.shop_create_info_name_text);
		mADSelectText = findViewById(R.id.shop_create_info_ad_text);
		mADSelectText.setOnClickListener(this);
		mLbsSelectText = findViewById(R.id.shop_create_info_lbs_text);
		mLbsSelectText.setOnClickListener(this);
		mAddressText = findViewById(R.id.shop_create_info_addr_text);
		mPhoneText = findViewById(R.id.shop_create_info_phone_text);
		mContactText = findViewById(R.id.shop_create_info_contact_text);

		mShopImageGrid = findViewById(R.id.shop_create_image);
		// The licence grid holds at most one picture, and saveShop sends only the id of its first
		// item.
		mShopImageGrid.setMaxSize(1);

		mShopHeaderGrid = findViewById(R.id.shop_create_header);
		// Up to six header pictures are allowed, and saveShop sends all of their ids as the pics
		// array.
		mShopHeaderGrid.setMaxSize(6);
	}

	/**
	 * Created only in showShop and seeded with the loaded province, city and district. onClick
	 * shows it when the area text is tapped.
	 */
	private SelectCityPopwindow cityPopwindow;

	private void showShop(ShopModel shop) {
		if (shop != null) {
			cityPopwindow = new SelectCityPopwindow(this, this, shop.province, shop.city, shop.district);
			
			mNameText.setText(shop.name);
			mPhoneText.setText(shop.phone);
			mContactText.setText(shop.contact);
			// The area line appears only when all three parts are present, joined by single
			// spaces, e.g. "A B C". Otherwise it is cleared, and openLbsSelect then refuses to
			// geocode.
			if(!TextUtils.isEmpty(shop.province) && !TextUtils.isEmpty(shop.city) && !TextUtils.isEmpty(shop.district)){
				mADSelectText.setText(String.format("%s %s %s", shop.province, shop.city, shop.district));	
			}else{
				mADSelectText.setText("");
			}
			// Passing through applyLocation means non-positive stored coordinates leave lat/lng at
			// their current values.
			applyLocation(shop.lat, shop.lon, shop.address);
		}
	}

	/**
	 * Wraps the single licence value in a PicModel whose id, full link and thumb link are all that
	 * same string, so saveShop sends it back unchanged.
	 */
	private void showLicence(ShopModel shop) {
		if (shop != null && !TextUtils.isEmpty(shop.licence)) {
			PicModel model = new PicModel();
			model.id = shop.licence;
			model.srcLink = shop.licence;
			model.thumbLink = shop.licence;
			ArrayList<PicModel> licencePics = new ArrayList<PicModel>();
			licencePics.add(model);
			mShopImageGrid.setData(licencePics);
		}
	}

	private void showPics(ShopModel shop) {
		if (shop != null) {
			ArrayList<PicModel> picModels = new ArrayList<PicModel>();
			// Each ShopPicModel maps pic to id, which is what saveShop submits, picUrl to the full
			// link and picThumb to the thumbnail.
			for (ShopPicModel m : shop.pics) {
				PicModel model = new PicModel();
				model.thumbLink = m.picThumb;
				model.id = m.pic;
				model.srcLink = m.picUrl;
				picModels.add(model);
			}
			mShopHeaderGrid.setData(picModels);
		}
	}

	private void applyLocation(double lat, double lng, String address) {
		// Coordinates are stored only when both are above zero, so a -1 default or a 0 keeps the
		// previous pair. An empty address leaves the typed address alone.
		if (lat > 0 && lng > 0) {
			this.lat = lat;
			this.lng = lng;
		}
		if (!TextUtils.isEmpty(address)) {
			mAddressText.setText(address);
		}
	}

	/**
	 * Reads every field at send time, so edits made after loading replace the loaded values.
	 */
	private void saveShop() {
		hideKeyBoard(mNameText);

		showLoading("保存中，请稍后");
		CreateShopRequest request = new CreateShopRequest();
		request.addParam("name", mNameText.getText().toString());
		request.addParam("address", mAddressText.getText().toString());
		// The area is sent as the displayed text, i.e. the three region names separated by spaces.
		request.addParam("area", mADSelectText.getText().toString());
		request.addParam("phone", mPhoneText.getText().toString());
		request.addParam("contact", mContactText.getText().toString());
		// An empty licence grid still sends the key, with an empty string.
		if (mShopImageGrid.getData().size() > 0) {
			request.addParam("licence", mShopImageGrid.getData().get(0).id);
		} else {
			request.addParam("licence", "");
		}
		if (mShopHeaderGrid.getData().size() > 0) {
			// Builds a JSON string array by hand: ids a and b become ["a","b"], with the comma
			// skipped after the last element. An empty grid sends "[]".
			StringBuilder builder = new StringBuilder();
			builder.append("[");
			for (int index = 0; index < mShopHeaderGrid.getData().size(); index++) {
				builder.append("\"").append(mShopHeaderGrid.getData().get(index).id).append("\"");
				if (index != mShopHeaderGrid.getData().size() - 1) {
					builder.append(",");
				}
			}
			builder.append("]");
			request.addParam("pics", builder.toString());
		} else {
			request.addParam("pics", "[]");
		}
		// lat and lon are left out of the request entirely unless both are positive.
		if (lat > 0 && lng > 0) {
			request.addParam("lat", "" + lat);
			request.addParam("lon", "" + lng);
		}
		apiClient.send(request, new ApiCallback() {
			@Override
			public void parseData(JSONObject result, boolean fromCache)
					throws JSONException {
				super.parseData(result, fromCache);
			}

			@Override
			public void onSuccess(String result, boolean fromCache) {
				super.onSuccess(result, fromCache);
				// A nonzero errNo keeps the screen open with the form intact. hideLoading runs
				// either way.
				if (this.errNo == 0) {
					ToastHelper.getInstance().setText("修改成功！").show();
					// Sets the static reload flag on ShopDetailEditActivity before closing.
					ShopDetailEditActivity.needReload = true;
					finish();
				}
				hideLoading();
			}

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				hideLoading();
			}
		});
	}

	/**
	 * Closes immediately when the user has no shop. Otherwise it fetches the status and fills the
	 * form only when a shop was parsed and errNo is 0. Every failure shows the same toast and
	 * closes.
	 */
	private void loadShop() {
		if (!UserManager.getInstance().hasShop()) {
			ToastHelper.getInstance().setText("获取农资店信息失败").show();
			finish();
		} else {
			showLoading("获取农资店信息中...");
			StatusRequest request = new StatusRequest();
			apiClient.send(request, new ApiCallback() {
				ShopModel shop;

				@Override
				public void parseData(JSONObject result, boolean fromCache)
						throws JSONException {
					super.parseData(result, fromCache);
					// onSuccess reads this field, so it relies on parseData having run first for
					// the same response.
					shop = new ShopModel(result.optJSONObject("shop"));
				}

				@Override
				public void onSuccess(String result, boolean fromCache) {
					super.onSuccess(result, fromCache);

					hideLoading();
					if (shop == null || this.errNo != 0) {
						ToastHelper.getInstance().setText("获取农资店信息失败")
								.show();
						finish();
					} else {
						// showShop also creates cityPopwindow, so the area picker works only after
						// this branch has run.
						showShop(shop);
						showPics(shop);
						showLicence(shop);
					}
				}

				@Override
				public void onError(VolleyError error) {
					super.onError(error);

					hideLoading();
					ToastHelper.getInstance().setText("获取农资店信息失败").show();
					finish();
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A user with an empty name is sent to phone binding, and this screen closes without
		// loading the shop.
		if (UserManager.getInstance().isNameEmpty()) {
			UserManager.getInstance().startBindPhoneDefault();
			finish();
		} else {
			loadShop();
		}
	}

	/**
	 * Requires both the area and the address. It geocodes them and, on any successful response,
	 * opens LbsSelectActivity with request code 0.
	 */
	private void openLbsSelect() {

		if (TextUtils.isEmpty(mADSelectText.getText().toString())) {
			ToastHelper.getInstance().setText("请选择省市县信息").show();
		} else if (TextUtils.isEmpty(mAddressText.getText().toString())) {
			ToastHelper.getInstance().setText("请填写详细地址").show();
		} else {
			GeocoderRequest request = new GeocoderRequest();
			request.addParam("city", mADSelectText.getText().toString());
			request.addParam("address", mAddressText.getText().toString());
			apiClient.send(request, new ApiCallback() {
				@Override
				public void parseData(JSONObject result, boolean fromCache)
						throws JSONException {
					super.parseData(result, fromCache);
					// optDouble returns NaN for a missing key, and NaN > 0 is false, so absent
					// coordinates leave lat/lng untouched.
					if (result.optDouble("lat") > 0
							&& result.optDouble("lng") > 0) {
						lat = result.optDouble("lat");
						lng = result.optDouble("lng");
					}
				}

				@Override
				public void onStart() {
					super.onStart();
					showLoading("获取定位中");
				}

				@Override
				public void onSuccess(String result, boolean fromCache) {
					super.onSuccess(result, fromCache);
					hideLoading();
					Intent intent = new Intent();
					// If no positive point is known, the picker gets no BUNDLE_LATLNG extra.
					if (lat > 0 && lng > 0) {
						LatLng ll = new LatLng(lat, lng);
						intent.putExtra("BUNDLE_LATLNG", ll);
					}
					intent.putExtra(
							"BUNDLE_LBS_SHOW_CANCEL", false);
					intent.setClass(ShopInfoEditActivity.this,
							LbsSelectActivity.class);
					startActivityForResult(intent, 0);
				}

				@Override
				public void onError(VolleyError error) {
					super.onError(error);
					hideLoading();
				}
			});
		}
	}

	@Override
	public void onCitySelected(Province province, City city, District district) {
	}

	@Override
	public void onLocationSelected(String area, double _lat, double _lng) {
		mADSelectText.setText(area);
		this.lat = _lat;
		this.lng = _lng;
	}

	@Override
	public void onClick(View v) {
		// Taps that ClickUtils.isFastClick reports as fast are ignored for both the area and map
		// fields.
		if (!ClickUtils.isFastClick()) {
			if (v == mADSelectText) {
				cityPopwindow.show();
			} else if (v == mLbsSelectText) {
				openLbsSelect();
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Result code 7 carries BUNDLE_LAT and BUNDLE_LNG. Their -1 defaults fail
			// applyLocation's positive check, and the empty address keeps the typed one. Every
			// result is then also passed to both picture grids.
			if (resultCode == 7) {
				applyLocation(data.getDoubleExtra("BUNDLE_LAT",
								-1),
						data.getDoubleExtra("BUNDLE_LNG", -1),
						"");
			}
			mShopImageGrid.onActivityResult(requestCode, resultCode, data);
			mShopHeaderGrid.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
		}
	}
}
