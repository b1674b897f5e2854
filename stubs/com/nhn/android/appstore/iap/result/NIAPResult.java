// Stand-in for Naver's in-app purchase result: the result JSON and the extra value JSON a callback receives.
package com.nhn.android.appstore.iap.result;

public class NIAPResult {
    private final String result;
    private final String extraValue;

    public NIAPResult(String result, String extraValue) {
        this.result = result;
        this.extraValue = extraValue;
    }

    public String getResult() {
        return result;
    }

    public String getExtraValue() {
        return extraValue;
    }
}
