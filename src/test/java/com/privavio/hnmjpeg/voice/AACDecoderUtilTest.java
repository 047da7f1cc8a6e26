/*
 * Passes two ADTS frames, placed at offsets inside a larger buffer, through AACDecoderUtil and
 * checks that their payloads reach the audio track in order. Robolectric's MediaCodec is given an
 * AAC decoder that skips the 7-byte header and copies the rest, and an audio data listener
 * collects every write.
 */
package com.privavio.hnmjpeg.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
public class AACDecoderUtilTest {

    /** An ADTS frame: the 7-byte header, then the payload. */
    private static byte[] adts(byte... payload) {
        // The 13-bit frame length includes the header. A 4-byte payload gives 11, stored as
        // len>>11 in the low bits of byte 3, len>>3 in byte 4 and the low three bits at the top of
        // byte 5.
        int len = 7 + payload.length;
        byte[] f = new byte[len];
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0xF1;
        f[2] = (byte) 0x60; // LC, 16 kHz
        f[3] = (byte) (0x40 | (len >> 11));
        f[4] = (byte) (len >> 3);
        f[5] = (byte) ((len << 5) | 0x1F);
        f[6] = (byte) 0xFC;
        System.arraycopy(payload, 0, f, 7, payload.length);
        return f;
    }

    @Test
    public void decodedFramesArePlayedAndStopTwiceIsHarmless() {
        // The device's decoder, played by Robolectric's MediaCodec: each frame's payload comes out.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(64, 64,
                (in, out) -> {
                    // Moves past the ADTS header so only the payload is written out.
                    in.position(in.position() + 7);
                    out.put(in);
                }));
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));

        AACDecoderUtil decoder = new AACDecoderUtil();
        decoder.start();
        byte[] stream = new byte[40];
        byte[] first = adts((byte) 1, (byte) 2, (byte) 3, (byte) 4);
        byte[] second = adts((byte) 5, (byte) 6);
        System.arraycopy(first, 0, stream, 3, first.length);
        System.arraycopy(second, 0, stream, 20, second.length);
        // Offsets 3 and 20 check that decode starts at the given offset and reads only the given
        // length.
        decoder.decode(stream, 3, first.length);
        decoder.decode(stream, 20, second.length);
        decoder.stop();
        // A second stop must not throw.
        decoder.stop();

        byte[] out = played.toByteArray();
        // Six bytes: four from the first payload and two from the second.
        assertEquals(6, out.length);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6}, out);
    }
}
