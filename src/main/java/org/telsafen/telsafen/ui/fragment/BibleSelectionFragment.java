/*
 * Lets the user pick a Bible passage through six cascading spinners: version, book, from-chapter,
 * to-chapter, from-verse and to-verse. Selecting a version reloads the book titles. Selecting a
 * book reloads the from-chapters. Selecting a from-chapter loads its verses and the to-chapters
 * from that chapter onward. When both chapters match, the verse handlers cut the to-verses so they
 * start at the from-verse. Each handler fills the next spinner and may set its selection, and the
 * spinner then fires that spinner's handler, so the chain runs down from the spinner that changed;
 * onResume starts it by selecting a version. While initialSelection is true, the chain selects the
 * values in initialInfo. After the first touch it keeps earlier picks where the new lists still
 * hold them. The view button dismisses the popover and passes a BibleInfo built from the current
 * selections to the listener.
 */
package org.telsafen.telsafen.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.LinkedHashMap;

import org.telsafen.telsafen.R;
import org.telsafen.telsafen.constant.Liturgy;
import org.telsafen.telsafen.model.dto.BibleInfo;
import org.telsafen.telsafen.model.dto.bible.book.BibleBook;
import org.telsafen.telsafen.repository.BibleBookRepository;
import org.telsafen.telsafen.adapter.MapEntryAdapter;
import org.telsafen.telsafen.adapter.StringSpinnerAdapter;

public class BibleSelectionFragment extends PopoverFragment {

    private Spinner versionSpinner;
    private Spinner bookSpinner;
    private Spinner fromChapSpinner;
    private Spinner toChapSpinner;
    private Spinner fromVerseSpinner;
    private Spinner toVerseSpinner;

    private BibleInfo initialInfo;
    /**
     * Version key that onResume selects when no initialInfo is set; it is looked up by key in
     * versionAdapter, not used as a position.
     */
    private int defaultVersion = 1;

    private MapEntryAdapter<Integer, String> versionAdapter;
    private MapEntryAdapter<Integer, String> bookAdapter;
    private MapEntryAdapter<String, String> fromChapAdapter;
    /**
     * Holds the book's chapters from the chosen from-chapter onward with the INTRO_VAL entry
     * removed, so its positions do not line up with those of fromChapAdapter.
     */
    private MapEntryAdapter<String, String> toChapters;
    private StringSpinnerAdapter fromVerses;
    /**
     * Verses of the to-chapter; when the from- and to-chapter keys are equal, the entries before
     * the from-verse are removed, so position 0 is then the from-verse.
     */
    private StringSpinnerAdapter toVerses;

    private BibleBookRepository bibleRepository;

    /**
     * True from initViews until the first touch on any spinner; while true, the handlers select
     * the values in initialInfo instead of keeping the previous picks.
     */
    private boolean initialSelection = true;

    private OnBibleSelectedListener listener;

    private void initViews() {
        View view = getView();
        if (view == null) {
            return;
        }

        // The repository is rebuilt with each view, and every later lookup depends on the version
        // last passed to setVersion in onVersionSelected.
        bibleRepository = new BibleBookRepository(getActivity());

        versionSpinner = view.findViewById(R.id.bibleVersionSelector);
        bookSpinner = view.findViewById(R.id.bibleBookSelector);
        fromChapSpinner = view.findViewById(R.id.fromChapSelector);
        toChapSpinner = view.findViewById(R.id.toChapSelector);
        fromVerseSpinner = view.findViewById(R.id.fromVerseSelector);
        toVerseSpinner = view.findViewById(R.id.toVerseSelector);

        // Reset for every new view, so a reopened popover restores initialInfo again.
        initialSelection = true;
        // The version adapter outlives the view and is rebuilt only when it is missing or empty.
        if (versionAdapter == null || versionAdapter.isEmpty()) {
            versionAdapter = new MapEntryAdapter<>(Liturgy.editionNames);
        }
        versionSpinner.setAdapter(versionAdapter);
        versionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                onVersionSelected(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The book spinner gets no adapter here; onVersionSelected fills it, which is why the
        // cascade starts at the version spinner.
        bookSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                onBookSelected(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        fromChapSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                onFromChapSelected(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        toChapSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                onToChapSelected(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The to-verse spinner gets no selection listener, because no other spinner is filled from
        // it.
        fromVerseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                onFromVerseSelected(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        view.findViewById(R.id.viewButton).setOnClickListener(this::onViewButtonClicked);

        View.OnTouchListener onTouchListener = this::onSpinnerTouch;
        versionSpinner.setOnTouchListener(onTouchListener);
        bookSpinner.setOnTouchListener(onTouchListener);
        fromChapSpinner.setOnTouchListener(onTouchListener);
        toChapSpinner.setOnTouchListener(onTouchListener);
        fromVerseSpinner.setOnTouchListener(onTouchListener);
        toVerseSpinner.setOnTouchListener(onTouchListener);
    }

    private void onViewButtonClicked(View v) {
        submitSelection();
    }

    /**
     * Any touch ends the restore phase for all spinners. Returning false leaves the event to the
     * spinner so it still opens, and performClick is called on release.
     */
    private boolean onSpinnerTouch(View v, MotionEvent event) {
        initialSelection = false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        return false;
    }

    /**
     * Refills the from-chapter spinner for the chosen book, or clears and disables every chapter
     * and verse spinner when isBook is false.
     */
    private void onBookSelected(int pos) {
        // Lookups use the book key stored in the adapter, not the spinner position.
        int bookId = bookAdapter.getKeyAt(pos);
        boolean isBook = bibleRepository.isBook(bookId);

        String prevFromChapSelection = null;
        if (isBook) {
            if (fromChapAdapter != null) {
                // Remembers the current from-chapter key so that the same chapter can be selected
                // again in the new book.
                if (fromChapSpinner.getSelectedItemPosition() >= 0) {
                    prevFromChapSelection = fromChapAdapter.getKeyAt(fromChapSpinner.getSelectedItemPosition());
                }
                LinkedHashMap<String, String> newItems = bibleRepository.getChapters(bookId);
                fromChapAdapter.replaceAll(newItems);
                // Forgets the remembered key when the new book lacks it, for example chapter "40"
                // after switching to a book with fewer chapters.
                if (prevFromChapSelection != null && (newItems == null || !newItems.containsKey(prevFromChapSelection))) {
                    prevFromChapSelection = null;
                }
            } else {
                fromChapAdapter = new MapEntryAdapter<>(bibleRepository.getChapters(bookId));
            }
            fromChapSpinner.setAdapter(fromChapAdapter);
            fromChapSpinner.setEnabled(true);
            // During the restore phase initialInfo takes precedence over the previous pick.
            if (initialSelection && initialInfo != null) {
                fromChapSpinner.setSelection(fromChapAdapter.indexOfKey(initialInfo.getFromChap()));
            } else if (prevFromChapSelection != null) {
                fromChapSpinner.setSelection(fromChapAdapter.indexOfKey(prevFromChapSelection));
            }
        } else {
            fromChapSpinner.setAdapter(null);
            toChapSpinner.setAdapter(null);
            fromVerseSpinner.setAdapter(null);
            toVerseSpinner.setAdapter(null);
            fromChapSpinner.setEnabled(false);
            toChapSpinner.setEnabled(false);
            fromVerseSpinner.setEnabled(false);
            toVerseSpinner.setEnabled(false);
        }
    }

    /**
     * Keys that are not all digits clear and disable the to-chapter and both verse spinners.
     * Numeric keys load that chapter's verses and rebuild the to-chapter list.
     */
    private void onFromChapSelected(int pos) {
        int bookId = bookAdapter.getKeyAt(bookSpinner.getSelectedItemPosition());

        String fromChap = fromChapAdapter.getKeyAt(pos);
        boolean isDigit = TextUtils.isDigitsOnly(fromChap);
        if (isDigit) {
            if (fromVerses != null) {
                fromVerses.setItems(bibleRepository.getVerses(bookId, Integer.parseInt(fromChap)));
            } else {
                fromVerses = new StringSpinnerAdapter(bibleRepository.getVerses(bookId, Integer.parseInt(fromChap)));
            }
            fromVerseSpinner.setAdapter(fromVerses);
            fromVerseSpinner.setEnabled(true);
            if (initialSelection && initialInfo != null) {
                fromVerseSpinner.setSelection(fromVerses.indexOf(initialInfo.getFromVerse()));
            }

            //To Chap selector
            String prevToChapSelection = null;
            // Keeps the current to-chapter key so it can be selected again if it is still in the
            // trimmed list.
            if (toChapSpinner.getSelectedItemPosition() >= 0) {
                prevToChapSelection = toChapters.getKeyAt(toChapSpinner.getSelectedItemPosition());
            }
            if (toChapters != null) {
                toChapters.replaceAll(bibleRepository.getChapters(bookId));
            } else {
                toChapters = new MapEntryAdapter<>(bibleRepository.getChapters(bookId));
            }
            // The index of fromChap gives the number of leading entries to drop, so no to-chapter
            // before the from-chapter can be chosen; with keys INTRO_VAL, 1, 2, 3 and fromChap 2
            // the index is 2 and 2 and 3 remain.
            int index = toChapters.indexOfKey(fromChap);
            toChapters.removeFirstItems(index);
            toChapters.remove(BibleBook.INTRO_VAL);
            // A single notification after both removals refreshes the spinner.
            toChapters.notifyDataSetChanged();
            toChapSpinner.setAdapter(toChapters);
            toChapSpinner.setEnabled(true);
            if (initialSelection && initialInfo != null) {
                toChapSpinner.setSelection(toChapters.indexOfKey(initialInfo.getToChap()));
            } else if (!TextUtils.isEmpty(prevToChapSelection)) {
                int indexOfPrevSelection = toChapters.indexOfKey(prevToChapSelection);
                if (indexOfPrevSelection >= 0) {
                    toChapSpinner.setSelection(indexOfPrevSelection);
                }
            }
            // Runs the to-verse step again with the current from-verse, because the to-chapter may
            // now equal the from-chapter.
            onFromVerseSelected(fromVerseSpinner.getSelectedItemPosition());
        } else {
            toChapSpinner.setAdapter(null);
            toVerseSpinner.setAdapter(null);
            fromVerseSpinner.setAdapter(null);
            toChapSpinner.setEnabled(false);
            fromVerseSpinner.setEnabled(false);
            toVerseSpinner.setEnabled(false);
        }
    }

    /**
     * Acts only when the from- and to-chapter keys are equal. It then reloads the to-verses and
     * removes the first pos entries, so choosing the fifth from-verse (pos 4) drops four entries
     * and the list starts at that verse. With different chapters the full list from
     * onToChapSelected stays.
     */
    private void onFromVerseSelected(int pos) {
        if (pos >= 0) {
            int bookId = bookAdapter.getKeyAt(bookSpinner.getSelectedItemPosition());
            String fromChap = fromChapAdapter.getKeyAt(fromChapSpinner.getSelectedItemPosition());
            String toChap = toChapters.getKeyAt(toChapSpinner.getSelectedItemPosition());
            if (TextUtils.equals(fromChap, toChap)) {
                String prevToVerseSelection = null;
                if (toVerseSpinner.getSelectedItemPosition() >= 0) {
                    // Stores the previous to-verse as its text, because the positions shift after
                    // trimming.
                    prevToVerseSelection = toVerses.getItem(toVerseSpinner.getSelectedItemPosition());
                }
                if (toVerses != null) {
                    toVerses.setItems(bibleRepository.getVerses(bookId, Integer.parseInt(toChap)));
                } else {
                    toVerses = new StringSpinnerAdapter(bibleRepository.getVerses(bookId, Integer.parseInt(toChap)));
                }
                toVerseSpinner.setAdapter(toVerses);
                // The cut happens after setAdapter, so notifyDataSetChanged is needed to refresh
                // the shown list.
                toVerses.removeFirstItems(pos);
                toVerses.notifyDataSetChanged();
                if (initialSelection && initialInfo != null) {
                    toVerseSpinner.setSelection(toVerses.indexOf(initialInfo.getToVerse()));
                } else if (prevToVerseSelection != null) {
                    int indexOfPrevSelection = toVerses.indexOf(prevToVerseSelection);
                    if (indexOfPrevSelection >= 0) {
                        toVerseSpinner.setSelection(indexOfPrevSelection);
                    }
                }
            }
        }
    }

    /**
     * Loads the whole verse list of the chosen to-chapter; keys that are not all digits leave the
     * to-verse spinner unchanged.
     */
    private void onToChapSelected(int pos) {
        int bookId = bookAdapter.getKeyAt(bookSpinner.getSelectedItemPosition());
        String toChap = toChapters.getKeyAt(pos);
        if (TextUtils.isDigitsOnly(toChap)) {
            if (toVerses != null) {
                toVerses.setItems(bibleRepository.getVerses(bookId, Integer.parseInt(toChap)));
            } else {
                toVerses = new StringSpinnerAdapter(bibleRepository.getVerses(bookId, Integer.parseInt(toChap)));
            }
            toVerseSpinner.setAdapter(toVerses);
            toVerseSpinner.setEnabled(true);
            if (initialSelection && initialInfo != null) {
                toVerseSpinner.setSelection(toVerses.indexOf(initialInfo.getToVerse()));
            }
            // Within one chapter the verses before the from-verse are dropped again.
            onFromVerseSelected(fromVerseSpinner.getSelectedItemPosition());
        }
    }

    /**
     * Switches the repository to the version key at pos and reloads the book titles; the book
     * spinner's resulting selection then drives onBookSelected.
     */
    private void onVersionSelected(int pos) {
        Integer prevBookIdSelection = null;
        // Remembers the book key before reloading so the same book can stay selected in the new
        // version.
        if (bookAdapter != null && !bookAdapter.isEmpty() && bookSpinner.getSelectedItemPosition() >= 0) {
            prevBookIdSelection = bookAdapter.getKeyAt(bookSpinner.getSelectedItemPosition());
        }
        bibleRepository.setVersion(versionAdapter.getKeyAt(pos));
        if (bookAdapter == null) {
            bookAdapter = new MapEntryAdapter<>(bibleRepository.getBookTitles());
        } else {
            bookAdapter.replaceAll(bibleRepository.getBookTitles());
        }
        bookSpinner.setAdapter(bookAdapter);
        if (initialSelection && initialInfo != null) {
            bookSpinner.setSelection(bookAdapter.indexOfKey(initialInfo.getBookId()));
        } else if (prevBookIdSelection != null && bibleRepository.hasBook(prevBookIdSelection)) {
            int index = bookAdapter.indexOfKey(prevBookIdSelection);
            if (index > 0) {
                bookSpinner.setSelection(index);
            }
        }
    }

    /**
     * Dismisses before reading the spinners. A chapter or verse spinner with no selection
     * (position below zero) becomes null in the result.
     */
    private void submitSelection() {
        dismiss();
        if (listener != null) {
            int versionId = versionAdapter.getKeyAt(versionSpinner.getSelectedItemPosition());
            int bookId = bookAdapter.getKeyAt(bookSpinner.getSelectedItemPosition());
            String fromChap = fromChapSpinner.getSelectedItemPosition() >= 0 ? fromChapAdapter.getKeyAt(fromChapSpinner.getSelectedItemPosition()) : null;
            String toChap = toChapSpinner.getSelectedItemPosition() >= 0 ? toChapters.getKeyAt(toChapSpinner.getSelectedItemPosition()) : null;
            String fromVerse = fromVerseSpinner.getSelectedItemPosition() >= 0 ? fromVerses.getItem(fromVerseSpinner.getSelectedItemPosition()) : null;
            String toVerse = toVerseSpinner.getSelectedItemPosition() >= 0 ? toVerses.getItem(toVerseSpinner.getSelectedItemPosition()) : null;
            // The book object is fetched by key from the repository under the version it currently
            // has set.
            BibleInfo bibleInfo = new BibleInfo(versionId, bibleRepository.getBook(bookId), fromChap, toChap, fromVerse, toVerse);
            listener.onBibleSelected(bibleInfo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Selecting a version here starts the whole cascade. The version in initialInfo is
        // preferred over defaultVersion. Nothing happens when initViews never built the version
        // adapter.
        if (versionAdapter != null) {
            if (initialInfo != null) {
                versionSpinner.setSelection(versionAdapter.indexOfKey(initialInfo.getBibleVersion()));
            } else {
                versionSpinner.setSelection(versionAdapter.indexOfKey(defaultVersion));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bible_selection, container, false);
    }

    /**
     * Read only during the restore phase, which begins in initViews and ends at the first spinner
     * touch.
     */
    public void setInitialInfo(BibleInfo initialInfo) {
        this.initialInfo = initialInfo;
    }

    public void setDefaultVersion(int defaultVersion) {
        this.defaultVersion = defaultVersion;
    }

    public void setListener(OnBibleSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener on detach means later selections notify nothing.
        listener = null;
    }

    public interface OnBibleSelectedListener {
        void onBibleSelected(BibleInfo info);
    }
}
