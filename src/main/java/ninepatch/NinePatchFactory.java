package ninepatch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes a NinePatchDrawable from a .9.png read straight from disk. Such a bitmap still has its
 * 1-pixel border: black marks on the top and left edges are the stretchable columns and rows,
 * black marks on the right and bottom edges the content area. The border is read into a
 * serialized Res_png_9patch chunk and cropped off.
 */
public class NinePatchFactory {
    private static final int NO_COLOR = 0x00000001;

    public static NinePatchDrawable create(Resources res, Bitmap bitmap, String srcName) {
        byte[] compiled = bitmap.getNinePatchChunk();
        if (compiled != null && NinePatch.isNinePatchChunk(compiled)) {
            ByteBuffer in = ByteBuffer.wrap(compiled).order(ByteOrder.nativeOrder());
            Rect padding = new Rect(in.getInt(12), in.getInt(20), in.getInt(16), in.getInt(24));
            return new NinePatchDrawable(res, bitmap, compiled, padding, srcName);
        }
        int width = bitmap.getWidth() - 2, height = bitmap.getHeight() - 2;
        List<Integer> xDivs = markedRanges(bitmap, true, 0);
        List<Integer> yDivs = markedRanges(bitmap, false, 0);
        List<Integer> xPad = markedRanges(bitmap, true, bitmap.getHeight() - 1);
        List<Integer> yPad = markedRanges(bitmap, false, bitmap.getWidth() - 1);
        // Without content marks the stretch area is the content area, as aapt does.
        if (xPad.isEmpty()) xPad = xDivs;
        if (yPad.isEmpty()) yPad = yDivs;
        Rect padding = new Rect(
                xPad.isEmpty() ? 0 : xPad.get(0), yPad.isEmpty() ? 0 : yPad.get(0),
                xPad.isEmpty() ? 0 : width - xPad.get(xPad.size() - 1),
                yPad.isEmpty() ? 0 : height - yPad.get(yPad.size() - 1));

        int numColors = (xDivs.size() + 1) * (yDivs.size() + 1);
        ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + numColors))
                .order(ByteOrder.nativeOrder());
        chunk.put((byte) 0); // wasDeserialized
        chunk.put((byte) xDivs.size());
        chunk.put((byte) yDivs.size());
        chunk.put((byte) numColors);
        chunk.putInt(0).putInt(0); // xDivs/yDivs offsets, filled in when deserialized
        chunk.putInt(padding.left).putInt(padding.right).putInt(padding.top).putInt(padding.bottom);
        chunk.putInt(0); // colors offset
        for (int d : xDivs) chunk.putInt(d);
        for (int d : yDivs) chunk.putInt(d);
        for (int i = 0; i < numColors; i++) chunk.putInt(NO_COLOR);

        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, width, height);
        return new NinePatchDrawable(res, content, chunk.array(), padding, srcName);
    }

    /**
     * Start/end pairs (end exclusive, in cropped coordinates) of the black runs along one border
     * line: a row at y = line when horizontal, else a column at x = line.
     */
    private static List<Integer> markedRanges(Bitmap bitmap, boolean horizontal, int line) {
        List<Integer> divs = new ArrayList<Integer>();
        int length = (horizontal ? bitmap.getWidth() : bitmap.getHeight()) - 2;
        boolean inside = false;
        for (int i = 0; i <= length; i++) {
            boolean black = i < length
                    && (horizontal ? bitmap.getPixel(i + 1, line) : bitmap.getPixel(line, i + 1)) == Color.BLACK;
            if (black != inside) {
                divs.add(i);
                inside = black;
            }
        }
        return divs;
    }
}
