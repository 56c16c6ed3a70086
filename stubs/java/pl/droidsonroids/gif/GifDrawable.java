// Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif): shows the first frame, times one loop.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws the GIF's first frame. One loop lasts as long as the frame delays in the file add up to;
 * the loop starts when the drawable is made, and when it ends the listeners are called once on
 * the main thread.
 */
public class GifDrawable extends BitmapDrawable {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> listeners = new ArrayList<>();
    /**
     * Only one loop is reported, always as loop 0, unlike android-gif-drawable, which animates
     * every frame and reports each finished loop by number.
     */
    private final Runnable loopCompleted = () -> {
        for (AnimationListener listener : new ArrayList<>(listeners))
            listener.onAnimationCompleted(0);
    };
    private final long loopMs;

    public GifDrawable(Resources res, int id) throws IOException {
        this(res, read(res, id));
    }

    private GifDrawable(Resources res, byte[] gif) {
        super(res, BitmapFactory.decodeByteArray(gif, 0, gif.length));
        loopMs = loopDuration(gif);
        handler.postDelayed(loopCompleted, loopMs);
    }

    /** Starts the loop again from its first frame. */
    public void reset() {
        handler.removeCallbacks(loopCompleted);
        handler.postDelayed(loopCompleted, loopMs);
    }

    public void stop() {
        handler.removeCallbacks(loopCompleted);
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    private static byte[] read(Resources res, int id) throws IOException {
        try (InputStream in = res.openRawResource(id)) {
            return in.readAllBytes();
        }
    }

    /** Adds up the delays (hundredths of a second) of the Graphic Control Extensions, in ms. */
    static long loopDuration(byte[] gif) {
        // 6-byte header and 7-byte logical screen descriptor, then the global color table if any
        int pos = 13;
        if ((gif[10] & 0x80) != 0)
            pos += 3 << ((gif[10] & 7) + 1);
        long total = 0;
        while (pos < gif.length) {
            int block = gif[pos++] & 0xff;
            if (block == 0x21) {
                // extension: label, then sub-blocks; 0xF9 is the Graphic Control Extension
                int label = gif[pos++] & 0xff;
                if (label == 0xF9)
                    total += ((gif[pos + 3] & 0xff) << 8 | (gif[pos + 2] & 0xff)) * 10L;
                pos = skipSubBlocks(gif, pos);
            } else if (block == 0x2C) {
                // image descriptor (9 bytes), local color table if any, LZW code size, image data
                int packed = gif[pos + 8] & 0xff;
                pos += 9;
                if ((packed & 0x80) != 0)
                    pos += 3 << ((packed & 7) + 1);
                pos = skipSubBlocks(gif, pos + 1);
            } else {
                // 0x3B trailer
                break;
            }
        }
        return total;
    }

    private static int skipSubBlocks(byte[] gif, int pos) {
        while (pos < gif.length && gif[pos] != 0)
            pos += (gif[pos] & 0xff) + 1;
        return pos + 1;
    }
}
