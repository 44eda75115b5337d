package com.zaldetix.xy.alipay;

/**
 * Reads the string that the Alipay SDK's PayTask.pay returns, of the form
 * "resultStatus={9000};memo={...};result={...}". Only the status code is taken: "9000" paid,
 * "8000"/"6004" not final yet, "4000" failed, "6001" cancelled, "6002" network error.
 */
public class AlipayResultParser {

    private static final String STATUS_PREFIX = "resultStatus={";

    private String resultStatus = "";

    /**
     * A null result, or one without a status, leaves the status empty.
     */
    public AlipayResultParser(String rawResult) {
        if (rawResult == null) {
            return;
        }
        int start = rawResult.indexOf(STATUS_PREFIX);
        if (start < 0) {
            return;
        }
        start += STATUS_PREFIX.length();
        int end = rawResult.indexOf('}', start);
        if (end >= 0) {
            resultStatus = rawResult.substring(start, end);
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
