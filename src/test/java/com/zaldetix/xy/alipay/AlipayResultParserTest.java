package com.zaldetix.xy.alipay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The status the pay center decides on after an Alipay payment: paid, cancelled or unknown. */
public class AlipayResultParserTest {

    @Test
    public void readsTheStatusOfAPaidAndOfACancelledPayment() {
        String paid = "resultStatus={9000};memo={};result={partner=\"2088\"&out_trade_no=\"12;7\""
                + "&success=\"true\"&sign=\"a{b}\"}";
        assertEquals("9000", new AlipayResultParser(paid).getResultStatus());
        assertEquals("6001",
                new AlipayResultParser("resultStatus={6001};memo={用户取消};result={}").getResultStatus());
    }

    @Test
    public void noResultGivesAnEmptyStatus() {
        assertEquals("", new AlipayResultParser(null).getResultStatus());
        assertEquals("", new AlipayResultParser("").getResultStatus());
        assertEquals("", new AlipayResultParser("memo={};result={}").getResultStatus());
    }
}
