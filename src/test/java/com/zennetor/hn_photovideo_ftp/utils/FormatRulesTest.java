/*
 * Fixes two conversions: seconds to zero-padded hh:mm:ss, with hours running past 24 (100000 s is
 * 27:46:40), and four bytes to an unsigned long in either byte order, true meaning little-endian,
 * plus lowercase hex.
 */
package com.zennetor.hn_photovideo_ftp.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatRulesTest {

    @Test
    public void secondsFormatAsHoursMinutesSeconds() {
        assertEquals("00:00:59", DateUtil.convertSecToTimeString(59));
        assertEquals("01:02:05", DateUtil.convertSecToTimeString(3725));
        assertEquals("27:46:40", DateUtil.convertSecToTimeString(100000));
    }

    @Test
    public void bytesReadInEitherOrderAsUnsignedNumbers() {
        byte[] buf = {0x01, 0x02, 0x03, (byte) 0xF4};
        assertEquals(0xF4030201L, BufChangeHex.getLong(buf, true));
        assertEquals(0x010203F4L, BufChangeHex.getLong(buf, false));
        assertEquals("010203f4", BufChangeHex.encodeHexStr(buf));
    }
}
