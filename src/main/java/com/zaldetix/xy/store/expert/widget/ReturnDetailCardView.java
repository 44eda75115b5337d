/*
 * Shows one return request as a card and lets the shop act on it. setInfo keeps the
 * ReturnDetailModel and picks one of two layouts from the host CancelDetailActivity's pathUrl: an
 * action row refreshed by getRefrechlayoutState, or status lines refreshed by updateRefundText.
 * Taps in onClick either open CancelOrdersActivity or go through showConfirmAndPost. That method
 * confirms in a popup, posts the return id, writes the returned state into the shared model,
 * redraws both status areas and broadcasts a ReturnDetailEvent. setInfo must run before any tap,
 * because every handler reads model.
 */
package com.zaldetix.xy.store.expert.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.store.agricultural.event.ReturnDetailEvent;
import com.zaldetix.xy.store.agricultural.request.DynamicUrlRequestEx;
import com.zaldetix.xy.store.expert.model.ReturnDetailModel;
import com.zaldetix.xy.store.expert.ui.CancelDetailActivity;
import com.zaldetix.xy.store.expert.ui.CancelOrdersActivity;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;
import com.zaldetix.xy.utils.TimeFormatter;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnDetailCardView extends BaseCardView implements View.OnClickListener{

    private TextView textNum;
    private TextView houText;
    private TextView houTextNum;
    private TextView refauceText;
    private TextView refauseText;
    private TextView orderTextNum;
    private TextView orderTextName;
    private TextView orderTextBecause;
    private TextView orderTextTime;
    private RelativeLayout refacuseLayout ;
    private TextView orderState;
    private TextView orderTextDele;
    private TextView refacueTextOrder;

    /**
     * Set only by setInfo, and changed in place by showConfirmAndPost after a successful request.
     * The same instance is posted in ReturnDetailEvent, so listeners see the new state.
     */
    private ReturnDetailModel model;


    public ReturnDetailCardView(Context context) {
        super(context);
    }

    public ReturnDetailCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReturnDetailCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Nothing is sent until the popup is confirmed; cancel only dismisses it. On confirm, the
     * request to url carries id = model.returnId, plus act when act is positive. For example,
     * agreeing passes 1, and receipt passes 0 so act is left out.
     */
    private void showConfirmAndPost(final String url, String tip, final int act) {
        final OrderCancelPopup popup = new OrderCancelPopup(getBaseActivity(), tip);
        popup.show();

        popup.setConfirmListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                DynamicUrlRequestEx request = new DynamicUrlRequestEx(url);
                if (act > 0) {
                    request.addParam("act", ""+act);
                }
                // returnId is concatenated with an empty string, so any type becomes its string
                // form.
                request.addParam("id", model.returnId + "");

                getBaseActivity().apiClient.send(
                        request,
                        new ApiCallback() {

                            @Override
                            public void onStart() {
                                super.onStart();
                                getBaseActivity().hideLoading();
                            }

                            @Override
                            public void parseData(JSONObject jsObj, boolean fromCache) throws JSONException {
                                super.parseData(jsObj, fromCache);
                                // errNo is inherited from ApiCallback. The state is copied only
                                // when errNo is 0. optInt yields 0 when the key is absent, and 0
                                // matches none of 21–24, so neither refresher would change the
                                // views.
                                if(errNo == 0) {
                                    model.state = jsObj.optInt("state");
                                }
                            }

                            @Override
                            public void onSuccess(
                                    String jsObj,
                                    boolean buildFromCache) {
                                super.onSuccess(jsObj, buildFromCache);
                                if(errNo == 0) {
                                    // 刷新页面的返回状态UI
                                    updateRefundText();
                                    // Both refreshers run whichever layout setInfo chose. Each
                                    // touches only its own views, so the hidden area is simply
                                    // updated off screen.
                                    getRefrechlayoutState();
                                    ToastHelper.getInstance().setText("操作成功").show();
                                    // Posts the same mutated model instance, not a copy.
                                    EventBus.getDefault().post(new ReturnDetailEvent(model));
                                }
                                // Loading is hidden on every completed response, including ones
                                // with a non-zero errNo.
                                getBaseActivity().hideLoading();
                            }

                            @Override
                            public void onError(VolleyError error) {
                                super.onError(error);
                                getBaseActivity().hideLoading();
                            }

                        });
            }
        });

        popup.setCancelListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }});
    }

    //刷新页面的返回状态UI
    private void updateRefundText(){
        // Maps states 21 to 24 onto houTextNum. Only 23 shows the two refusal views, and
        // refauseText gets model.feedback or empty text. Any other state leaves all three views as
        // they were.
        if(model.state == 21){
            refauceText.setVisibility(View.GONE);
            refauseText.setVisibility(View.GONE);
            houTextNum.setText("退货申请中");
        }else if(model.state == 22){
            refauceText.setVisibility(View.GONE);
            refauseText.setVisibility(View.GONE);
            houTextNum.setText("退货申请已通过");
        }else if(model.state == 23){
            refauceText.setVisibility(View.VISIBLE);
            refauseText.setVisibility(View.VISIBLE);
            houTextNum.setText("退货被拒绝，如有疑问请申请投诉建议");
            refauseText.setText(model.feedback != null ? model.feedback :"");
        }
        else if(model.state == 24){
            refauceText.setVisibility(View.GONE);
            refauseText.setVisibility(View.GONE);
            houTextNum.setText("退货完成");
        }
    }

    //刷新页面的返回状态UI
    private void getRefrechlayoutState(){
        // In state 21 both buttons show: orderTextDele and refacueTextOrder labelled as refuse. In
        // 22, orderTextDele hides and refacueTextOrder becomes the confirm-receipt button. States
        // 23 and 24 hide both, so no further action is offered. Other values change nothing.
        if(model.state == 21){
            orderState.setText("退货申请中");
            orderTextDele.setVisibility(View.VISIBLE);
            refacueTextOrder.setVisibility(View.VISIBLE);
            refacueTextOrder.setText("拒绝");
            // Padding is reset for each state because the label changes. The short label gets 24dp
            // sides, the longer receipt label in state 22 gets 10dp, and both use 7dp top and
            // bottom.
            refacueTextOrder.setPadding(DensityUtils.dpToPx(24.0F), DensityUtils.dpToPx(7.0F), DensityUtils.dpToPx(24.0F), DensityUtils.dpToPx(7.0F));
        }
        else if(model.state == 22){
            orderState.setText("同意退货");
            orderTextDele.setVisibility(View.GONE);
            refacueTextOrder.setVisibility(View.VISIBLE);
            refacueTextOrder.setText("确认收货");
            refacueTextOrder.setPadding(DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(7.0F), DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(7.0F));
        }
        else if(model.state == 23){
            orderTextDele.setVisibility(View.GONE);
            refacueTextOrder.setVisibility(View.GONE);
            orderState.setText("已拒绝");
        }
        else if(model.state == 24){
            orderTextDele.setVisibility(View.GONE);
            refacueTextOrder.setVisibility(View.GONE);
            orderState.setText("退货退款已完成");
        }
    }

    @Override
    protected void initViews() {
        textNum=findView(R.id.re_num_text_view);
        houText= findView(R.id.re_hou_text);
        houTextNum=findView(R.id.re_hou_text_num);
        refauceText=findView(R.id.re_refauce_text);
        refauseText=findView(R.id.re_text_refause);

        orderTextNum=findView(R.id.re_order_text_num);
        orderTextName=findView(R.id.re_order_text_name);
        orderTextBecause=findView(R.id.re_order_text_because);
        orderTextTime=findView(R.id.re_order_text_time);
        refacuseLayout=findView(R.id.refacuse_layout);
        orderState=findView(R.id.order_state);
        orderTextDele=findView(R.id.order_text_dele);
        // Only these two views use this card as click listener; onClick tells them apart by
        // identity.
        orderTextDele.setOnClickListener(this);
        refacueTextOrder=findView(R.id.refacue_text_order);
        refacueTextOrder.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cardview_return_detail;
    }

    @Override
    public void onClick(View view) {
        // Returns before any popup or activity opens when ClickUtils.isFastClick() is true.
        if (ClickUtils.isFastClick()) {
            return;
        }

        if (view == orderTextDele) {
            showConfirmAndPost("http://api.example:8088/shop/order/submit/replyreturn", "您确定要同意退货吗？", 1);
        } else if (view == refacueTextOrder) {
            // The same button means refuse in state 21 and confirm receipt in state 22, matching
            // the labels set in getRefrechlayoutState. In other states a tap does nothing.
            // Refusing hands the return id, order id, a title and the replyreturn url to
            // CancelOrdersActivity, so no request is sent from this card.
            if (model.state == 21) {
                Intent intent = new Intent(getBaseActivity(), CancelOrdersActivity.class);
                intent.putExtra("lid", model.returnId);
                intent.putExtra("id", model.orderId);
                intent.putExtra("title", "拒绝理由");
                intent.putExtra("pathurl", "http://api.example:8088/shop/order/submit/replyreturn");
                getBaseActivity().startActivity(intent);
            }
            else if(model.state == 22){
                showConfirmAndPost("http://api.example:8088/shop/order/submit/receivedreturn", "您确定收到货了吗？", 0);
            }
        }
    }

    @Override
    public void setInfo(Object object) {
        // Objects of any other type are ignored and model is left unchanged.
        if(object instanceof ReturnDetailModel){
            model=(ReturnDetailModel)object;
            textNum.setText(model.code != null ? model.code :"");
            // Casts the host to CancelDetailActivity, so this card needs that activity with a
            // non-null pathUrl. A match with the returndetail url shows the action row; any other
            // url shows the status lines.
            if(((CancelDetailActivity)getBaseActivity()).pathUrl.equals("http://api.example:8088/shop/order/returndetail")){
                refacuseLayout.setVisibility(View.VISIBLE);
                houText.setVisibility(View.GONE);
                houTextNum.setVisibility(View.GONE);

                getRefrechlayoutState();
            }
            else {
                refacuseLayout.setVisibility(View.GONE);
                houText.setVisibility(View.VISIBLE);
                houTextNum.setVisibility(View.VISIBLE);
                updateRefundText();
            }
            orderTextNum.setText(model.orderCode);
            // goods must be non-null; only its name is null-guarded.
            orderTextName.setText(model.goods.name != null ? model.goods.name :"");
            orderTextBecause.setText(model.reason != null ? model.reason :"");
            // createTime goes through TimeFormatter.formatRelativeTime rather than being shown
            // raw.
            orderTextTime.setText(TimeFormatter.formatRelativeTime(model.createTime));
        }
    }
}
