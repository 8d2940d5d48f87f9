/*
 * Joins a target starting with "." or "/" onto a base URL; any other target is returned unchanged.
 */
package org.telsafen.telsafen.util;

public class UrlUtil {
    public static String resolveUrl(String baseUrl, String targetUrl) {
        String result = targetUrl;
        if(targetUrl.startsWith(".") || targetUrl.startsWith("/")) {
            StringBuilder builder = new StringBuilder();
            if(!baseUrl.endsWith("/")) {
                builder.append(baseUrl).append("/");
            } else {
                builder.append(baseUrl);
            }
            // Keeps only what follows the target's first slash, so base "a" with "./b" or "/b"
            // gives "a/b".
            builder.append(targetUrl.substring(targetUrl.indexOf("/") + 1));

            result = builder.toString();
        }
        return result;
    }
}
