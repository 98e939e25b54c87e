/*
 * Decodes a camera frame of 8-bit luminance data with the ZBar scanner and returns the first
 * symbol found as a ZXing Result. A static flag records whether init() loaded the native library,
 * and decode only logs and returns null until it has. Each call reads the framing rectangle from
 * the CameraManager singleton and limits the scan to it. The ZBar symbol type is then mapped to a
 * ZXing BarcodeFormat by handleFormat.
 */
package com.branoro.brcode.decode;

import android.graphics.Rect;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.branoro.brcode.camera.CameraManager;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * 基于 ZBar 的二维码解析器。
 * <br><br>
 * 使用时：！！！ 首先要使用{@link ZBarDecoder#init()}加载so ！！！
 */

public class ZBarDecoder implements Decoder
{

    //判断SO包是否已经加载
    private static boolean hasLoadSO = false;

    /**
     * One scanner per decoder instance, configured once in the constructor and reused for every
     * frame.
     */
    private ImageScanner scanner = new ImageScanner();

    public static void init()
    {
        // hasLoadSO becomes true only if loadLibrary returns normally; an exception leaves it
        // false and is only printed.
        try
        {
            System.loadLibrary("iconv");
            hasLoadSO = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public ZBarDecoder()
    {
        // Symbol.NONE applies the setting to all symbologies; a density of 3 makes ZBar scan every
        // third row and column instead of every one.
        scanner.setConfig(Symbol.NONE, Config.X_DENSITY, 3);
        scanner.setConfig(Symbol.NONE, Config.Y_DENSITY, 3);
    }

    @Override
    public Result decode(byte[] data, int width, int height)
    {
        if(!hasLoadSO)
        {
            Log.e("ZBarDecoder", "请先调用 ZBarDecoder.init() 方法!!");
            return null;
        }
        Result result = null;
        // When getFramingRect returns null the whole frame is scanned uncropped.
        Rect rect = CameraManager.get().getFramingRect();
        // "Y800" declares a single 8-bit grey plane of width times height bytes, so data must
        // begin with the luminance plane.
        Image barcode = new Image(width, height, "Y800");
        barcode.setData(data);
        if(rect != null)
        {
            barcode.setCrop(rect.left, rect.top, rect.width(), rect.height());
        }

        // scanImage returns the number of symbols found; zero skips straight to logging and
        // returning null.
        int nResult = scanner.scanImage(barcode);
        if(nResult != 0)
        {
            SymbolSet syms = scanner.getResults();
            if(syms != null && !syms.isEmpty())
            {
                // Only the first symbol is used
                for(Symbol sym : syms)
                {
                    // The Result carries only the text and the mapped format, with no raw bytes
                    // and no result points.
                    result =
                        new Result(sym.getData(), null, null, handleFormat(sym.getType()));
                    break;
                }
            }
        }
        Log.i("ZBarDecoder", "decode by zbar :" + (result != null ? result.getText() + "-----" + result.getBarcodeFormat() : ""));
        return result;
    }

    public static BarcodeFormat handleFormat(int type)
    {
        // Any ZBar type not matched below falls back to CODABAR, so an unlisted type is reported
        // exactly like a real Codabar code.
        BarcodeFormat format = BarcodeFormat.CODABAR;
        switch(type)
        {
            case Symbol.PDF417:
                format = BarcodeFormat.PDF_417;
                break;
            case Symbol.EAN13:
                format = BarcodeFormat.EAN_13;
                break;
            case Symbol.EAN8:
                format = BarcodeFormat.EAN_8;
                break;
            case Symbol.CODE128:
                format = BarcodeFormat.CODE_128;
                break;
            case Symbol.CODE39:
                format = BarcodeFormat.CODE_39;
                break;
            case Symbol.QRCODE:
                format = BarcodeFormat.QR_CODE;
                break;
            case Symbol.UPCA:
                format = BarcodeFormat.UPC_A;
                break;
            case Symbol.UPCE:
                format = BarcodeFormat.UPC_E;
                break;
            case Symbol.CODABAR:
                format = BarcodeFormat.CODABAR;
                break;
            case Symbol.DATABAR:
                // ZBar's DataBar symbol is reported as ZXing's RSS_14.
                format = BarcodeFormat.RSS_14;
                break;
            case Symbol.CODE93:
                format = BarcodeFormat.CODE_93;
                break;
            default:
                break;
        }
        return format;
    }
}
