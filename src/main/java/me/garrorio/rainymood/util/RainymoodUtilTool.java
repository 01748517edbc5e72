/*
 * Hex-encodes text so that each UTF-8 byte becomes two lowercase digits; é gives c3a9.
 */
package me.garrorio.rainymood.util;

import java.nio.charset.StandardCharsets;

public final class RainymoodUtilTool {

    // lowercase hex of the UTF-8 bytes
    public static String convertToHex(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            // The mask turns a signed byte into 0..255, so a negative byte prints as two digits
            // rather than eight.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
