/*
 * Shows one saved delivery address as a list card and turns taps on it into actions: delete after
 * a confirmation popup and a network request, open the edit screen, post a set-default event, or
 * hand the address to a selection listener. setInfo stores the model and redraws the fields, and
 * every click handler reads that stored model. Taps therefore do nothing until setInfo has run,
 * because onClick returns while the model is null. After a successful delete the card posts events
 * on the default EventBus. If the deleted address equals the one held by AddressManager2, it also
 * clears that stored address.
 */
package com.zaldetix.xy.store.expert.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.AddressManager2;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.store.expert.holder.AddressClearedHolder;
import com.zaldetix.xy.store.expert.holder.AddressModelCarrier;
import com.zaldetix.xy.store.expert.holder.AddressModelWrapper;
import com.zaldetix.xy.store.expert.holder.AddressResetHolder;
import com.zaldetix.xy.store.expert.model.AddressModel;
import com.zaldetix.xy.store.expert.request.ExpertRequest;
import com.zaldetix.xy.store.expert.ui.AddressEditctivity;
import com.zaldetix.xy.utils.ClickUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressCardView extends BaseCardView implements View.OnClickListener{
    private View addressFirstView;
    private View currentIcon;

    private TextView nameText;
    private TextView phoneText;
    private TextView fullAddressText;
    private ImageView bgRepeatImage;
    private RelativeLayout updateAddressLayout;
    private ImageView selectImage;
    private TextView setSelectText;
    private TextView deleteText;
    private TextView editText;

    /**
     * Model bound by the latest setInfo call; it stays null until then, and onClick checks for
     * that before any action.
     */
    private AddressModel address;

    /**
     * Set only by the listener constructor; cards inflated from XML keep it null, so tapping the
     * card body then selects nothing.
     */
    private AddressSelectListener listener;
    public AddressCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddressCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AddressCardView(Context context, AddressSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Shows a yes/no popup; confirm sends the delete request for address.id, and cancel only
     * dismisses it. The loading indicator opened on confirm is hidden on both the error path and
     * the success path.
     */
    private void getDelete() {
        OrderCancelPopup popup = new OrderCancelPopup(getBaseActivity(),"您确定要删除吗？");
        popup.show();
        popup.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                getBaseActivity().showLoading("删除中...");
                ExpertRequest request = new ExpertRequest("http://shop.example:8088/customer/address/submit/del");
                request.addParam("id", "" + address.id);
                getBaseActivity().apiClient.send(request, new ApiCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        getBaseActivity().hideLoading();
                    }

                    @Override
                    public void onSuccess(String response, boolean isFromCache) {
                        super.onSuccess(response, isFromCache);
                        // errNo is a field of the callback and only 0 counts as success; any other
                        // value skips the toast and events but still hides the loading indicator
                        // below.
                        if (errNo == 0) {
                            ToastHelper.getInstance().setText("删除成功").show();
                            // Posted before the AddressManager2 check, so receivers hear of every
                            // deletion, not only of the stored address.
                            EventBus.getDefault().post(new AddressModelCarrier(address));
                            //如果已删除的地址数据与当前存储的地址AddressManager对象的地址数据相同 则清空AddressManager里的地址数据，置空视图
                            if (address.equals(AddressManager2.getInstance().getAddress())){
                                AddressManager2.getInstance().clearAddress();

                                // Both events are posted after clearAddress, so a receiver that
                                // reads AddressManager2 in response already finds no stored
                                // address.
                                EventBus.getDefault().post(new AddressClearedHolder());
                                EventBus.getDefault().post(new AddressResetHolder());
                            }
                        }
                        getBaseActivity().hideLoading();
                    }

                    @Override
                    public void parseData(JSONObject jsonObj, boolean isFromCache) throws JSONException {
                        super.parseData(jsonObj, isFromCache);
                    }
                });
            }
        });
        popup.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }

    /**
     * In edit mode the default toggle and edit/delete row are shown and the repeat background is
     * hidden; outside it, only a default address shows that background. Example: isdef true and
     * isEditMode false give the row GONE and the background VISIBLE.
     */
    private void getShowEditLayout() {
        if (address.isEditMode){
            updateAddressLayout.setVisibility(View.VISIBLE);
            bgRepeatImage.setVisibility(View.GONE);
            selectImage.setImageResource(address.isdef ? R.drawable.icon_cart_checked : R.drawable.icon_cart_uncheck);
            setSelectText.setText(address.isdef ? "默认地址" : "设为默认");
        } else {
            updateAddressLayout.setVisibility(View.GONE);
            bgRepeatImage.setVisibility(address.isdef ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void initViews() {
        addressFirstView = findView(R.id.address_first);
        currentIcon = findView(R.id.icon_current);
        nameText = findView(R.id.recipients_name_text);
        phoneText = findView(R.id.recipients_phone_text);
        fullAddressText = findView(R.id.recipients_full_address_text);
        bgRepeatImage = findView(R.id.address_bg_repeat);
        updateAddressLayout = findView(R.id.update_address_layout);
        selectImage = findView(R.id.select_address_image);
        selectImage.setOnClickListener(this);
        setSelectText = findView(R.id.set_select_address_text);
        setSelectText.setOnClickListener(this);
        deleteText = findView(R.id.set_delete_address_text);
        deleteText.setOnClickListener(this);
        editText = findView(R.id.set_edit_address_text);
        editText.setOnClickListener(this);
        // The whole card is a click target as well; onClick tells it apart from the buttons by
        // comparing view identity.
        getInnerView().setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_address;
    }

    @Override
    public void onClick(View view) {
        // ClickUtils.isFastClick is checked first, so a rapid repeat tap is dropped even before
        // the model check.
        if (ClickUtils.isFastClick() || address == null) {
            return;
        }
        if (view == deleteText){
            //删除
            getDelete();
        }else if (view == editText){
            //修改地址
            Intent intent = new Intent(getBaseActivity(), AddressEditctivity.class);
            intent.putExtra("title","修改地址");
            intent.putExtra("address", address);
            // The model travels as the "address" extra, so AddressModel has to be a type putExtra
            // accepts, Serializable or Parcelable.
            getBaseActivity().startActivity(intent);
        }else if (view == selectImage || view == setSelectText){
            //设为默认
            EventBus.getDefault().post(new AddressModelWrapper(address));
        }else if (view == getInnerView()){
            //在选择地址界面 当编辑状态时 点击item失效
            if (!address.isEditMode && listener != null){
                listener.onAddressSelected(address);
            }
        }
    }

    /**
     * Callers pass whether this card is at the top; the address_first view is hidden for the first
     * card and shown for all others.
     */
    public void setFirst(boolean first) {
        addressFirstView.setVisibility(first ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setInfo(Object obj) {
        if (obj instanceof AddressModel){
            address = (AddressModel) obj;
            // The current-address icon compares ids, while the delete path compares with equals,
            // so the two checks agree only as far as AddressModel.equals matches on id.
            AddressModel defAddr = AddressManager2.getInstance().getAddress();
            //存储的地址不为空且与当前地址id相同时 显示当前地址的图标
            currentIcon.setVisibility(defAddr !=null && defAddr.id == address.id ? View.VISIBLE : View.GONE);
            // Null contact, phone or address fields are shown as empty text.
            nameText.setText(address.contact != null ? address.contact : "");
            phoneText.setText(address.tel != null ? address.tel : "");
            fullAddressText.setText(address.fullAddr != null ? address.fullAddr : "");
            // Run last so the edit row and background follow the new model's isEditMode and isdef.
            getShowEditLayout();
        }
    }
}
