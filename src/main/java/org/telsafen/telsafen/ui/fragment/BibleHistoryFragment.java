/*
 * Keeps a newest-first history of Bible positions, each a display text with its BibleInfo, both in
 * memory and in BibleHistoryRepository. addHistory can run before the popover's view exists; the
 * list is read from storage only while it is empty, and each later add or removal is applied to
 * both the list and the repository. The popover lists the texts, a tap dismisses it and hands that
 * entry's BibleInfo to the select listener, and the remove-all button empties the adapter, the
 * list and storage.
 */
package org.telsafen.telsafen.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.repository2.BibleHistoryRepository;
import org.telsafen.telsafen.model.dao.BibleHistory;
import org.telsafen.telsafen.model.dto.BibleInfo;

public class BibleHistoryFragment extends PopoverFragment {

    public interface HistorySelectListener {

        void onHistorySelected(BibleInfo bibleInfo);
    }

    private HistorySelectListener selectListener;

    private ArrayAdapter<String> historyAdapter = null;
    /**
     * Adapter rows follow this list's order, since loadHistory fills the adapter from it in order;
     * selectItem relies on that to map a tapped row to an entry.
     */
    private final ArrayList<BibleHistory> history = new ArrayList<>();


    private void loadHistory() {
        View rootView = getView();

        if (rootView == null) {
            return;
        }

        ListView listView = rootView.findViewById(R.id.historyList);

        if (historyAdapter == null) {
            historyAdapter = new ArrayAdapter<>(Telsafen.getInstance().getApplicationContext(), R.layout.bible_history_item);
        }

        historyAdapter.clear();
        loadStoredHistory();

        if (!history.isEmpty()) {
            for (BibleHistory item : history) {
                historyAdapter.add(item.getText());
            }
        }

        listView.setAdapter(historyAdapter);
        listView.setOnItemClickListener(this::onHistoryItemClicked);
        rootView.findViewById(R.id.removeAllButton).setOnClickListener(this::onClearHistory);
    }


    /**
     * Reads the repository only when nothing is held in memory; later additions already update
     * both.
     */
    private void loadStoredHistory() {
        if (history.isEmpty()) {
            history.addAll(new BibleHistoryRepository().getAll());
        }
    }


    private void onHistoryItemClicked(@SuppressWarnings("rawtypes") AdapterView adapterView, @SuppressWarnings("unused") View view, int i, @SuppressWarnings("unused") long l) {
        selectItem(i);
    }


    private void onClearHistory(@SuppressWarnings("unused") View view) {
        historyAdapter.clear();
        history.clear();
        new BibleHistoryRepository().clearAll();
        historyAdapter.notifyDataSetChanged();
    }


    private void selectItem(int position) {
        dismiss();

        // dismiss runs first; the bounds check guards against a position that no longer matches
        // the list, and with no listener the tap just closes the popover.
        if (selectListener != null && position >= 0 && position < history.size()) {
            selectListener.onHistorySelected(history.get(position).getBibleInfo());
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadHistory();
    }


    public void addHistory(String text, BibleInfo bibleInfo) {
        // The stored entries are read first when the popover has not loaded them yet, so the ones
        // from earlier sessions stay in the list.
        loadStoredHistory();
        // Texts are compared with TextUtils.equals, so two nulls also match; a matching entry is
        // removed here so its text moves to the top. Example: [A, B, C] plus B gives [B, A, C].
        for (int i = 0; i < history.size(); i++) {
            if (TextUtils.equals(text, history.get(i).getText())) {
                new BibleHistoryRepository().remove(history.remove(i));
                break;
            }
        }

        BibleHistoryRepository historyRepository = new BibleHistoryRepository();

        // At 100 or more entries, the last and oldest one is dropped from the list and from
        // storage before the new entry goes in at the front.
        if (history.size() >= 100) {
            int lastIndex = history.size() - 1;
            BibleHistory lastHistory = history.get(lastIndex);
            historyRepository.remove(lastHistory);
            history.remove(lastIndex);
        }

        BibleHistory newHistory = new BibleHistory(text, bibleInfo);
        history.add(0, newHistory);
        historyRepository.save(newHistory);
    }


    public void setSelectListener(HistorySelectListener selectListener) {
        this.selectListener = selectListener;
    }


    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bible_history, container, false);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no listener from a host it has left.
        selectListener = null;
    }
}
