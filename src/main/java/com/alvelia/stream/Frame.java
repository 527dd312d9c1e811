/*
 * Holds one decoded message together with the static byte helpers used to build and parse it:
 * little-endian long conversion, array concatenation, zero-byte search and UTF-8 deflate
 * compression. FrameServer fills the public fields from a 36-byte header plus body, and it reads
 * them back when encoding.
 */
package com.alvelia.stream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**************** 
14 0-13 magic bytes 
22 0-7  sessionid long64 
26 0-3  command code int32 
28 0-1  status short
36 0-7  bodylen long64
body 
******************/


public class Frame {
    public long sessionId;
    public int commandCode;
    public short status;
    /**
     * Number of body bytes; sendFrame copies exactly this many from body, so it must not exceed
     * body.length.
     */
    public long bodyLength;
    public byte[] body;
    /**
     * Set on parsed frames to the arrival kind and client id; sendFrame hands it to dispatch.
     */
    public Route route;

    /**
     * Returns the index of the first zero byte in a, or -1 when there is none.
     */
    public static int indexOfZero(byte[] a, byte b) {
        int n = a.length;
        for (int i = 0; i < n; ++i)
            if (a[i] == 0)
                return i;
        return -1;
    }

    /**
     * Same search, starting at index f; an f at or past a.length returns -1.
     */
    public static int indexOfZeroFrom(byte[] a, byte b, int f) {
        int n = a.length;
        for (int i = f; i < n; ++i)
            if (a[i] == 0)
                return i;
        return -1;
    }

    /**
     * When either array is null, the other is returned. Otherwise the result is all of a followed
     * by the first m bytes of b: 36 header bytes with m=10 give 46, and an m above b.length
     * throws.
     */
    public static byte[] concat(byte[] a, byte[] b, int m) {
        if (a == null || b == null)
            if (a == null) {
                return b;
            } else if (b == null) {
                return a;
            } else {
                return null;
            }
        byte[] c = new byte[a.length + m];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, m);
        return c;
    }

    /**
     * Little-endian, lowest byte first, so 0x0102 gives 02 01 00 00 00 00 00 00.
     */
    public static byte[] longToBytes(long v) {
        byte[] b = new byte[8];
        b[7] = (byte) (v >>> 56);
        b[6] = (byte) (v >>> 48);
        b[5] = (byte) (v >>> 40);
        b[4] = (byte) (v >>> 32);
        b[3] = (byte) (v >>> 24);
        b[2] = (byte) (v >>> 16);
        b[1] = (byte) (v >>> 8);
        b[0] = (byte) v;
        return b;
    }

    /**
     * Inverse of longToBytes: b[o] ends up lowest and b[o+7] highest, so o+8 must not pass
     * b.length.
     */
    public static long bytesToLong(byte[] b, int o, int l) {
        long v = 0;
        // Always reads eight bytes.
        int n = 8;
        for (int i = n - 1; i >= 0; i--) {
            v <<= 8;
            v |= (b[i + o] & 0xff);
        }
        return v;
    }

    public static String nullToEmpty(String a) {
        return a == null ? "" : a;
    }

    /**
     * 压缩字符串，deflate method
     */
    public static byte[] compress(String a) {
        // Null or empty input gives null, not an empty array.
        if (a == null || a.length() <= 0)
            return null;
        ByteArrayOutputStream o = null;
        DeflaterOutputStream z = null;
        try {
            o = new ByteArrayOutputStream();
            z = new DeflaterOutputStream(o);
            z.write(a.getBytes("UTF-8"));
            // Closing finishes the deflater so its trailer is in o before toByteArray runs;
            // nulling z keeps finally from closing it twice.
            z.close();
            z = null;
            return o.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (z != null)
                    z.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Inflates l bytes of a from offset o and decodes them as UTF-8, the inverse of compress. A
     * null or empty a, or an IOException, gives null.
     */
    public static String decompress(byte[] a, int o, int l) {
        if (a == null || a.length <= 0)
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(a, o, l);
        InflaterInputStream z = new InflaterInputStream(in);
        byte[] b = new byte[256];
        int n = 0;

        try {
            while ((n = z.read(b)) > 0) {
                out.write(b, 0, n);
            }
            z.close();
            z = null;
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (z != null)
                    z.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
