/*
 * Stand-in for the scanner screen of zxing-library (com.yzq.zxinglibrary), which Maven Central
 * does not serve. A small stand-in with only the members the app calls, written from the app's
 * call sites. No camera scanning can run here: the activity finishes at once with
 * RESULT_CANCELED, unless the intent that started it carries a string extra "codedContent"
 * (given by a test), which it hands back with RESULT_OK under the same key.
 */
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    /** Key of the decoded text in the result intent. */
    private static final String CODED_CONTENT = "codedContent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent started = getIntent();
        String content = started != null ? started.getStringExtra(CODED_CONTENT) : null;
        if (content != null) {
            Intent result = new Intent();
            result.putExtra(CODED_CONTENT, content);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
