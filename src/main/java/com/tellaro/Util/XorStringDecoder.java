/*
 * Decodes a list of comma-separated decimal integers into text by XORing each with the next int
 * from a Random seeded with the stored seed.
 */
package com.tellaro.Util;

import java.util.Random;
import java.util.StringTokenizer;

public class XorStringDecoder {
    private final long seed;

    public XorStringDecoder(long seed) {
        this.seed = seed;
    }

    public String decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        StringTokenizer stok = new StringTokenizer(encoded, ",");
        StringBuilder sb = new StringBuilder();
        // A fresh Random on each call restarts the sequence, so equal input always decodes to
        // equal output; the char cast keeps the low 16 bits.
        Random rnd = new Random(seed);
        while (stok.hasMoreTokens()) {
            int coded = Integer.parseInt(stok.nextToken());
            int c = coded ^ rnd.nextInt();
            char ch = (char) c;
            sb.append(ch);
        }
        return sb.toString();
    }
}
