/*
 * Turns a bitmap into the ESC/POS raster image command, GS v 0.
 */
package com.ralsadex.zj;

import android.graphics.Bitmap;
import android.graphics.Color;

public class PrintPicture {

    /**
     * Scales the bitmap to width dots (rounded up to whole bytes), keeping its proportions, and
     * returns GS v 0 m xL xH yL yH followed by one bit a dot, set where the dot is dark.
     */
    public static byte[] POS_PrintBMP(Bitmap bmp, int width, int mode) {
        int w = (width + 7) / 8 * 8;
        int h = Math.max(1, bmp.getHeight() * w / bmp.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, w, h, true);
        int bytesPerRow = w / 8;
        byte[] data = new byte[8 + bytesPerRow * h];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = (byte) mode;
        data[4] = (byte) (bytesPerRow % 256);
        data[5] = (byte) (bytesPerRow / 256);
        data[6] = (byte) (h % 256);
        data[7] = (byte) (h / 256);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = scaled.getPixel(x, y);
                int gray = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
                boolean dark = Color.alpha(c) > 127 && gray < 128;
                if (dark) data[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
            }
        }
        return data;
    }
}
