/*
 * Replaces the frame an ImageReader returns so that capture code sees padded rows. The plane's row
 * stride covers width plus 8 pixels, the pixel stride is 4, and only the first width pixels of
 * each row are set.
 */
package com.qualedex.game.recorder.service;

import android.media.Image;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.ByteBuffer;

// The frame a device captures: the screen's pixels in the image's one RGBA plane (all red here),
// each row padded with 8 empty pixels, as devices commonly give them.
@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class DeviceFrame extends ShadowImageReader.ShadowSurfaceImage {
    @Implementation
    protected Image.Plane[] getPlanes() {
        int width = getWidth();
        // For width 100 and height 50, each row is 108 pixels (432 bytes), giving 21,600 bytes in
        // all.
        ByteBuffer pixels = ByteBuffer.allocate((width + 8) * getHeight() * 4);
        while (pixels.hasRemaining()) {
            // position()/4 is the pixel index, and taking it modulo width+8 gives the column.
            // Columns from width upward are the padding and get 0.
            pixels.putInt(pixels.position() / 4 % (width + 8) < width ? 0xFF0000FF : 0);
        }
        // The buffer is rewound so readers start at the first pixel rather than at the end.
        pixels.rewind();
        return new Image.Plane[]{new Image.Plane() {
            public int getRowStride() {
                return (width + 8) * 4;
            }

            public int getPixelStride() {
                return 4;
            }

            public ByteBuffer getBuffer() {
                return pixels;
            }
        }};
    }
}
