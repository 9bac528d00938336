/*
 * Little-endian byte conversions and hex text helpers. The read methods build ints, shorts, floats
 * and doubles from the low byte upward, masking each byte so that the sign extension of Java's
 * signed bytes does not spill into higher bits. toBytes is the inverse of readInt. The hex methods
 * turn byte arrays into two-digit lowercase text and parse hex text back into bytes.
 */
package com.dji.video.auth;

public class ByteUtils
{

    /**
     * Throws ArrayIndexOutOfBoundsException when start + len runs past the end of orign.
     */
    public static byte[] copyRange (byte[] orign, int start, int len)
    {
        byte[] buf = new byte[len];
        for (int i = 0; i < len; i++)
            buf[i] = orign[start + i];
        return buf;
    }
    
    /**
     * Shift binds tighter than '&', so each byte is shifted into place and then masked: {0x78,
     * 0x56, 0x34, 0x12} gives 0x12345678. Only the first four bytes are read.
     */
    public static int readInt (byte[] value)
    {
        return value[0] & 0xff | 0xff00 & value[1] << 8 |
            0xff0000 & value[2] << 16 | 0xff000000 & value[3] << 24;
    }
    
    public static int readIntAt (byte[] value, int offset)
    {
        return value[0 + offset] & 0xff | 0xff00 & value[1 + offset] << 8 |
            0xff0000 & value[2 + offset] << 16 | 0xff000000 & value[3 + offset] << 24;
    }
    
    /**
     * The cast keeps the sign, so {0xFF, 0xFF} gives -1.
     */
    public static short readShort (byte[] value)
    {
        return (short) (value[0] & 0xff | 0xff00 & value[1] << 8);
    }
    
    public static short readShortAt (byte[] value, int offset)
    {
        return (short) (value[0 + offset] & 0xff | 0xff00 & value[1 + offset] << 8);
    }
    
    /**
     * Maps (byte) -1 to 255.
     */
    public static int toUnsigned (byte value)
    {
        return (value & 0xff);
    }
    
    /**
     * Pads only single-digit results; a negative int gives eight digits, e.g. -1 gives "ffffffff".
     */
    public static String toHexByte (int value)
    {
        String hex = Integer.toHexString(value);
        return hex.length() == 1 ? "0" + hex : hex;
    }
    
    public static float readFloat (byte[] value)
    {
        return Float.intBitsToFloat(readInt(value));
    }
    
    public static double readDouble (byte[] value)
    {
        // Any length other than 8 returns -1.0 without decoding.
        if (value.length != 8)
            return -1;
        return Double.longBitsToDouble((value[0] & 0xffL |
            value[1] << 8 & 0xffff |
            value[2] << 16 & 0xffffff |
            value[3] << 24 & 0xffffffffL |
            (long) value[4] << 32 & 0xffffffffffL |
            (long) value[5] << 40 & 0xffffffffffffL |
            (long) value[6] << 48 & 0xffffffffffffffL |
            (long) value[7] << 56 & 0xffffffffffffffffL));
    }
    
    /**
     * Lowercase with no separators: {0x0A, (byte) 0xFF} gives "0aff", and an empty array gives "".
     */
    public static String toHex (byte[] value)
    {
        int i = 0;
        String strHex = "";
        while (i < value.length)
        {
            String h = Integer.toHexString(value[i] & 0xff);
            if (h.length() == 1)
                h = "0" + h;
            strHex += h;
            i++;
        }
        return strHex;
    }
    
    /**
     * Same digits as toHex, but each is preceded by a space, so the result starts with one: " 0a
     * ff".
     */
    public static String toSpacedHex (byte[] value)
    {
        int i = 0;
        String strHex = "";
        while (i < value.length)
        {
            String h = Integer.toHexString(value[i] & 0xff);
            if (h.length() == 1)
                h = "0" + h;
            strHex += " " + h;
            i++;
        }
        return strHex;
    }
    
    public static byte[] hexToBytes (String input)
    {
        if (input == null || input.equals(""))
            return null;
        else
        {
            // Uppercasing is needed because hexValue looks digits up in an uppercase table.
            input = input.toUpperCase();
            // An odd trailing digit is dropped, so "0aF" yields {0x0A}.
            int length = input.length() / 2;
            char[] hexChars = input.toCharArray();
            byte[] result = new byte[length];
            for (int i = 0; i < length; i++)
            {
                int pos = i * 2;
                result[i] = (byte) (hexValue(hexChars[pos]) << 4 | hexValue(hexChars[pos + 1]));
            }
            return result;
        }
    }
    
    /**
     * Inverse of readInt: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
     */
    public static byte[] toBytes (int value)
    {
        byte a = (byte) (0xff & value);
        byte b = (byte) ((0xff00 & value) >> 8);
        byte c = (byte) ((0xff0000 & value) >> 16);
        byte d = (byte) ((0xff000000 & value) >> 24);
        return new byte[] { a, b, c, d };
    }
    
    private static byte hexValue (char hexDigit)
    {
        final String digits = "0123456789ABCDEF";
        return (byte) digits.indexOf(hexDigit);
    }
}
