/*
 * Popover screen that searches Bible verses and hands a tapped result to a listener. initViews
 * builds or reuses the adapters for versions, search types, pages and the two testament book
 * lists, then wires the buttons and lists. search checks the query and the chosen books, shows a
 * loading dialog and passes a BibleSearchInfo to BibleRepository, with this fragment as the
 * callback. onRecordReady fills the counters, the page selector and the result list, and builds
 * searchPattern, which openCitation later passes on with the tapped citation. The adapters,
 * counters, lastSearchText and searchPattern are fields, so they outlive a recreated view while
 * the fragment instance lives, and paging reuses the last query.
 */
package org.telsafen.telsafen.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.adapter.BibleSearchResultAdapter;
import org.telsafen.telsafen.adapter.MapEntryAdapter;
import org.telsafen.telsafen.adapter.SparseSpinnerAdapter;
import org.telsafen.telsafen.callback.ContentCallback;
import org.telsafen.telsafen.constant.Liturgy;
import org.telsafen.telsafen.repository.BibleBookRepository;
import org.telsafen.telsafen.repository.BibleRepository;
import org.telsafen.telsafen.util.DisplayUtil;
import org.telsafen.telsafen.util.HtmlTextUtils;
import org.telsafen.telsafen.util.PrefsUtil;
import org.telsafen.telsafen.gui.widget.UvnTextView;
import org.telsafen.telsafen.gui.widget.ToastHelper;
import org.telsafen.telsafen.gui.widget.LoadingDialog;
import org.telsafen.telsafen.model.dto.BibleInfo;
import org.telsafen.telsafen.model.dto.BibleSearchInfo;
import org.telsafen.telsafen.model.dto.BibleSearchResult;
import org.telsafen.telsafen.model.dto.bible.book.BibleBook;

/**
 * Implements ContentCallback so search responses arrive in onRecordReady and failures in onError;
 * both of them dismiss the loading dialog that search shows.
 */
public class BibleSearchFragment extends PopoverFragment implements ContentCallback {

    private Spinner bibleVersionSelector, searchTypeSelector, pageSelector;
    private EditText searchText;
    private ListView newTestamentList, oldTestamentList;
    private SwitchCompat newTestamentSwitch, oldTestamentSwitch;
    private UvnTextView newTestamentCntText, oldTestamentCntText;
    /**
     * Counter texts from the last accepted response, kept so initViews can put them back into a
     * recreated view; while null or empty, the layout's own text stays.
     */
    private String oldTestamentCount, newTestamentCount;
    /**
     * Query text of the last response that carried a result list; a page pick searches with it
     * rather than with whatever is typed now.
     */
    private String lastSearchText;
    /**
     * Highlight expression built in onRecordReady from the last query and handed to the listener
     * with a tapped citation; it stays null until a response with a result list arrives.
     */
    private String searchPattern;

    private MapEntryAdapter<Integer, String> versionAdapter, searchTypeAdapter;
    private ArrayAdapter<String> oldTestamentAdapter = null;
    private ArrayAdapter<String> newTestamentAdapter = null;
    private BibleSearchResultAdapter resultAdapter;
    private SparseSpinnerAdapter<Integer> pageAdapter;

    /**
     * True only between a touch on the page selector and the next selection it reports, so
     * selections made in code (attaching the adapter, resetting to the first page) do not start a
     * search.
     */
    private boolean pageSelectionPending   = false;

    private BibleBookRepository bookRepository;
    /**
     * Maps a book title to its id for the search request; a title met twice keeps the id of the
     * later book.
     */
    private HashMap<String, Integer> bookIdMap;

    /** Receives the citation a user taps in the search results */
    public interface CitationListener {
        void onCitationSelected(BibleInfo bibleInfo, String highlightPattern);
    }

    private CitationListener citationListener;

    public void setCitationListener(CitationListener citationListener) {
        this.citationListener = citationListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bible_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
    }

    // Initialization

    private void initViews() {
        View root = getView();
        if (root == null) {
            return;
        }

        ConstraintLayout searchOptionContainer = root.findViewById(R.id.searchOptionContainer);
        oldTestamentList = root.findViewById(R.id.oldTestamentList);
        newTestamentList = root.findViewById(R.id.newTestamentList);
        oldTestamentSwitch = root.findViewById(R.id.oldTestamentSwitch);
        newTestamentSwitch = root.findViewById(R.id.newTestamentSwitch);
        bibleVersionSelector = root.findViewById(R.id.bibleVersionSelector);
        searchTypeSelector = root.findViewById(R.id.searchTypeSelector);
        searchText = root.findViewById(R.id.searchText);
        oldTestamentCntText = root.findViewById(R.id.oldTestamentCntText);
        newTestamentCntText = root.findViewById(R.id.newTestamentCntText);
        ListView searchResultList = root.findViewById(R.id.searchResultList);
        pageSelector = root.findViewById(R.id.pageSelector);

        // Book lists are rebuilt only when either adapter is missing or empty; otherwise the
        // existing adapters and their titles are attached to the new list views.
        boolean newList = false;
        if (oldTestamentAdapter == null || newTestamentAdapter == null
                || oldTestamentAdapter.isEmpty() || newTestamentAdapter.isEmpty()) {

            newList = true;

            oldTestamentAdapter = new ArrayAdapter<>(Telsafen.getInstance().getApplicationContext(),
                    R.layout.audio_list_item);
            newTestamentAdapter = new ArrayAdapter<>(Telsafen.getInstance().getApplicationContext(),
                    R.layout.audio_list_item);

            bookIdMap = new HashMap<>();

            bookRepository = new BibleBookRepository(getActivity(), false);

            // Initialize book lists
            Iterator<BibleBook> bookIterator = bookRepository.getBookIterator();

            if (bookIterator != null) {
                while (bookIterator.hasNext()) {
                    BibleBook book = bookIterator.next();

                    // Only entries where isBook is true are listed; book type 0 goes to the old
                    // testament list and any other type to the new one.
                    if (book.isBook()) {
                        if (book.getBookType() == 0) {
                            oldTestamentAdapter.add(book.getTitle());
                        } else {
                            newTestamentAdapter.add(book.getTitle());
                        }

                        bookIdMap.put(book.getTitle(), book.getId());
                    }
                }
            }
        }

        oldTestamentList.setAdapter(oldTestamentAdapter);
        newTestamentList.setAdapter(newTestamentAdapter);

        // Fresh lists start with every book checked. The switch listener is attached further down,
        // so these setChecked calls do not fire it, and setAllChecked is called directly.
        if (newList) {
            oldTestamentSwitch.setChecked(true);
            newTestamentSwitch.setChecked(true);
            setAllChecked(oldTestamentSwitch, true);
            setAllChecked(newTestamentSwitch, true);
        }

        if (resultAdapter == null) {
            resultAdapter = new BibleSearchResultAdapter(Telsafen.getInstance().getApplicationContext(),
                    R.layout.bible_search_list_item);
        }
        searchResultList.setAdapter(resultAdapter);

        if (versionAdapter == null || versionAdapter.isEmpty()) {
            versionAdapter = new MapEntryAdapter<>(Liturgy.editionNames);
        }
        bibleVersionSelector.setAdapter(versionAdapter);
        // Version and search type come from preferences with default key 1, and only the close
        // button stores them back; indexOfKey turns the stored key into a spinner position.
        int version = PrefsUtil.getInt(getActivity(), getString( R.string.bible_search_version_key), 1);
        bibleVersionSelector.setSelection(versionAdapter.indexOfKey(version));

        if (searchTypeAdapter == null || searchTypeAdapter.isEmpty()) {
            // onRecordReady branches on key 1 as the relative search, so key 0 is the exact one;
            // the LinkedHashMap keeps this insertion order in the spinner.
            LinkedHashMap<Integer, String> searchTypeMap = new LinkedHashMap<Integer, String>() {{
                put(1, "Tìm tương đối");
                put(0, "Tìm chính xác");
            }};
            searchTypeAdapter = new MapEntryAdapter<>(searchTypeMap);
        }
        searchTypeSelector.setAdapter(searchTypeAdapter);
        int searchType = PrefsUtil.getInt(getActivity(), getString( R.string.bible_search_type_key), 1);
        searchTypeSelector.setSelection(searchTypeAdapter.indexOfKey(searchType));

        // Reset so that attaching the adapter to the new spinner, which may report a selection,
        // starts no search.
        pageSelectionPending = false;
        if (pageAdapter == null) {
            pageAdapter = new SparseSpinnerAdapter<>();
        }
        pageSelector.setAdapter(pageAdapter);

        if (!TextUtils.isEmpty(oldTestamentCount)) {
            oldTestamentCntText.setText(oldTestamentCount);
        }
        if (!TextUtils.isEmpty(newTestamentCount)) {
            newTestamentCntText.setText(newTestamentCount);
        }

        root.findViewById(R.id.searchOptionButton).setOnClickListener(v -> {
            DisplayUtil.hideKeyboard(getActivity(), root);
            searchOptionContainer.setVisibility(View.VISIBLE);
        });

        root.findViewById(R.id.clearTextButton).setOnClickListener(v -> searchText.setText(""));

        // Closing the options panel is the only place where the chosen version and search type are
        // saved.
        root.findViewById(R.id.closeButton).setOnClickListener(v -> {
            // Save search options
            PrefsUtil.putInt(getActivity(), getString( R.string.bible_search_version_key),
                    versionAdapter.getKeyAt(bibleVersionSelector.getSelectedItemPosition()));

            PrefsUtil.putInt(getActivity(), getString( R.string.bible_search_type_key),
                    searchTypeAdapter.getKeyAt(searchTypeSelector.getSelectedItemPosition()));

            searchOptionContainer.setVisibility(View.GONE);
        });

        root.findViewById(R.id.searchButton).setOnClickListener(v -> search(null));

        CompoundButton.OnCheckedChangeListener onBookSwitchChange =
                (buttonView, isChecked) -> setAllChecked(buttonView, isChecked);

        oldTestamentSwitch.setOnCheckedChangeListener(onBookSwitchChange);
        newTestamentSwitch.setOnCheckedChangeListener(onBookSwitchChange);

        // A switch follows its list only at the extremes; with some but not all books checked it
        // keeps its state. A switch that does change fires onBookSwitchChange, which sets every
        // item to the state they already share.
        AdapterView.OnItemClickListener onBookItemClick = (parent, view, position, id) -> {
            // Turn a switch on when all its books are checked,
            // and off when none of them is
            if (oldTestamentList.getCheckedItemCount() == oldTestamentList.getCount()) {
                oldTestamentSwitch.setChecked(true);

            } else if (oldTestamentList.getCheckedItemCount() == 0) {
                oldTestamentSwitch.setChecked(false);
            }

            if (newTestamentList.getCheckedItemCount() == newTestamentList.getCount()) {
                newTestamentSwitch.setChecked(true);

            } else if (newTestamentList.getCheckedItemCount() == 0) {
                newTestamentSwitch.setChecked(false);
            }
        };

        oldTestamentList.setOnItemClickListener(onBookItemClick);
        newTestamentList.setOnItemClickListener(onBookItemClick);

        searchResultList.setOnItemClickListener((parent, view, position, id) -> openCitation(position));

        pageSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pageIndex, long id) {

                if (pageAdapter != null && pageIndex < pageAdapter.getCount()) {
                    // When the user changes the page, search for content on that page
                    if (pageSelectionPending) {
                        // Position i holds page i + 1, so the first entry asks for page 1.
                        search(pageAdapter.getValueAt(pageIndex));

                        pageSelectionPending = false;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // A touch marks the next page selection as made by the user
        pageSelector.setOnTouchListener((view, motionEvent) -> {

            // Returning false leaves the spinner to handle the touch itself and open its dropdown;
            // performClick on release lets the view's click handling run as for a normal click.
            pageSelectionPending = true;
            if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                view.performClick();
            }
            return false;
        });

        // Enter or D-pad center, on key down only, starts a new search and consumes the key; other
        // keys go on to the field.
        searchText.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        search(null);
                        return true;
                    default:
                        break;
                }
            }
            return false;
        });
    }

    // Search

    private void search(Integer page) {
        // Without a page number this is a new search
        boolean newSearch = page == null;

        // When user taps on a page number, the search text is retrieved from the last search
        String text;
        // For a page request the box is set back to lastSearchText, so onRecordReady, which reads
        // the box, records the same query again. With no earlier query, the typed text is used
        // even for a page request.
        if (newSearch || TextUtils.isEmpty(lastSearchText)) {
            text = searchText.getText().toString();
        } else {
            text = lastSearchText;

            searchText.setText(lastSearchText);
        }

        // Queries from 2 to 100 characters are accepted; a single letter or an empty box only
        // shows the length message and sends nothing.
        if (TextUtils.isEmpty(text) || text.length() < 2 || text.length() > 100) {
            if (getActivity() != null) {
                ToastHelper.showMessage(getActivity(),
                        Telsafen.getInstance().getApplicationContext()
                                .getString(R.string.msg_search_text_length),
                        ToastHelper.ToastType.ERROR);
            }
            return;
        }

        // Ids of the checked books, old testament first, each list in position order.
        ArrayList<Integer> bookList = new ArrayList<>();

        // Retrieve all checked books
        SparseBooleanArray bookCheckedItemPositions = oldTestamentList.getCheckedItemPositions();
        // getCheckedItemPositions can hold positions that were checked and later unchecked, with
        // the value false, so each value is tested and not only the key.
        if (bookCheckedItemPositions != null) {

            for (int i = 0; i < bookCheckedItemPositions.size(); i++) {
                if (bookCheckedItemPositions.valueAt(i)) {
                    String title = oldTestamentAdapter.getItem(bookCheckedItemPositions.keyAt(i));

                    if (bookIdMap.containsKey(title)) {
                        bookList.add(bookIdMap.get(title));
                    }
                }
            }
        }
        bookCheckedItemPositions = newTestamentList.getCheckedItemPositions();
        if (bookCheckedItemPositions != null) {

            for (int i = 0; i < bookCheckedItemPositions.size(); i++) {
                if (bookCheckedItemPositions.valueAt(i)) {
                    String title = newTestamentAdapter.getItem(bookCheckedItemPositions.keyAt(i));

                    if (bookIdMap.containsKey(title)) {
                        bookList.add(bookIdMap.get(title));
                    }
                }
            }
        }

        // With no book checked in either list, nothing is sent.
        if (bookList.isEmpty()) {
            if (getActivity() != null) {
                ToastHelper.showMessage(getActivity(),
                        Telsafen.getInstance().getApplicationContext()
                                .getString(R.string.msg_no_book_selected),
                        ToastHelper.ToastType.ERROR);
            }
            return;
        }

        DisplayUtil.hideKeyboard(getActivity(), getView());

        // The loading dialog stays up until onRecordReady or onError dismisses it.
        LoadingDialog.show(getActivity(), R.string.msg_searching);

        int version = versionAdapter.getKeyAt(bibleVersionSelector.getSelectedItemPosition());
        int searchType = searchTypeAdapter.getKeyAt(searchTypeSelector.getSelectedItemPosition());

        // page is null for a new search, and newSearch carries the same fact as a flag.
        BibleSearchInfo bibleSearchInfo = new BibleSearchInfo(version, text,
                bookList, page, newSearch, searchType);

        // A new query starts on the first page, set without pageSelectionPending, so this does
        // not start another search.
        if (newSearch) pageSelector.setSelection(0);
        // Results come back through this fragment's onRecordReady or onError.
        new BibleRepository().searchVerses(bibleSearchInfo, this);
    }

    // Helpers

    private void openCitation(int position) {
        // A tap outside the result range, a result without citation info, or no listener does
        // nothing and keeps the popover open.
        if (position >= 0 && resultAdapter != null) {
            BibleSearchResult bibleSearchResult = resultAdapter.getItem(position);
            if (bibleSearchResult != null) {

                BibleInfo bibleInfo = bibleSearchResult.getCitationInfo();
                if (bibleInfo != null && citationListener != null) {

                    // Close this popover before handing over the citation
                    dismiss();

                    // searchPattern belongs to the results now shown, because a response with a
                    // result list refreshes the list and the pattern together.
                    citationListener.onCitationSelected(bibleInfo, searchPattern);
                }
            }
        }
    }

    /**
     * Any button other than the old testament switch is treated as the new testament switch; every
     * position of the matching adapter gets the given state.
     */
    private void setAllChecked(CompoundButton buttonView, boolean isChecked) {
        int i;

        if (buttonView.getId() == R.id.oldTestamentSwitch) {

            if (oldTestamentAdapter != null) {
                for (i = 0; i < oldTestamentAdapter.getCount(); i++) {
                    oldTestamentList.setItemChecked(i, isChecked);
                }
            }
        } else {

            if (newTestamentAdapter != null) {
                for (i = 0; i < newTestamentAdapter.getCount(); i++) {
                    newTestamentList.setItemChecked(i, isChecked);
                }
            }
        }
    }

    // Callback

    @Override
    public void onRecordReady(JsonElement record) {
        // A null or non-object record only closes the loading dialog and leaves the counters and
        // results as they were.
        if (record != null && record.isJsonObject()) {
            JsonObject response = record.getAsJsonObject();

            // "count" must hold integer "old" and "new" fields; "result_list" is optional and is
            // used only when it is an array.
            JsonObject counter = response.get("count").getAsJsonObject();
            int oldCnt = counter.get("old").getAsInt();
            int newCnt = counter.get("new").getAsInt();
            JsonArray resultArray = null;

            if (response.has("result_list") && response.get("result_list").isJsonArray()) {
                resultArray = response.get("result_list").getAsJsonArray();
            }

            // Counters and pages are refreshed when there is no result list or when the two counts
            // add up to at least its length. For example, counts 30 and 12 with 20 results refresh
            // them, while counts 3 and 2 with 20 results keep the earlier ones and replace only
            // the list.
            if (resultArray == null || oldCnt + newCnt >= resultArray.size()) {

                oldTestamentCount = String.valueOf(oldCnt);
                oldTestamentCntText.setText(oldTestamentCount);

                newTestamentCount = String.valueOf(newCnt);
                newTestamentCntText.setText(newTestamentCount);

                // Without pages_count, or with a count of 0 or less, the selector stays empty
                // after this clear.
                pageAdapter.clear();

                // Initialize page for navigation
                if (response.has("pages_count")) {

                    // Pages are keyed and valued 1..pages_count. The selector keeps its
                    // position: search put it on the first page for a new query, and a page the
                    // user picked stays shown with its results.
                    int pageCnt = response.get("pages_count").getAsInt();
                    if (pageCnt > 0) {
                        for (int i = 1; i <= pageCnt; i++) {
                            // For example, pages_count 3 gives entries (1,1), (2,2) and (3,3) at
                            // positions 0 to 2.
                            pageAdapter.put(i, i);
                        }
                    }
                }
                pageAdapter.notifyDataSetChanged();
            }

            // The list is emptied even when the response has no result list, so such a response
            // clears the old results.
            resultAdapter.clear();
            if (resultArray != null) {

                // Read from the box; for a page request, search has already put the last query
                // back there.
                lastSearchText = searchText.getText().toString();

                String highlightText = HtmlTextUtils.normalizeText(lastSearchText).trim();
                searchPattern = highlightText;

                if (searchTypeAdapter.getKeyAt(searchTypeSelector.getSelectedItemPosition()) == 1) {
                    // Split on spaces outside quotations
                    // and match each part as a whole word

                    if (searchPattern.contains(" ")) {
                        // Only in the relative search type: the highlight text is the first word,
                        // cut just before the first space. For "abc def" it gives "abc". A space
                        // at index 0 cannot occur here because the text was trimmed.
                        highlightText = searchPattern.substring(0, searchPattern.indexOf(" "));
                    }
                    // Each whitespace run followed by an even number of unescaped double quotes up
                    // to the end, that is, outside any quotation, becomes "|". For example, a b "c
                    // d" gives a|b|"c d".
                    searchPattern = searchPattern.replaceAll("\\s+(?=((\\\\[\\\\\"]|[^\\\\\"])*\"(\\\\[\\\\\"]|[^\\\\\"])*\")*(\\\\[\\\\\"]|[^\\\\\"])*$)", "|");

                    // Backslashes, double quotes, apostrophes and slashes then turn into spaces,
                    // so the example becomes a|b| c d with a trailing space, and splitting on "|"
                    // yields a, b and " c d ".
                    searchPattern = searchPattern.replaceAll("[\\\\\"'/]", " ");

                    String[] words = searchPattern.split("\\|");

                    StringBuilder sb = new StringBuilder();
                    boolean first = true;
                    for (String word : words) {
                        if (first) {
                            first = false;
                        } else {
                            sb.append("|");
                        }

                        // Each part gets the prefix (?![^<]*>)\\b and the suffix \\b, exactly as
                        // these characters appear in the code, with "|" between parts. The
                        // lookahead fails when a closing angle bracket comes before any opening
                        // one, so text inside a tag is skipped.
                        sb.append("(?![^<]*>)\\\\b").append(word).append("\\\\b");
                    }
                    searchPattern = sb.toString();

                } else {
                    // Add a space behind sentence punctuations
                    searchPattern = searchPattern.replaceAll("([.,?!;])", "$1 ");
                    // For the exact type, "in. the" becomes "in.  the" after the punctuation step
                    // and then "in..? the" here, since every whitespace run turns into ".? ".
                    searchPattern = searchPattern.replaceAll("\\s+", ".? ");

                    searchPattern = searchPattern.replaceAll("[\\\\\"'/]", " ");

                    // The example ends as (?![^<]*>)(in..? the).
                    searchPattern = "(?![^<]*>)(" + searchPattern + ")";
                }
                // In both branches, runs of whitespace left by the quote step collapse to one
                // space; a double space from two removed quotes becomes one.
                searchPattern = searchPattern.replaceAll("\\s+", " ");

                BibleRepository bibleRepository = new BibleRepository();
                // Each item must carry integer version and book fields and string chapter, verse
                // and content fields; the book title and abbreviation come from the local book
                // repository, not from the response.
                for (JsonElement element : resultArray) {
                    JsonObject item = element.getAsJsonObject();

                    BibleInfo bibleInfo = new BibleInfo();
                    bibleInfo.setBibleVersion(item.get("version").getAsInt());
                    bibleInfo.setBookId(item.get("book").getAsInt());

                    bibleInfo.setBookTitle(bookRepository.getBookTitle(bibleInfo.getBookId()));
                    bibleInfo.setBookAbbr(bookRepository.getBookAbbr(bibleInfo.getBookId()));
                    bibleInfo.setFromChap(item.get("from_chapter").getAsString());
                    bibleInfo.setToChap(item.get("to_chapter").getAsString());

                    bibleInfo.setFromVerse(item.get("from_verse").getAsString());
                    bibleInfo.setToVerse(item.get("to_verse").getAsString());
                    bibleInfo.setIntro(false);

                    BibleSearchResult bibleSearchResult = new BibleSearchResult(bibleInfo);

                    // Add citation and highlighted search text
                    bibleSearchResult.setCitation(bibleRepository.formatReference(bibleInfo));
                    // The list highlights highlightText, which is the trimmed query or, for the
                    // relative type, its first word; the full searchPattern goes only to the
                    // listener.
                    bibleSearchResult.setContent(bibleRepository.highlightSnippet(
                            highlightText, item.get("content").getAsString()));

                    resultAdapter.add(bibleSearchResult);
                }
            }
            resultAdapter.notifyDataSetChanged();
        }

        // Dismissed for every record, including one with no usable content.
        LoadingDialog.dismissCurrent();
    }

    @Override
    public void onError(String errorMsg) {

        // The dialog closes first; the message shows only while the fragment is attached to an
        // activity.
        LoadingDialog.dismissCurrent();

        if (getActivity() != null) {
            ToastHelper.showMessage(getActivity(), errorMsg, ToastHelper.ToastType.ERROR);
        }
    }
}
