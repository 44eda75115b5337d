// Stand-in for the app's bundled barcode scanner module (com.zxing.CaptureActivity), a camera
// that is absent. The screen finishes at once with what the system property stub.scan gives as
// the scanned text (extra "result", result code RESULT_OK, the caller's extras, such as
// BUNDLE_BASEACTIVITY_TAG, handed back), or cancelled when the property is not set.
package com.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String scanned = System.getProperty("stub.scan");
        if (scanned == null || scanned.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            if (getIntent().getExtras() != null) {
                data.putExtras(getIntent().getExtras());
            }
            data.putExtra("result", scanned);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
