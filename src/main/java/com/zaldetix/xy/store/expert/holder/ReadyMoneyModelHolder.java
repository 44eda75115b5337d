/*
 * Holds the ReadyMoneyModel reference passed to the constructor in a public readyMoney field that
 * callers can reassign.
 */
package com.zaldetix.xy.store.expert.holder;

import com.zaldetix.xy.store.expert.model.ReadyMoneyModel;

public class ReadyMoneyModelHolder {
    public ReadyMoneyModel readyMoney;

    public ReadyMoneyModelHolder(ReadyMoneyModel readyMoney) {
        this.readyMoney = readyMoney;
    }
}
