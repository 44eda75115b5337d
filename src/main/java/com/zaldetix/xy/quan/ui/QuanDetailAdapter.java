/*
 * Adapter for a detail list in which row 0 is a post card and every later row is a comment card.
 * The comment cards all get the callback passed to the constructor. bindCardView adds nothing for
 * any row.
 */
package com.zaldetix.xy.quan.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.quan.widget.QuanCmtCardView;
import com.zaldetix.xy.quan.widget.QuanDetailCardView;

class QuanDetailAdapter extends RefreshAdapter<Object> {

  private QuanCmtCallback callback;

  public QuanDetailAdapter(Context context, QuanCmtCallback callback) {
    super(context);
    this.callback = callback;
  }

  @Override
  protected BaseCardView createCardView(Context context, int viewType) {
    if (viewType == 0) {
      return new QuanDetailCardView(context);
    } else {
      return new QuanCmtCardView(context, callback);
    }
  }

  @Override
  protected void bindCardView(int position, BaseCardView cardView, Object data) {
  }

  @Override
  public int getItemViewType(int position) {
    // For example, position 0 gives type 0 (the post card), and positions 1, 2 and so on give type
    // 1 (a comment card).
    return position == 0 ? 0 : 1;
  }
}
