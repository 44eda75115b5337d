/*
 * Callback letting a list ask whether entries can be selected and report a chosen ReadyMoneyModel.
 */
package com.zaldetix.xy.store.expert.widget;

import com.zaldetix.xy.store.expert.model.ReadyMoneyModel;

public interface ReadyMoneyListener {
    /*是否可以选择*/
    public boolean isEnabled();

    /*选择某项条目*/
    public void onReadyMoneySelected(ReadyMoneyModel readyMoney);
}
