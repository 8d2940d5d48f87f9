/*
 * Shows a day-by-day list for prayers or readings, running from the earliest to the latest stored
 * entry and marking each expected item as downloaded or missing. From that list the user can fetch
 * the missing items or delete everything. The radio group selects the type, and switchType and
 * onResume rebuild the list through loadPrayers or loadReadings. Those methods refill the shared
 * adapter and record each missing item in pendingPrayers or pendingReadings, keyed by its adapter
 * row position. The download methods then use those keys to tick off rows as progress arrives.
 * Stored data is read and cleared through the repository2 classes, while downloads and the
 * isRunning checks go through the repository classes.
 */
package org.telsafen.telsafen.download.tab;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.repository2.PrayerRepository;
import org.telsafen.telsafen.repository2.ReadingRepository;
import org.telsafen.telsafen.adapter.DownloadedListAdapter;
import org.telsafen.telsafen.callback.DownloadListener;
import org.telsafen.telsafen.constant.Liturgy;
import org.telsafen.telsafen.constant.Liturgy.DaytimeHour;
import org.telsafen.telsafen.constant.Liturgy.PrayerType;
import org.telsafen.telsafen.download.state.DownloadState;
import org.telsafen.telsafen.gui.activity.LoginActivity;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.gui.widget.ButtonEx;
import org.telsafen.telsafen.gui.widget.UvnTextView;
import org.telsafen.telsafen.gui.widget.ToastHelper;
import org.telsafen.telsafen.gui.widget.LoadingDialog;
import org.telsafen.telsafen.model.dao.Prayer;
import org.telsafen.telsafen.model.dao.Reading;
import org.telsafen.telsafen.model.dao.User;
import org.telsafen.telsafen.model.dto.DownloadProgress;
import org.telsafen.telsafen.model.dto.DownloadedListItem;
import org.telsafen.telsafen.model.dto.PrayerInfo;
import org.telsafen.telsafen.model.dto.ReadingInfo;
import org.telsafen.telsafen.model.dto.UserDto;
import org.telsafen.telsafen.repository2.UserRepository;
import org.telsafen.telsafen.util.CalendarDate;

public class DownloadHistoryFragment extends Fragment {

  private RadioGroup downloadTypeGroup;
  private UvnTextView prayerTypeText;
  private UvnTextView readingTypeText;
  private DownloadedListAdapter downloadedListAdapter;
  private ListView downloadedListView;
  private ButtonEx removeAllButton;
  private ButtonEx downloadMissingButton;
  /**
   * Maps an adapter row position to the request for that missing prayer. Insertion order follows
   * row order, and downloadPrayers relies on this when it maps progress counts back to rows.
   */
  private LinkedHashMap<Integer, PrayerInfo> pendingPrayers;
  /**
   * Same as pendingPrayers, but for missing reading days.
   */
  private LinkedHashMap<Integer, ReadingInfo> pendingReadings;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_download_tab_history, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews();
  }

  /**
   * Rebuilds the list for the selected type on every resume, so the shown state reflects storage
   * as it is now. If no radio button is checked, nothing is loaded.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (downloadTypeGroup.getCheckedRadioButtonId() == R.id.prayerTypeRadio) {
      loadPrayers();
    } else if (downloadTypeGroup.getCheckedRadioButtonId() == R.id.readingTypeRadio) {
      loadReadings();
    }
  }

  private void initViews() {
    View view = getView();
    if (view == null) {
      return;
    }

    prayerTypeText = view.findViewById(R.id.prayerTypeText);
    readingTypeText = view.findViewById(R.id.readingTypeText);
    downloadTypeGroup = view.findViewById(R.id.downloadTypeRadioGroup);
    downloadedListView = view.findViewById(R.id.downloadedListview);
    downloadMissingButton = view.findViewById(R.id.downloadMissingButton);
    removeAllButton = view.findViewById(R.id.removeAllDownloadButton);

    prayerTypeText.setOnClickListener(this::onTypeLabelClicked);
    readingTypeText.setOnClickListener(this::onTypeLabelClicked);
    downloadTypeGroup.setOnCheckedChangeListener(this::onTypeChanged);
    removeAllButton.setOnClickListener(this::onRemoveAllClicked);
    downloadMissingButton.setOnClickListener(this::onDownloadMissingClicked);

    // The adapter is created only once per fragment instance and reattached to each new list view,
    // so recreating the view keeps the same adapter object.
    if (downloadedListAdapter == null) {
      downloadedListAdapter = new DownloadedListAdapter(Telsafen.getInstance().getApplicationContext(), R.layout.downloaded_list_item);
    }
    downloadedListView.setAdapter(downloadedListAdapter);
  }

  private void onTypeChanged(RadioGroup group, int checkedId) {
    switchType(checkedId);
  }

  private void onRemoveAllClicked(View v) {
    removeAll();
  }

  private void onDownloadMissingClicked(View v) {
    onDownloadMissingRequested();
  }

  /**
   * Each type label carries its radio index as a tag. For example, tag "1" checks the second radio
   * button, which in turn fires onTypeChanged. The tag must parse as an int, and that child must
   * be an AppCompatRadioButton, or this throws.
   */
  private void onTypeLabelClicked(View v) {
    int idx = Integer.parseInt(v.getTag().toString());
    ((androidx.appcompat.widget.AppCompatRadioButton) downloadTypeGroup.getChildAt(idx)).setChecked(true);
  }

  /**
   * The isRunning check stops a second download of the same type from starting; the user gets a
   * warning toast instead. If neither radio button is checked, nothing happens.
   */
  private void onDownloadMissingRequested() {
    if (downloadTypeGroup.getCheckedRadioButtonId() == R.id.prayerTypeRadio) {
      if (org.telsafen.telsafen.repository.PrayerRepository.isRunning()) {
        ToastHelper.showToast(getActivity(), R.string.msg_already_downloading, ToastHelper.ToastType.WARNING);
        return;
      }
      downloadPrayers();
    } else if (downloadTypeGroup.getCheckedRadioButtonId() == R.id.readingTypeRadio) {
      if (org.telsafen.telsafen.repository.ReadingRepository.isRunning()) {
        ToastHelper.showToast(getActivity(), R.string.msg_already_downloading, ToastHelper.ToastType.WARNING);
        return;
      }
      downloadReadings();
    }
  }

  /**
   * Download all pending prayers.
   */
  private void downloadPrayers() {
    // Nothing is fetched when loadPrayers found no missing prayers.
    if (pendingPrayers == null || pendingPrayers.isEmpty()) {
      return;
    }

    // Takes a snapshot of the row keys in insertion order. The values list passed below is built
    // from the same map, so it has the same order. A 1-based progress n maps to keys.get(n - 1);
    // for example, progress 2 with keys [3, 7, 12] updates row 7.
    final List<Integer> keys = new ArrayList<>(pendingPrayers.keySet());

    org.telsafen.telsafen.repository.PrayerRepository repository = new org.telsafen.telsafen.repository.PrayerRepository();
    DownloadState state = repository.startPrayerDownload(new ArrayList<>(pendingPrayers.values()), new DownloadListener() {
      @Override
      public void onCountChanged(int count) {
        // The loading dialog is shown on every count change.
        LoadingDialog.show(getActivity(), R.string.msg_prayer_loading);
      }

      @Override
      public void onDownloadUpdate(@NonNull DownloadProgress progress) {
        // Update row.
        if (progress.isSuccess() && progress.getProgress() <= keys.size()) {
          int key = keys.get(progress.getProgress() - 1);
          pendingPrayers.remove(key);

          // If the row is missing, handling stops for this update without marking or scrolling.
          DownloadedListItem rowItem = downloadedListAdapter.getItem(key);
          if (rowItem == null) {
            return;
          }
          rowItem.setComplete(true);
          downloadedListAdapter.notifyDataSetChanged();
          downloadedListView.smoothScrollToPositionFromTop(key, 0);
        }
      }

      @Override
      public void onDownloadFinished(boolean success) {
        // On success all pending prayers are cleared and the retry button is hidden. On failure,
        // entries not yet reported stay pending, so the still-visible button can request them
        // again.
        LoadingDialog.dismissCurrent();
        if (success) {
          pendingPrayers.clear();
          downloadMissingButton.setVisibility(View.GONE);
          ToastHelper.showToast(getActivity(), R.string.msg_download_success, ToastHelper.ToastType.SUCCESS);
        } else {
          ToastHelper.showToast(getActivity(), R.string.msg_download_fail, ToastHelper.ToastType.ERROR);
        }
      }
    });

    // The returned state only drives a toast. DOWNLOADING means a download is already running, and
    // DOWNLOADED means nothing is left to fetch. Any other state leaves the work to the listener
    // above.
    if (DownloadState.DOWNLOADING.equals(state)) {
      ToastHelper.showToast(getActivity(), R.string.msg_already_downloading, ToastHelper.ToastType.WARNING);
      return;
    } else if (DownloadState.DOWNLOADED.equals(state)) {
      ToastHelper.showToast(getActivity(), R.string.msg_fully_downloaded, ToastHelper.ToastType.INFO);
      return;
    }
  }

  /**
   * Download all pending readings.
   */
  private void downloadReadings() {
    // Nothing is fetched when loadReadings found no missing days.
    if (pendingReadings == null || pendingReadings.isEmpty()) {
      return;
    }

    // Same key snapshot as in downloadPrayers: progress n updates the row at keys.get(n - 1).
    final List<Integer> keys = new ArrayList<>(pendingReadings.keySet());

    org.telsafen.telsafen.repository.ReadingRepository repository = new org.telsafen.telsafen.repository.ReadingRepository();
    DownloadState state = repository.startReadingDownload(new ArrayList<>(pendingReadings.values()), new DownloadListener() {
      @Override
      public void onCountChanged(int count) {
        LoadingDialog.show(getActivity(), R.string.msg_reading_loading);
      }

      @Override
      public void onDownloadUpdate(@NonNull DownloadProgress progress) {
        // update row.
        if (progress.isSuccess() && progress.getProgress() <= keys.size()) {
          int key = keys.get(progress.getProgress() - 1);
          pendingReadings.remove(key);

          DownloadedListItem rowItem = downloadedListAdapter.getItem(key);
          if (rowItem == null) {
            return;
          }
          rowItem.setComplete(true);
          downloadedListAdapter.notifyDataSetChanged();
          downloadedListView.smoothScrollToPositionFromTop(key, 0);
        }
      }

      @Override
      public void onDownloadFinished(boolean success) {
        // On success pending readings are cleared and the button is hidden. Failed items stay
        // pending so the user can retry them.
        LoadingDialog.dismissCurrent();
        if (success) {
          pendingReadings.clear();
          downloadMissingButton.setVisibility(View.GONE);
          ToastHelper.showToast(getActivity(), R.string.msg_download_success, ToastHelper.ToastType.SUCCESS);
        } else {
          ToastHelper.showToast(getActivity(), R.string.msg_download_fail, ToastHelper.ToastType.ERROR);
        }
      }
    });

    if (DownloadState.DOWNLOADING.equals(state)) {
      ToastHelper.showToast(getActivity(), R.string.msg_already_downloading, ToastHelper.ToastType.WARNING);
      return;
    } else if (DownloadState.DOWNLOADED.equals(state)) {
      ToastHelper.showToast(getActivity(), R.string.msg_fully_downloaded, ToastHelper.ToastType.INFO);
      return;
    }
  }

  private void loadPrayers() {
    // The map is rebuilt from scratch on every load, because row positions change whenever the
    // adapter is refilled.
    if (pendingPrayers == null) {
      pendingPrayers = new LinkedHashMap<>();
    } else {
      pendingPrayers.clear();
    }

    // The timezone and feast group come from the current user's settings if present, otherwise
    // from the stored user record, otherwise the defaults "Asia/Saigon" and 1. Unlike
    // loadReadings, an empty timezone taken from the settings is kept as is.
    String tmzone = "Asia/Saigon";
    int group = 1;
    UserDto dto = MainActivity.getCurrentUser();
    if (dto != null && dto.getUserSettings() != null) {
      tmzone = dto.getUserSettings().getTimezone();
      group = dto.getUserSettings().getFeastGroup();
    } else {
      UserRepository repository = new UserRepository();
      User user = repository.getUser();
      if (user != null && user.getUserSetting() != null) {
        tmzone = user.getUserSetting().getTimezone();
        group = user.getUserSetting().getFeastGroup();
      }
    }

    downloadedListAdapter.clear();
    downloadMissingButton.setVisibility(View.GONE);
    // Keys look like "date|type". Daytime prayers add "_hour", matching the keys built in the loop
    // below so that lookups line up.
    HashMap<String, Boolean> existSet = new HashMap<>();

    PrayerRepository prayerRepository = new PrayerRepository();
    List<Prayer> prayers = prayerRepository.getAllSortedByDate();
    if (prayers != null && !prayers.isEmpty()) {
      String key;
      for (Prayer prayer : prayers) {
        key = String.format(Locale.US, "%s|%s", prayer.getDate().toString(), prayer.getActivePrayer());
        if (!TextUtils.isEmpty(prayer.getDaytimeHour())) {
          key += "_" + prayer.getDaytimeHour();
        }
        existSet.put(key, Boolean.TRUE);
      }

      // Walks every day from the first to the last stored prayer date; the list is sorted, so
      // these are the earliest and latest. Each day gets one row per prayer type, with DAYTIME
      // expanded to one row per DaytimeHour. Gaps inside the range show as missing, but days
      // outside it are never listed. For example, with prayers stored only on the 1st and the 3rd,
      // every row for the 2nd is missing.
      CalendarDate fromDate = new CalendarDate(prayers.get(0).getDate());

      String uniqueKey;
      while (fromDate.isOnOrBefore(prayers.get(prayers.size() - 1).getDate())) {
        for (PrayerType prayerType : PrayerType.values()) {
          key = String.format(Locale.US, "%s|%s", fromDate.getDate().toString(), prayerType.getValue());
          if (PrayerType.DAYTIME.equals(prayerType)) {
            for (DaytimeHour hour : DaytimeHour.values()) {
              uniqueKey = prayerType.getValue() + "_" + hour.getValue();
              String prayerTitle = Liturgy.prayerTitles.get(uniqueKey);
              // Add on UI.
              String keyOrigin = String.format(Locale.US, "%s_%s", key, hour.getValue());
              if (!existSet.containsKey(keyOrigin)) {
                downloadedListAdapter.add(new DownloadedListItem(fromDate, prayerTitle, false));
                // Right after add, count - 1 is the position of the row just added, so the pending
                // key matches that row.
                pendingPrayers.put(downloadedListAdapter.getCount() - 1,
                    new PrayerInfo(fromDate, prayerType.getValue(), hour.getValue(), tmzone, group));
              } else {
                downloadedListAdapter.add(new DownloadedListItem(fromDate, prayerTitle, true));
              }
            }
          } else {
            String prayerTitle = Liturgy.prayerTitles.get(prayerType.getValue());
            // Add on UI.
            if (!existSet.containsKey(key)) {
              downloadedListAdapter.add(new DownloadedListItem(fromDate, prayerTitle, false));
              pendingPrayers.put(downloadedListAdapter.getCount() - 1,
                  new PrayerInfo(fromDate, prayerType.getValue(), null, tmzone, group));
            } else {
              downloadedListAdapter.add(new DownloadedListItem(fromDate, prayerTitle, true));
            }
          }
        }

        fromDate = fromDate.plusDays(1);
      }

      // Some downloaded prayers available.
      removeAllButton.setVisibility(View.VISIBLE);
      downloadedListView.setVisibility(View.VISIBLE);

    } else {
      // No downloaded prayers.
      removeAllButton.setVisibility(View.GONE);
      downloadedListView.setVisibility(View.GONE);
    }

    // Enable/Disable download-missing button.
    if (pendingPrayers != null && !pendingPrayers.isEmpty()) {
      downloadMissingButton.setVisibility(View.VISIBLE);
    }
  }

  private void loadReadings() {
    UserDto dto = MainActivity.getCurrentUser();
    // Readings require a current user with settings. Otherwise the user is sent to login and this
    // activity is finished, leaving the list untouched.
    if (dto == null || dto.getUserSettings() == null) {
      Intent intent = new Intent(getActivity(), LoginActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
      if (getActivity() != null) {
        getActivity().finish();
      }
      return;
    }

    if (pendingReadings == null) {
      pendingReadings = new LinkedHashMap<>();
    } else {
      pendingReadings.clear();
    }

    String tmzone = dto.getUserSettings().getTimezone();
    int group = dto.getUserSettings().getFeastGroup();
    // An empty timezone falls back to "Asia/Saigon".
    if (TextUtils.isEmpty(tmzone)) {
      tmzone = "Asia/Saigon";
    }

    downloadedListAdapter.clear();
    downloadMissingButton.setVisibility(View.GONE);
    HashMap<String, Boolean> existSet = new HashMap<>();

    ReadingRepository readingRepository = new ReadingRepository();
    List<Reading> readings = readingRepository.getAllSortedByDate();
    if (readings != null && !readings.isEmpty()) {
      for (Reading reading : readings) {
        // Readings are tracked one per date, so a day counts as present if any reading exists for
        // that date.
        existSet.put(reading.getDate().toString(), Boolean.TRUE);
      }

      CalendarDate fromDate = new CalendarDate(readings.get(0).getDate());

      // One row per day from the first to the last stored reading date, with no title. Missing
      // days are queued with the user's timezone and feast group.
      while (fromDate.isOnOrBefore(readings.get(readings.size() - 1).getDate())) {
        // Add on UI.
        if (!existSet.containsKey(fromDate.getDate().toString())) {
          downloadedListAdapter.add(new DownloadedListItem(fromDate, null, false));
          pendingReadings.put(downloadedListAdapter.getCount() - 1, new ReadingInfo(fromDate, tmzone, group));
        } else {
          downloadedListAdapter.add(new DownloadedListItem(fromDate, null, true));
        }

        fromDate = fromDate.plusDays(1);
      }

      // Some downloaded readings available.
      removeAllButton.setVisibility(View.VISIBLE);
      downloadedListView.setVisibility(View.VISIBLE);

    } else {
      // No downloaded readings.
      removeAllButton.setVisibility(View.GONE);
      downloadedListView.setVisibility(View.GONE);
    }

    // Enable/Disable download-missing button.
    if (pendingReadings != null && !pendingReadings.isEmpty()) {
      downloadMissingButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Refuses to run while a download of the selected type is in progress.
   */
  private void removeAll() {
    if (downloadTypeGroup.getCheckedRadioButtonId() == R.id.prayerTypeRadio) {
      if (org.telsafen.telsafen.repository.PrayerRepository.isRunning()) {
        ToastHelper.showToast(getActivity(), R.string.msg_already_downloading, ToastHelper.ToastType.WARNING);
        return;
      }
      PrayerRepository repository = new PrayerRepository();
      repository.clearAll();
      // Success is judged after reloading from storage. The list must come back empty, meaning
      // nothing of this type remains stored.
      loadPrayers();

      if (downloadedListAdapter.isEmpty()) {
        ToastHelper.showToast(getActivity(), R.string.msg_prayer_remove_success, ToastHelper.ToastType.SUCCESS);
      } else {
        ToastHelper.showToast(getActivity(), R.string.msg_content_remove_fail, ToastHelper.ToastType.ERROR);
      }

    } else if (downloadTypeGroup.getCheckedRadioButtonId() == R.id.readingTypeRadio) {
      if (org.telsafen.telsafen.repository.ReadingRepository.isRunning()) {
        ToastHelper.showToast(getActivity(), R.string.msg_already_downloading, ToastHelper.ToastType.WARNING);
        return;
      }
      ReadingRepository repository = new ReadingRepository();
      // Reloads the reading list after clearing. Success again means an empty adapter.
      repository.clear();
      loadReadings();

      if (downloadedListAdapter.isEmpty()) {
        ToastHelper.showToast(getActivity(), R.string.msg_reading_remove_success, ToastHelper.ToastType.SUCCESS);
      } else {
        ToastHelper.showToast(getActivity(), R.string.msg_content_remove_fail, ToastHelper.ToastType.ERROR);
      }
    }
  }

  /**
   * Colours the selected type label with the accent and greys the other, then loads that type. Any
   * id other than prayerTypeRadio loads readings.
   */
  private void switchType(@IdRes int checkedId) {
    if (checkedId == R.id.prayerTypeRadio) {
      prayerTypeText.setTextColor(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(), R.color.colorAccent));
      readingTypeText.setTextColor(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(), R.color.disable_color));
      loadPrayers();
    } else {
      prayerTypeText.setTextColor(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(), R.color.disable_color));
      readingTypeText.setTextColor(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(), R.color.colorAccent));
      loadReadings();
    }
  }

}
