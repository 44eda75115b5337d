/*
 * Callback that receives one LuckResultModel result.
 */
package com.zaldetix.xy.eshop.widget;

import com.zaldetix.xy.eshop.model.LuckResultModel;

public interface LuckResultListener {
    public void onLuckResult(LuckResultModel luckResultModel);
}
