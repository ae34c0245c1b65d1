package com.android.inputmethod.keyboard.internal;

/**
 * Reads a code-point spec: hexadecimal code points joined by commas, e.g. "1f1fa,1f1f8".
 */
public final class CodesArrayParser {
    private static final String COMMA_REGEX = ",";
    private static final int BASE_HEX = 16;

    private CodesArrayParser() {
    }

    /**
     * The text of the code points; throws NumberFormatException for a token that is no
     * hexadecimal number.
     */
    public static String parseLabel(final String codesArraySpec) {
        final StringBuilder sb = new StringBuilder();
        for (final String codeInHex : codesArraySpec.split(COMMA_REGEX)) {
            sb.appendCodePoint(Integer.parseInt(codeInHex, BASE_HEX));
        }
        return sb.toString();
    }
}
