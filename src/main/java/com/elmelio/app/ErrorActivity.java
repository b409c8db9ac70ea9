/*
 * Screen shown when a page fails to load: its only content is one centred text view with the
 * page_load_error string.
 */
package com.elmelio.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 页面加载失败时显示
 */
public class ErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in code, so there is no layout file behind this screen.
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText(R.string.page_load_error);
        setContentView(message);
    }
}
