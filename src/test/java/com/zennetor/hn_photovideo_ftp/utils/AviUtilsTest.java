package com.zennetor.hn_photovideo_ftp.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zennetor.hn_photovideo_ftp.Media;
import com.zennetor.hn_photovideo_ftp.data.AppData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AviUtilsTest {

    /** An AVI of JPEG frames at 10 frames a second: the main header, then "00dc" chunks. */
    private static byte[] avi(byte[] first, int frames) throws Exception {
        ByteArrayOutputStream movi = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            byte[] frame = i == 0 ? first : Media.jpegBytes(0xFF000000 | i * 9000);
            movi.write(chunk("00dc", frame));
        }
        ByteBuffer avih = ByteBuffer.allocate(56).order(ByteOrder.LITTLE_ENDIAN);
        avih.putInt(0, 100000).putInt(16, frames).putInt(24, 1).putInt(32, 64).putInt(36, 48);
        byte[] hdrl = list("hdrl", chunk("avih", avih.array()));
        byte[] moviList = list("movi", movi.toByteArray());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write("AVI ".getBytes());
        body.write(hdrl);
        body.write(moviList);
        return chunk("RIFF", body.toByteArray());
    }

    private static byte[] list(String type, byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(type.getBytes());
        out.write(data);
        return chunk("LIST", out.toByteArray());
    }

    private static byte[] chunk(String id, byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(id.getBytes());
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(data.length).array());
        out.write(data);
        if (data.length % 2 == 1) {
            out.write(0);
        }
        return out.toByteArray();
    }

    @Test
    public void theFirstFrameAndTheLengthComeOutOfAnAvi() throws Exception {
        String dir = AppData.Path_FTP_Photo_Video_Save;
        byte[] first = Media.jpegBytes(0xFF3366CC);
        File video = Media.file(dir, "1700000000123.avi", avi(first, 25));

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
        File mp4 = Media.file(dir, "clip.mp4", avi(Media.jpegBytes(0xFF00FF00), 25));
        assertNull(AviUtils.getJpegFormAvi(mp4.getPath(), dir + "/clip.jpeg"));
        assertNull(AviUtils.getJpegFormAvi2(mp4.getPath()).bitmap);
        assertNull(AviUtils.getJpegFormAvi(dir + "/missing.avi", dir + "/missing.jpeg"));
        assertNull(AviUtils.getJpegFormAvi2(dir + "/missing.avi").bitmap);
    }
}
