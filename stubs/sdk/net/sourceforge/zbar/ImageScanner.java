// Stand-in for ZBar's ImageScanner (its served AAR needs Android native libraries): the luminance
// plane of the image is decoded with ZXing's multiple-code QR reader, which, like ZBar, weighs every
// finder pattern in the frame (the single-code reader stops at the first three it confirms, so a
// finder-like block in a code's data hides its bottom-left corner from it). ZXing reads the whole
// frame, so the X/Y_DENSITY settings (ZBar's line-skipping speed-up) are kept but not needed.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {

    private final QRCodeMultiReader reader = new QRCodeMultiReader();
    private final Map<Integer, Integer> config = new HashMap<>();
    private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

    public void setConfig(int symbology, int name, int value) {
        config.put(name, value);
    }

    /**
     * Returns the number of codes found.
     */
    public int scanImage(Image image) {
        List<Symbol> symbols = new ArrayList<>();
        byte[] data = image.getData();
        int width = image.getWidth();
        int height = image.getHeight();
        if (data != null && data.length >= width * height) {
            try {
                for (Result result : reader.decodeMultiple(new BinaryBitmap(new HybridBinarizer(
                        new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))),
                        Collections.<DecodeHintType, Object>singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE))) {
                    symbols.add(new Symbol(result.getText()));
                }
            } catch (ReaderException e) {
                // no readable code in this frame
            } finally {
                reader.reset();
            }
        }
        results = new SymbolSet(symbols);
        return symbols.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
