// Stand-in for EBookDroid's helper org.emdev.utils.LengthUtils (not served by any registry):
// the emptiness test MPSPDFPager calls on the page text.
package org.emdev.utils;

public final class LengthUtils {

    private LengthUtils() {
    }

    public static boolean isEmpty(final String s) {
        return s == null || s.length() == 0;
    }
}
