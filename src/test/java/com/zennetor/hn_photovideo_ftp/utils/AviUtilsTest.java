/*
 * Builds AVI files with Media and checks both AviUtils readers: getJpegFormAvi copies the first
 * video frame to the JPEG path given and returns that path, while getJpegFormAvi2 decodes that
 * frame to a bitmap with the length as mm:ss. A missing file, or one named .mp4, gives null from
 * the first and a null bitmap from the second.
 */
package com.zennetor.hn_photovideo_ftp.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zennetor.hn_photovideo_ftp.Media;
import com.zennetor.hn_photovideo_ftp.data.AppData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AviUtilsTest {

    @Test
    public void theFirstFrameAndTheLengthComeOutOfAnAviWithALongHeader() throws Exception {
        String dir = AppData.Path_FTP_Photo_Video_Save;
        byte[] first = Media.jpegBytes(0xFF3366CC);
        byte[] avi = Media.avi(first, 25);
        // 2 KB of JUNK before the movi list puts the first frame past the first KB read.
        int movi = new String(avi, StandardCharsets.ISO_8859_1).indexOf("movi") - 8;
        ByteArrayOutputStream padded = new ByteArrayOutputStream();
        padded.write(avi, 0, movi);
        padded.write("JUNK".getBytes());
        // The chunk size, little-endian: 00 08 00 00 is 0x800, the 2048 zero bytes written next.
        padded.write(new byte[]{0, 8, 0, 0});
        padded.write(new byte[2048]);
        padded.write(avi, movi, avi.length - movi);
        File video = Media.file(dir, "1700000000123.avi", padded.toByteArray());

        String jpeg = dir + "/1700000000123.jpeg";
        assertEquals(jpeg, AviUtils.getJpegFormAvi(video.getPath(), jpeg));
        assertArrayEquals(first, Files.readAllBytes(new File(jpeg).toPath()));

        AviUtils.PhotoVideoData data = AviUtils.getJpegFormAvi2(video.getPath());
        assertNotNull(data.bitmap);
        assertEquals(64, data.bitmap.getWidth());
        assertEquals("00:03", data.time);
    }

    @Test
    public void aFileThatIsNoAviOrIsMissingGivesNothing() throws Exception {
        String dir = AppData.Path_FTP_Photo_Video_Save;
        // Its bytes are the same kind of AVI the first test reads, so this null comes from the
        // .mp4 name.
        File mp4 = Media.file(dir, "clip.mp4", Media.avi(Media.jpegBytes(0xFF00FF00), 25));
        assertNull(AviUtils.getJpegFormAvi(mp4.getPath(), dir + "/clip.jpeg"));
        assertNull(AviUtils.getJpegFormAvi2(mp4.getPath()).bitmap);
        assertNull(AviUtils.getJpegFormAvi(dir + "/missing.avi", dir + "/missing.jpeg"));
        assertNull(AviUtils.getJpegFormAvi2(dir + "/missing.avi").bitmap);
    }
}
