/*
 * Adapter for a list of posts, all drawn by QuanListCardView. Only the first row shows the
 * top-user header, and the header's second flag is the showTopUser value given to the constructor.
 */
package com.zaldetix.xy.quan.ui;

import android.content.Context;

import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.quan.model.QuanModel;
import com.zaldetix.xy.quan.widget.QuanListCardView;

class QuanListAdapter extends RefreshAdapter<QuanModel> {

  private boolean showTopUser;

  public QuanListAdapter(Context context, boolean showTopUser) {
    super(context);
    this.showTopUser = showTopUser;
  }

  /**
   * Returns the ctime of the last row, or the current time in milliseconds when the list is empty
   * or that item is null; with five rows it reads the item at index 4.
   */
  public long getLastTime() {
    int count = getItemCount();
    long time = System.currentTimeMillis();
    if (count != 0) {
      count--;
      if (count >= 0 && count < getItemCount()) {
        QuanModel model = getItem(count);
        time = model == null ? time : model.ctime;
      }
    }
    return time;
  }

  @Override
  protected BaseCardView createCardView(Context context, int viewType) {
    return createListCardView(context, viewType);
  }

  @Override
  protected void bindCardView(int position, BaseCardView cardView, Object data) {
    // Position 0 shows the header, and every other position hides it explicitly, so a card never
    // keeps a header it was given earlier.
    if (position == 0) {
      ((QuanListCardView) cardView).bindTopUser(true, showTopUser);
    } else {
      ((QuanListCardView) cardView).hideTopRoot();
    }
  }

  protected QuanListCardView createListCardView(Context context, int viewType) {
    return new QuanListCardView(context);
  }
}
