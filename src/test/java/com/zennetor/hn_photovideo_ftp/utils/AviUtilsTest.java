package com.zennetor.hn_photovideo_ftp.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zennetor.hn_photovideo_ftp.Media;
import com.zennetor.hn_photovideo_ftp.data.AppData;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AviUtilsTest {

    @Test
    public void theFirstFrameAndTheLengthComeOutOfAnAvi() throws Exception {
        String dir = AppData.Path_FTP_Photo_Video_Save;
        byte[] first = Media.jpegBytes(0xFF3366CC);
        File video = Media.file(dir, "1700000000123.avi", Media.avi(first, 25));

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
        File mp4 = Media.file(dir, "clip.mp4", Media.avi(Media.jpegBytes(0xFF00FF00), 25));
        assertNull(AviUtils.getJpegFormAvi(mp4.getPath(), dir + "/clip.jpeg"));
        assertNull(AviUtils.getJpegFormAvi2(mp4.getPath()).bitmap);
        assertNull(AviUtils.getJpegFormAvi(dir + "/missing.avi", dir + "/missing.jpeg"));
        assertNull(AviUtils.getJpegFormAvi2(dir + "/missing.avi").bitmap);
    }
}
