/*
 * Stand-in for the SimpleZXing QR scanner SDK (com.acker.simplezxing): the scanning screen.
 * There is no camera scanner here, so the user types the code's text; OK returns it as
 * RESULT_OK with the "SCAN_RESULT" extra, and Back returns RESULT_CANCELED.
 */
package com.acker.simplezxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    /** Result extra holding the scanned text. */
    public static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";
    /** Tag of the EditText that takes the scanned text. */
    public static final String TAG_TEXT = "scan_text";
    /** Tag of the OK button. */
    public static final String TAG_OK = "scan_ok";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫一扫");
        setResult(RESULT_CANCELED);

        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        EditText text = new EditText(this);
        text.setTag(TAG_TEXT);
        text.setHint("二维码内容");
        layout.addView(text);

        Button ok = new Button(this);
        ok.setTag(TAG_OK);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_SCAN_RESULT, text.getText().toString().trim()));
            finish();
        });
        layout.addView(ok);

        setContentView(layout);
    }
}
