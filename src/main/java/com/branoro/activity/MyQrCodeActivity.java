/*
 * Reads the uid extra and shows it as text. When the uid is not empty, it builds a vCard string
 * and renders it as a QR bitmap in the image view. createQrCode asks the QR writer for a square
 * bit matrix of QR_SIZE on each side and turns each module into an opaque black or white pixel. On
 * an encoding failure it logs the error and returns null, so onCreate leaves the image view as it
 * was.
 */
package com.branoro.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.ConnectApplication;
import com.branoro.common.sdk.log.MLog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yonghui.zsyh.R;

/**
 * Shows the user's card as a QR code (extra "uid"). The code is a vCard whose X-IDENTIFY is
 * "package#chat#uid", the form the app's scanner opens as a VCardActivity.
 */
public class MyQrCodeActivity extends McBaseActivity {
    /**
     * Edge length in pixels, asked for as both width and height. The bitmap itself is sized from
     * the width and height the matrix reports back.
     */
    private static final int QR_SIZE = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr_code);
        getCustomActionBar().setTitle(R.string.screen_my_qr_code);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.screen_my_qr_code);
        String uid = getIntent().getStringExtra("uid");
        ((TextView) findViewById(R.id.my_qr_code_uid)).setText(uid);
        // A missing or empty uid skips the QR code entirely, though the uid text view was still
        // given the value above.
        if (!TextUtils.isEmpty(uid)) {
            String identify = ConnectApplication.getInstance().getServerPackageName() + "#chat#" + uid;
            // The fields are separated by newlines. For example, uid u1 gives the lines "N:u1" and
            // "X-IDENTIFY:<server package>#chat#u1" between BEGIN and END.
            String card = "BEGIN:VCARD\nVERSION:3.0\nN:" + uid + "\nX-IDENTIFY:" + identify + "\nEND:VCARD";
            Bitmap bitmap = createQrCode(card);
            if (bitmap != null) {
                ((ImageView) findViewById(R.id.my_qr_code_iv)).setImageBitmap(bitmap);
            }
        }
    }

    private static Bitmap createQrCode(String content) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major index: module (x, y) lands at y * width + x, which is the layout
                    // createBitmap reads when the row stride equals the width.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            MLog.e(e);
            return null;
        }
    }
}
