package org.telsafen.telsafen.util;

import java.text.Normalizer;

/**
 * Text helpers for HTML content and user input.
 */
public class HtmlTextUtils {

    /**
     * Removes the tags and keeps everything else as it is, entities included.
     */
    public static String toPlainText(String html) {
        // Each tag ends at its first '>', so "a<b>c</b>" gives "ac". Throws on null.
        return html.replaceAll("<[^>]*>", "");
    }

    /**
     * Composes Vietnamese letters and their marks into single characters (NFC), the form of the
     * Bible text.
     */
    public static String normalizeText(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFC);
    }

    /**
     * Makes text usable in an email address: drops the diacritics (đ becomes d) and every
     * character other than letters, digits, '.', '_' and '-'.
     */
    public static String sanitize(String text) {
        // NFD splits letters from their marks, so "Nguyễn" becomes "Nguyen". đ has no
        // decomposition, which is why it is replaced by hand.
        return Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "")
                .replace('đ', 'd').replace('Đ', 'D')
                .replaceAll("[^A-Za-z0-9._-]", "");
    }
}
