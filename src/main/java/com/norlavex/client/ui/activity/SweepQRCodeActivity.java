package com.norlavex.client.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norlavex.client.R;
import com.norlavex.client.ui.SwipeBackFragmentActivity;
import com.norlavex.client.util.DebugTool;

/**
 * 二维码邀请: shows the invite link handed over as "intent_sweep_generated_url" as a QR code, for
 * colleagues to scan, and as text to open.
 */
public class SweepQRCodeActivity extends SwipeBackFragmentActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.act_sweep_qrcode;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.invite_sweep);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("intent_sweep_generated_url");
        TextView tvUrl = (TextView) findViewById(R.id.tv_sweep_qrcode_url);
        tvUrl.setText(url);
        ImageView ivCode = (ImageView) findViewById(R.id.iv_sweep_qrcode);
        // 240dp square
        ivCode.setImageBitmap(qrCode(url, (int) (240 * getResources().getDisplayMetrics().density)));
    }

    /**
     * The text as a QR code of size by size pixels, black on white; null when it can't be encoded.
     */
    private static Bitmap qrCode(String text, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            DebugTool.error("no QR code for " + text, e);
            return null;
        }
    }
}
