/*
 * Formats Bible references for display, forwards verse fetches, searches and name transliteration
 * lookups to BibleApi, and trims search-result HTML so it starts near the matched query. The three
 * network methods share one pattern: a successful response passes its data on, a server-side
 * failure passes the server's message, and a failed or null response passes the cannot-connect
 * string resource.
 */
package org.telsafen.telsafen.repository;

import android.text.TextUtils;

import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.constant.Liturgy;
import org.telsafen.telsafen.constant.Result;
import org.telsafen.telsafen.model.dto.BibleInfo;
import org.telsafen.telsafen.model.dto.BibleSearchInfo;
import org.telsafen.telsafen.model.dto.bible.book.BibleBook;
import org.telsafen.telsafen.api.BibleApi;
import org.telsafen.telsafen.callback.ContentCallback;
import org.telsafen.telsafen.callback.JsonListener;
import org.telsafen.telsafen.util.HtmlTextUtils;

public class BibleRepository {

    public String formatReference(BibleInfo bibleInfo) {
        // Every reference starts with the version's edition code and a colon separator.
        String s = Liturgy.editionCodes.get(bibleInfo.getBibleVersion()) + " : ";
        // A book introduction (book title) rather than a verse reference
        if (bibleInfo.isIntro() || TextUtils.equals(BibleBook.INTRO_VAL, bibleInfo.getFromChap())) {
            if (!bibleInfo.isIntro()) {
                s += "Dẫn nhập ";
            }
            s += bibleInfo.getBookTitle();
        }
        else {
            // Verse references read abbreviation, then chapter,verse, then an optional end: from
            // 3,16 to 3,18 gives <abbr> 3,16-18, to 3,16 adds nothing, and to 4,2 gives <abbr>
            // 3,16-4,2.
            s +=  bibleInfo.getBookAbbr();
            if (bibleInfo.getFromChap() != null && bibleInfo.getFromVerse() != null) {
                s += " " + bibleInfo.getFromChap() + "," + bibleInfo.getFromVerse();
            }
            if (bibleInfo.getToChap() != null && bibleInfo.getToVerse() != null) {
                if (TextUtils.equals(bibleInfo.getFromChap(), bibleInfo.getToChap())) {
                    // There is only one chapter specified
                    if (!TextUtils.equals(bibleInfo.getFromVerse(), bibleInfo.getToVerse())) {
                        s += "-" + bibleInfo.getToVerse();
                    }
                }
                else {
                    s += "-" + bibleInfo.getToChap() + "," + bibleInfo.getToVerse();
                }
            }
        }
        return s;
    }

    public void fetchVerses(BibleInfo bibleInfo, ContentCallback callback) {
        new BibleApi().fetchBible(bibleInfo,
                (result, code, response) -> {
                    if (Result.SUCCESS.equals(result) && response != null) {
                        if (response.isSuccess()) {
                            callback.onRecordReady(response.getData());
                        }
                        else {
                            callback.onError(response.getMessage());
                        }
                    }
                    else {
                        callback.onError(Telsafen.getInstance().getApplicationContext().getString(R.string.msg_cannot_connect_server));
                    }
                }
        );

    }

    public void fetchNameTransliteration(String key, JsonListener callback) {
        new BibleApi().fetchNameTransliteration(key,
                (result, code, response) -> {
                    if (Result.SUCCESS.equals(result) && response != null) {
                        if (response.isSuccess()) {
                            callback.onSuccess(response.getData());
                        }
                        else {
                            callback.onFailure(response.getMessage());
                        }
                    }
                    else {
                        callback.onFailure(Telsafen.getInstance().getApplicationContext().getString(R.string.msg_cannot_connect_server));
                    }
                }
        );
    }

    public String highlightSnippet(String query, String htmlText) {
        if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(htmlText)) {
            // Removes whitespace before commas, full stops and closing quotes, and after opening
            // quotes.
            htmlText = htmlText.replaceAll("\\s+([\\Q,.’”\\E])", "$1")
                .replaceAll("([\\Q“‘\\E])\\s+", "$1");
            String plaintext = HtmlTextUtils.toPlainText(htmlText);
            // The query position is found in the plain-text form and then used as an index into
            // htmlText.
            int keywordPos = plaintext.indexOf(query);
            if (keywordPos >= 0) {
                String snippet = htmlText.substring(keywordPos);
                // When the text from the keyword onward has no space, the keyword sits in the last
                // word. The cut then starts after the last space at or before 16 characters ahead
                // of the keyword and gets a leading ellipsis. With keywordPos 40 the search starts
                // at index 24; if there is no such space, lastIndexOf gives -1 and the whole text
                // is kept.
                if (!snippet.contains(" ")) {
                    htmlText = "..." + htmlText.substring(htmlText.lastIndexOf(" ", keywordPos - 16) + 1);
                }
                else {
                    htmlText = snippet;
                }
            }
        }
        // An empty query or text is returned as given; a query that is not found returns the text
        // with only the spacing cleaned.
        return htmlText;
    }

    public void searchVerses(BibleSearchInfo searchInfo, ContentCallback callback) {
        new BibleApi().searchBible(searchInfo,
            (result, code, response) -> {
                if (Result.SUCCESS.equals(result) && response != null) {
                    if (response.isSuccess()) {
                        callback.onRecordReady(response.getData());
                    }
                    else {
                        callback.onError(response.getMessage());
                    }
                }
                else {
                    callback.onError(Telsafen.getInstance().getApplicationContext().getString(R.string.msg_cannot_connect_server));
                }

            }
        );
    }

}
