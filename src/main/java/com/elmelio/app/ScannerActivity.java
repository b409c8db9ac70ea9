/*
 * Opens the camera as a QR scanner and returns the first decoded text to the calling screen as its
 * result, under the extra meetingId.
 */
package com.elmelio.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * 扫描会议二维码: 扫到的文字就是会议 id, 以 meetingId 返回
 */
public class ScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler and camera are attached in onResume and the camera is released in onPause,
        // so the camera runs only while the screen is in front.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        Intent data = new Intent();
        // The raw decoded text is passed on unchecked; RESULT_OK is set before finish() so the
        // caller receives it.
        data.putExtra("meetingId", rawResult.getText());
        setResult(RESULT_OK, data);
        finish();
    }
}
