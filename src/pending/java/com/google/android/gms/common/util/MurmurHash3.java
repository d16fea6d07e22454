/*
 * Computes a 32-bit MurmurHash3 of a byte range with a seed. The loop mixes each 4-byte
 * little-endian block into h1, the switch folds in 1 to 3 tail bytes, and the final
 * xor-shift-multiply steps spread the bits across the result.
 */
package com.google.android.gms.common.util;

public class MurmurHash3 {
    public static int murmurHash3x32(byte[] bytes, int offset, int length, int seed) {
        int c1 = -862048943;
        int c2 = 461845907;
        // end is offset plus length rounded down to a multiple of 4; for example, offset 2 and
        // length 11 give end 10, leaving 3 tail bytes.
        int end = offset + (length & -4);
        int h1 = seed;
        int index = offset;
        while (index < end) {
            // The top byte is left unmasked because shifting it left by 24 discards its
            // sign-extension bits.
            int k1 = ((bytes[index] & 255) | ((bytes[index + 1] & 255) << 8) | ((bytes[index + 2] & 255) << 16) | (bytes[index + 3] << 24)) * c1;
            k1 = ((k1 << 15) | (k1 >>> 17)) * c2;
            int h12 = h1 ^ k1;
            h1 = (((h12 >>> 19) | (h12 << 13)) * 5) - 430675100;
            index += 4;
        }
        int k1 = 0;
        switch (length & 3) {
            // The cases fall through, so a 3-byte tail also gathers bytes 1 and 0.
            case 3:
                k1 = (bytes[end + 2] & 255) << 16;
            case 2:
                k1 |= (bytes[end + 1] & 255) << 8;
            case 1:
                int k2 = ((bytes[end] & 255) | k1) * c1;
                h1 ^= ((k2 >>> 17) | (k2 << 15)) * c2;
                break;
            default:
                break;
        }
        // Mixing in length rather than end lets the same bytes hash alike at any offset.
        int h13 = h1 ^ length;
        h13 = (h13 ^ (h13 >>> 16)) * -2048144789;
        h13 = (h13 ^ (h13 >>> 13)) * -1028477387;
        return h13 ^ (h13 >>> 16);
    }
}
