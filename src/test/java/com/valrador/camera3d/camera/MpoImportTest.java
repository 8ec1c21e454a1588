/*
 * Builds a two-frame MPO in memory, writes it to a temp file, and checks two things: that
 * MpoParser reads its MPF index, and that BitmapUtil.loadScaledBitmap joins the two frames side by
 * side. A second test gives the parser a JPEG whose APP2 segment is an ICC profile and expects no
 * frames. mpo lays out every byte by hand, so the sizes and offsets in its MP entries must match
 * the bytes it writes after them.
 */
package com.valrador.camera3d.camera;

import static com.valrador.camera3d.camera.CameraRig.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.util.MpoParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MpoImportTest {

    /**
     * An MPO: the first JPEG with an APP2 "MPF" index (little-endian TIFF header, an IFD of
     * version, image count and MP entry, then the two 16-byte MP entries) and, after it, the
     * second JPEG, at an offset the old 4-byte scan can't find.
     */
    static byte[] mpo(byte[] left, byte[] right) throws Exception {
        // 2 (length field) + 4 ("MPF\0") + 8 (TIFF header) + 2 (IFD count) + 3×12 (entries) + 4
        // (next-IFD offset) + 2×16 (MP entries) = 88, counting the length field itself as JPEG
        // segment lengths do.
        int app2Length = 2 + 4 + 8 + 2 + 3 * 12 + 4 + 2 * 16;
        // File offset of the TIFF header (SOI, APP2 marker, length, "MPF\0"); MP entry offsets are
        // measured from there.
        int tiffStart = 2 + 2 + 2 + 4;
        // The buffer holds SOI, marker and the 88-byte segment (92 bytes), and left is copied
        // without its own SOI, so the first frame is left.length + 90 bytes.
        int firstSize = left.length + 2 + app2Length;
        // Makes the second frame start at an offset that leaves 1 when divided by 4: firstSize
        // 1000 gives pad 1, a start at 1001 and an entry offset of 991.
        int pad = (5 - firstSize % 4) % 4;
        ByteBuffer b = ByteBuffer.allocate(2 + 2 + app2Length).order(ByteOrder.BIG_ENDIAN);
        b.put(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE2});
        b.putShort((short) app2Length);
        b.put(new byte[] {'M', 'P', 'F', 0, 'I', 'I', 0x2A, 0});
        b.order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(8);
        b.putShort((short) 3);
        b.putShort((short) 0xB000).putShort((short) 7).putInt(4).put(new byte[] {'0', '1', '0', '0'});
        b.putShort((short) 0xB001).putShort((short) 4).putInt(1).putInt(2);
        // The MP entry table lies 50 bytes after the TIFF header: header 8, count 2, three entries
        // 36, next-IFD offset 4.
        b.putShort((short) 0xB002).putShort((short) 7).putInt(32).putInt(8 + 2 + 36 + 4);
        b.putInt(0);
        b.putInt(0x20030000).putInt(firstSize).putInt(0).putShort((short) 0).putShort((short) 0);
        b.putInt(0).putInt(right.length).putInt(firstSize + pad - tiffStart).putShort((short) 0).putShort((short) 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(b.array());
        out.write(left, 2, left.length - 2);
        out.write(new byte[pad]);
        out.write(right);
        return out.toByteArray();
    }

    @Test
    public void mpoImportReadsBothFramesFromTheIndex() throws Exception {
        File file = File.createTempFile("import", ".mpo");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(mpo(jpeg(40, 40, 0, Color.RED, Color.RED), jpeg(40, 40, 0, Color.BLUE, Color.BLUE)));
        }
        MpoParser parser = new MpoParser(file.getAbsolutePath(), true);
        assertTrue(parser.isParsed());
        assertEquals(2, parser.getImageCount());
        assertEquals("0100", parser.getMpfVersion());
        // the gallery's loader puts the two frames side by side
        Bitmap pair = BitmapUtil.loadScaledBitmap(file.getAbsolutePath());
        // Two square 40×40 frames placed side by side give a bitmap twice as wide as it is high.
        assertEquals(2 * pair.getHeight(), pair.getWidth());
        // The samples at a quarter and three quarters of the width fall in the middle of the left
        // and right frames.
        assertEquals(Color.RED, nearest(pair.getPixel(pair.getWidth() / 4, pair.getHeight() / 2)));
        assertEquals(Color.BLUE, nearest(pair.getPixel(pair.getWidth() * 3 / 4, pair.getHeight() / 2)));
    }

    @Test
    public void fileWithoutAnMpfIndexGivesNoFrames() throws Exception {
        File file = File.createTempFile("plain", ".mpo");
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] jpeg = jpeg(40, 20, 0, Color.RED, Color.RED);
            // an APP2 of another kind (an ICC profile) where the index should be
            ByteBuffer icc = ByteBuffer.allocate(4 + 4 + 8);
            icc.put(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE2}).putShort((short) 14)
                    .put(new byte[] {'I', 'C', 'C', '_', 'P', 'R', 'O', 'F', 0, 0});
            out.write(Arrays.copyOf(icc.array(), 16));
            out.write(jpeg, 2, jpeg.length - 2);
        }
        MpoParser parser = new MpoParser(file.getAbsolutePath(), true);
        // With no MPF identifier in its APP2 segment, the file yields nothing parsed, no images
        // and null for frame 0.
        assertFalse(parser.isParsed());
        assertEquals(0, parser.getImageCount());
        assertNull(parser.decodeImage(0));
    }
}
