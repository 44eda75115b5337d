/*
 * Shows a brief reward popup with a gold amount that fades in and then dismisses itself. showGold
 * calls show and then sets the text. onShow fades the inflated view in over 800 ms, and when that
 * fade ends it posts dismiss on the activity's apiClient handler 1200 ms later. onHide fades the
 * view out over 800 ms and marks it GONE when done.
 */
package com.zaldetix.xy.base.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.dialog.PopupBase;
import com.zaldetix.xy.base.ui.BaseActivity;

public class GoldPopup extends PopupBase {
  private View bgView;

  private View contentView2;

  private TextView goldText;

  public GoldPopup(BaseActivity activity) {
    super(activity);
  }

  @Override
  protected void onShow() {
    contentView.setVisibility(View.VISIBLE);
    // Fill before and after keep alpha 0 applied before the first frame and alpha 1 held after the
    // animation ends.
    AlphaAnimation aa = new AlphaAnimation(0, 1);
    aa.setDuration(800);
    aa.setFillBefore(true);
    aa.setFillAfter(true);
    aa.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        getActivity().apiClient.getHandler().postDelayed(new Runnable() {
          @Override
          public void run() {
            dismiss();
          }
        }, 1200L);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    contentView.startAnimation(aa);
  }

  public void showGold(int value) {
    show();
    // For example, a value of 50 gives the text 金币+50.
    goldText.setText(String.format("金币+%s", value));
  }

  @Override
  protected void onCreateView(Context context) {
    contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_common_gold, null);
    bgView = contentView.findViewById(R.id.bg);
    contentView2 = contentView.findViewById(R.id.content);
    goldText = contentView.findViewById(R.id.text);
  }

  @Override
  protected void onHide() {
    AlphaAnimation aa = new AlphaAnimation(1, 0);
    aa.setDuration(800);
    aa.setFillBefore(true);
    aa.setFillAfter(true);
    aa.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Hiding only after the fade ends keeps the view visible for the whole 800 ms animation.
        contentView.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    contentView.startAnimation(aa);
  }

  @Override
  public void onRelease() {

  }
}
