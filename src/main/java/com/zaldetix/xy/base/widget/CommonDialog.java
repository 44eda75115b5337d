/*
 * Shows a full-screen popup over an activity's window, with a title, message text and OK and
 * cancel buttons from one inflated layout. The constructor finds the views. Only when the
 * activity's decor view is a FrameLayout does it build the PopupWindow and route button taps to
 * the onOkClick and onCancelClick hooks. show centres the popup on that decor view. Neither button
 * dismisses the popup on its own, so callers or subclasses call dismiss.
 */
package com.zaldetix.xy.base.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;

public class CommonDialog {
  protected View contentView;
  protected TextView okButton;
  protected TextView cancelButton;
  protected TextView titleView;
  protected TextView contentText;

  private View decorView;

  private PopupWindow popupWindow;

  public CommonDialog(Activity activity) {
    contentView = LayoutInflater.from(activity).inflate(R.layout.common_dialog_view, null);
    okButton = contentView.findViewById(R.id.ok);
    cancelButton = contentView.findViewById(R.id.cancel);
    titleView = contentView.findViewById(R.id.title);
    contentText = contentView.findViewById(R.id.content);
    // The decor view is kept because show uses it as the anchor for showAtLocation.
    decorView = activity.getWindow().getDecorView();
    if (decorView instanceof FrameLayout) {
      popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT,
          ViewGroup.LayoutParams.FILL_PARENT);
      popupWindow.setBackgroundDrawable(PDApplication.getInstance().getResources().getDrawable(R.drawable.popup_bg_translate));
      popupWindow.setTouchable(true);
      popupWindow.setFocusable(true);
      popupWindow.setBackgroundDrawable(new BitmapDrawable());

      okButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onOkClick(CommonDialog.this);
        }
      });
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onCancelClick(CommonDialog.this);
        }
      });
      // An empty listener makes the content view clickable, so taps on the dialog body are
      // consumed here and do not reach anything behind it.
      contentView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
      });
    } else {
      Log.e("CommonDialog", "decorView is not FrameLayout");
    }
  }

  public void show() {
    try {
      popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
    } catch (Throwable e) {
    }
  }

  /**
   * Replaces the listener set in the constructor, so after this call onOkClick is no longer
   * invoked for the OK button.
   */
  public void setOnOkClickListener(View.OnClickListener listener) {
    okButton.setOnClickListener(listener);
  }

  /**
   * Empty hook for subclasses, called with this dialog when OK is tapped unless
   * setOnOkClickListener has replaced the listener.
   */
  protected void onOkClick(CommonDialog dialog) {
  }

  public void setOkText(CharSequence text) {
    okButton.setText(text);
  }

  public void dismiss() {
    try {
      popupWindow.dismiss();
    } catch (Throwable e) {
    }
  }

  protected void onCancelClick(CommonDialog dialog) {
  }

  public void setCancelText(CharSequence text) {
    cancelButton.setText(text);
  }

  public void setContent(CharSequence text) {
    contentText.setText(text);
  }

  public boolean isShowing() {
    return popupWindow.isShowing();
  }
}
