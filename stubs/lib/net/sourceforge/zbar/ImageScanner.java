/*
 * Stand-in for net.sourceforge.zbar.ImageScanner of the ZBar Android binding, whose native decoder
 * no package registry serves. Written from its caller (brcode/decode/ZBarDecoder). Decoding is
 * handed to the served ZXing core library.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {
    /** setConfig values by (symbol type, config key); ZXing needs none of them. */
    private final Map<Integer, Integer> config = new HashMap<>();
    private final MultiFormatReader reader = new MultiFormatReader();
    private List<Symbol> results = Collections.emptyList();

    public ImageScanner() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    public void setConfig(int symbolType, int key, int value) {
        // The value is only recorded and never read, so density settings such as X_DENSITY change
        // nothing here, unlike ZBar, which applies them to its scan.
        config.put(symbolType * 1024 + key, value);
    }

    /** Scans the image's crop area; returns the number of symbols found (0 or 1). */
    public int scanImage(Image image) {
        results = Collections.emptyList();
        int w = image.cropRight - image.cropLeft;
        int h = image.cropBottom - image.cropTop;
        if (image.data == null || w <= 0 || h <= 0 || image.data.length < image.width * image.height) {
            return 0;
        }
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                    image.cropLeft, image.cropTop, w, h, false);
            Result r = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            List<Symbol> found = new ArrayList<>();
            found.add(new Symbol(typeOf(r), r.getText()));
            results = found;
            // At most one symbol is reported per scan, unlike ZBar, which reports every symbol it
            // finds in the image.
            return 1;
        } catch (ReaderException e) {
            return 0;
        } finally {
            reader.reset();
        }
    }

    public SymbolSet getResults() {
        return new SymbolSet(results);
    }

    private static int typeOf(Result r) {
        switch (r.getBarcodeFormat()) {
            case EAN_8: return Symbol.EAN8;
            case EAN_13: return Symbol.EAN13;
            case UPC_A: return Symbol.UPCA;
            case UPC_E: return Symbol.UPCE;
            case CODABAR: return Symbol.CODABAR;
            case CODE_39: return Symbol.CODE39;
            case CODE_93: return Symbol.CODE93;
            case CODE_128: return Symbol.CODE128;
            case PDF_417: return Symbol.PDF417;
            case QR_CODE: return Symbol.QRCODE;
            case RSS_14:
            case RSS_EXPANDED: return Symbol.DATABAR;
            default: return Symbol.NONE;
        }
    }
}
