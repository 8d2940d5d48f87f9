/*
 * Robolectric UI tests of the Bible screen behind the second menu entry, run with the PageScripts
 * shadow, which records every script sent to the page as a string. The helpers open the screen,
 * reach its popover fragments by tag, read the citation and find the newest recorded call of a
 * page function. The tests cover reading a chapter from the selector, looking up a reference and a
 * name through the page's JavaScript bridge, searching with paged results, and reopening chapters
 * from history.
 */
package org.telsafen.telsafen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.adapter.MapEntryAdapter;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.model.dao.BibleHistory;
import org.telsafen.telsafen.model.dto.BibleInfo;
import org.telsafen.telsafen.repository.BibleBookRepository;
import org.telsafen.telsafen.repository2.BibleHistoryRepository;

import java.lang.reflect.Method;

/** The Bible screen read, searched and revisited against the replacement backend. */
@Config(shadows = AppTestCase.PageScripts.class)
public class BibleFragmentTest extends AppTestCase {

    /**
     * Set by openBible and used by the helpers, so each test calls openBible before them.
     */
    private MainActivity main;
    private BibleFragment bible;

    private void openBible() {
        // Clears the recorded page scripts so lastScript sees only calls made from this opening
        // on.
        PageScripts.calls.clear();
        main = openMenu(R.id.menuItem2);
        bible = (BibleFragment) main.getSupportFragmentManager().findFragmentByTag("bible");
    }

    /**
     * Popovers are child fragments of the Bible fragment, looked up by tag; a missing tag throws a
     * NullPointerException.
     */
    private View popover(String tag) {
        return bible.getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    private String citation() {
        return ((TextView) main.findViewById(R.id.citationTextView)).getText().toString();
    }

    /**
     * Scans from the newest call back and matches the function name followed by "(", so a longer
     * name sharing the prefix is not taken.
     */
    private static String lastScript(String function) {
        for (int i = PageScripts.calls.size() - 1; i >= 0; i--) {
            if (PageScripts.calls.get(i).startsWith(function + "(")) return PageScripts.calls.get(i);
        }
        // An empty string instead of null lets callers run contains on the result: it simply fails
        // when no call was made.
        return "";
    }

    /** Signs a new user in, opens the Bible and searches it for this text; returns the search popover. */
    private View search(String username, String text) {
        register(username, "secret1");
        signIn(username, "secret1");
        openBible();
        // Opens the search popover from the toolbar; the search itself finishes asynchronously, so
        // callers wait on the result list.
        View search = openPopover(main, R.id.toolbarSearch, "biblesearch");
        ((EditText) search.findViewById(R.id.searchText)).setText(text);
        search.findViewById(R.id.searchButton).performClick();
        return search;
    }

    /** Calls the page bridge "bible" as the page's JavaScript does. */
    private void callBridge(String method, String argument) throws Exception {
        // The Robolectric WebView shadow hands back the object registered under "bible", the name
        // the page's JavaScript uses.
        Object bridge = shadowOf((WebView) main.findViewById(R.id.contentWebview)).getJavascriptInterface("bible");
        Method m = bridge.getClass().getMethod(method, String.class);
        // Needed when the bridge class is not public, as the test then can't invoke its methods
        // without it.
        m.setAccessible(true);
        m.invoke(bridge, argument);
    }

    /** A chapter chosen in the selector fills the page; a reference and a name tapped in the page are looked up. */
    @Test
    public void readsChapterWithReferenceAndName() throws Exception {
        register("doc14", "secret1");
        signIn("doc14", "secret1");
        openBible();

        // Without any history the selector opens by itself.
        View selector = popover("biblesel");
        Spinner book = selector.findViewById(R.id.bibleBookSelector);
        @SuppressWarnings("unchecked")
        MapEntryAdapter<Integer, String> books = (MapEntryAdapter<Integer, String>) book.getAdapter();
        // Book key 50 is the one the citation names Ga.
        book.setSelection(books.indexOfKey(50));
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) selector.findViewById(R.id.toVerseSelector)).setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        selector.findViewById(R.id.viewButton).performClick();

        // Citation text and page fill arrive asynchronously after view, so the citation is awaited
        // first.
        assertTrue(waitFor(() -> "KT 2011 : Ga 1,1-5".equals(citation())));
        String page = lastScript("fillContent");
        // The page content carries the chapter's text and its cross-references, the first pointing
        // to St 1,1.
        assertTrue(page, page.contains("Ngôi Lời là Thiên Chúa") && page.contains("\"refs\":[{\"text\":\"St 1,1\""));
        // Viewing from the selector stores a history entry, unlike opening a search result.
        assertEquals("KT 2011 : Ga 1,1-5", new BibleHistoryRepository().getLatest().getText());

        // Same JSON shape the page sends: book 1, version 1, verses 1,1 to 1,3; the answer returns
        // through fillRefContent.
        callBridge("getRefContent", "{\"book\":1,\"version\":1,\"location\":{\"from_chapter\":\"1\",\"from_verse\":\"1\",\"to_chapter\":\"1\",\"to_verse\":\"3\"}}");
        assertTrue(waitFor(() -> lastScript("fillRefContent").contains("Thuở ban đầu, Thiên Chúa làm nên trời và đất.")));
        callBridge("getNameTransliteration", "Gio-an");
        assertTrue(waitFor(() -> lastScript("showNameTransliterations").contains("\"name\":\"Iōannēs\",\"transliteration\":\"Gio-an / Yoan / Gioan\"")));
        // Looking up a reference and a name leaves the shown chapter and its citation unchanged.
        assertEquals("KT 2011 : Ga 1,1-5", citation());
    }

    /** A search lists the verses from the match on, and a tapped result opens its verse without a history entry. */
    @Test
    public void searchesAndOpensVerse() {
        View search = search("doc15", "ánh sáng");
        ListView results = search.findViewById(R.id.searchResultList);
        // Five matching verses: three in the Old Testament and two in the New, as the counters
        // show.
        assertTrue(waitFor(() -> results.getAdapter().getCount() == 5));
        assertEquals("3", ((TextView) search.findViewById(R.id.oldTestamentCntText)).getText().toString());
        assertEquals("2", ((TextView) search.findViewById(R.id.newTestamentCntText)).getText().toString());
        View first = results.getAdapter().getView(0, null, results);
        assertEquals("KT 2011 : St 1,3", ((TextView) first.findViewById(R.id.citationTextView)).getText().toString());
        // Each result's text starts at the match, not at the verse's beginning.
        assertEquals("ánh sáng!” Và ánh sáng liền có.", ((TextView) first.findViewById(R.id.contentTextView)).getText().toString());
        View last = results.getAdapter().getView(4, null, results);
        assertEquals("ánh sáng. Ông Gio-an đến làm chứng.", ((TextView) last.findViewById(R.id.contentTextView)).getText().toString());

        shadowOf(results).performItemClick(0);
        assertTrue(waitFor(() -> "KT 2011 : St 1,3".equals(citation())));
        assertTrue(lastScript("fillContent").contains("Hãy có ánh sáng!"));
        // Opening a search result must not add to the history.
        assertFalse(new BibleHistoryRepository().hasAny());
    }

    /** The page the user picks for a search of twelve verses is the one the selector shows once its results arrive. */
    @Test
    public void pagesThroughSearchResults() {
        View search = search("page15", "th");
        ListView results = search.findViewById(R.id.searchResultList);
        Spinner pages = search.findViewById(R.id.pageSelector);
        // Twelve matches at ten per page give two pages, the first listing ten.
        assertTrue(waitFor(() -> results.getAdapter().getCount() == 10 && pages.getCount() == 2));

        // A touch-down before the selection makes the pick start as a user's would.
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        pages.setSelection(1);
        // The second page holds the remaining 12 - 10 = 2 verses, and the selector must stay on it
        // once they arrive.
        assertTrue(waitFor(() -> results.getAdapter().getCount() == 2));
        assertEquals(1, pages.getSelectedItemPosition());

        // A new search starts again on the first page.
        search.findViewById(R.id.searchButton).performClick();
        // Searching again goes back to page 0 with ten results.
        assertTrue(waitFor(() -> results.getAdapter().getCount() == 10 && pages.getSelectedItemPosition() == 0));
    }

    /** The chapters read in an earlier session are listed, the latest is shown again, a past one reopens. */
    @Test
    public void opensPastChapterFromHistory() throws Exception {
        register("doc16", "secret1");
        signIn("doc16", "secret1");
        BibleBookRepository books = new BibleBookRepository(RuntimeEnvironment.getApplication());
        BibleHistoryRepository history = new BibleHistoryRepository();
        history.save(new BibleHistory("KT 2011 : St 1,1-5", new BibleInfo(1, books.getBook(1), "1", "1", "1", "5")));
        // The short pause gives the two entries distinct save times, so the Ga entry is surely the
        // latest.
        Thread.sleep(5);
        history.save(new BibleHistory("KT 2011 : Ga 1,1-5", new BibleInfo(1, books.getBook(50), "1", "1", "1", "5")));
        openBible();
        // With history present the latest chapter opens by itself, without the selector.
        assertTrue(waitFor(() -> "KT 2011 : Ga 1,1-5".equals(citation())));

        ListView list = openPopover(main, R.id.toolbarBibleHistory, "biblehistory").findViewById(R.id.historyList);
        assertEquals(2, list.getCount());
        // The list runs newest first, so position 1 is the older St entry.
        assertEquals("KT 2011 : St 1,1-5", list.getItemAtPosition(1));
        shadowOf(list).performItemClick(1);
        assertTrue(waitFor(() -> "KT 2011 : St 1,1-5".equals(citation())));
        assertTrue(lastScript("fillContent").contains("Thuở ban đầu"));
        // Reopening a past chapter makes it the latest entry again.
        assertEquals("KT 2011 : St 1,1-5", history.getLatest().getText());
    }
}
