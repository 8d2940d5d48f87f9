/*
 * Lets the user pick how many days ahead prayers and readings are kept offline, then saves that
 * choice and schedules or cancels background downloading. initViews binds the views, links each
 * switch to its day selector, and caps both selectors at the user's offline date range; if no
 * range is available it sends the user to login. A selector value above zero checks its switch,
 * while checking a switch at 0 days fills in the maximum and unchecking resets it to 0.
 * saveSettings stores both day counts, enqueues or cancels the auto-download job, and starts an
 * immediate range download for each enabled type.
 */
package org.telsafen.telsafen.download.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.repository.PrayerRepository;
import org.telsafen.telsafen.repository.ReadingRepository;
import org.telsafen.telsafen.gui.activity.LoginActivity;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.gui.widget.NumberSelector;
import org.telsafen.telsafen.gui.widget.UvnTextView;
import org.telsafen.telsafen.gui.widget.ToastHelper;
import org.telsafen.telsafen.scheduler.WorkScheduler;
import org.telsafen.telsafen.scheduler.job.AutoDownloadJob;
import org.telsafen.telsafen.model.dao.User;
import org.telsafen.telsafen.model.dto.UserDto;
import org.telsafen.telsafen.repository2.UserRepository;

public class AutoDownloadFragment extends Fragment {

  private SwitchCompat prayerSwitch;
  private SwitchCompat readingSwitch;
  private NumberSelector prayerDaySelector;
  private NumberSelector readingDaySelector;
  private UvnTextView prayerTypeText;
  private UvnTextView readingTypeText;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_download_tab_auto, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews();
  }

  /**
   * Returns early if the fragment has no view yet. Listeners are attached before any values are
   * applied.
   */
  private void initViews() {
    View view = getView();
    if (view == null) {
      return;
    }
    prayerTypeText = view.findViewById(R.id.prayerTypeText);
    readingTypeText = view.findViewById(R.id.readingTypeText);
    prayerSwitch = view.findViewById(R.id.autoDownloadPrayerSwitch);
    readingSwitch = view.findViewById(R.id.autoDownloadReadingSwitch);
    prayerDaySelector = view.findViewById(R.id.prayerDaySelector);
    readingDaySelector = view.findViewById(R.id.readingDaySelector);

    CompoundButton.OnCheckedChangeListener switchListener = this::onSwitchChanged;
    readingSwitch.setOnCheckedChangeListener(switchListener);
    prayerSwitch.setOnCheckedChangeListener(switchListener);

    NumberSelector.OnValueChangeListener selectorListener = this::onDayValueChanged;
    prayerDaySelector.setOnValueChangeListener(selectorListener);
    readingDaySelector.setOnValueChangeListener(selectorListener);

    view.findViewById(R.id.autoDownloadSaveButton).setOnClickListener(this::onSaveClicked);

    // Get max offline value
    UserDto dto = MainActivity.getCurrentUser();
    // With no current user or no offline range there is no maximum to apply. The user is sent to
    // LoginActivity on a cleared task, this activity is finished, and the stored day counts are
    // never loaded.
    if (dto == null || dto.getOfflineDateRange() == null) {
      Intent intent = new Intent(getActivity(), LoginActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
      if (getActivity() != null) {
        getActivity().finish();
      }
      return;
    }
    // Both selectors share one upper bound, the user's offline date range.
    prayerDaySelector.setMax(dto.getOfflineDateRange());
    readingDaySelector.setMax(dto.getOfflineDateRange());

    // Get current settings
    UserRepository userRepository = new UserRepository();
    User user = userRepository.getUser();

    // Stored day counts come from the local user record. With no record, both start at 0, which
    // means disabled.
    if (user != null) {
      prayerDaySelector.setValue(user.getPrayerOfflineDay());
      readingDaySelector.setValue(user.getReadingOfflineDay());
    } else {
      prayerDaySelector.setValue(0);
      readingDaySelector.setValue(0);
    }
  }

  /**
   * fromUser is ignored, so programmatic value changes also update the switches.
   */
  private void onDayValueChanged(@NonNull NumberSelector selector, int value, boolean fromUser) {
    updateSwitch(selector, value);
  }

  /**
   * Any selector other than prayerDaySelector is treated as the reading selector. For example, a
   * value of 3 checks the switch and 0 unchecks it.
   */
  private void updateSwitch(@NonNull NumberSelector selector, int currentValue) {
    if (selector.getId() == R.id.prayerDaySelector) {
      prayerSwitch.setChecked(currentValue > 0);
    } else {
      readingSwitch.setChecked(currentValue > 0);
    }
  }

  private void onSaveClicked(View v) {
    saveSettings();
  }

  /**
   * Each unchecked type first cancels its repository download. Both day counts are saved whatever
   * the switch states.
   */
  private void saveSettings() {
    if (!prayerSwitch.isChecked()) {
      PrayerRepository.cancel();
    }
    if (!readingSwitch.isChecked()) {
      ReadingRepository.cancel();
    }

    UserRepository userRepository = new UserRepository();
    userRepository.setOfflineDays(prayerDaySelector.getValue(), readingDaySelector.getValue());

    // If either type is on, the job is enqueued. If both are off, the job named
    // "AUTO_DOWNLOAD_JOB" is cancelled instead.
    if (prayerSwitch.isChecked() || readingSwitch.isChecked()) {
      WorkScheduler.enqueue(new AutoDownloadJob());
      ToastHelper.showToast(getActivity(), R.string.msg_auto_download_save_success,
          ToastHelper.ToastType.SUCCESS);
    } else {
      WorkScheduler.cancelJob("AUTO_DOWNLOAD_JOB");
      ToastHelper.showToast(getActivity(), R.string.msg_auto_download_disable,
          ToastHelper.ToastType.SUCCESS);
    }

    // The immediate download needs today's date. Without it the settings are still saved, but
    // nothing is fetched now.
    UserDto dto = MainActivity.getCurrentUser();
    if (dto == null || dto.getToday() == null) {
      return;
    }

    // With no user settings, the timezone stays null and the feast group stays 1.
    String tmzone = null;
    int group = 1;
    if (dto.getUserSettings() != null) {
      tmzone = dto.getUserSettings().getTimezone();
      group = dto.getUserSettings().getFeastGroup();
    }

    // The range runs from today to today plus the selected day count. For example, 7 selected days
    // gives today through today + 7.
    if (prayerSwitch.isChecked()) {
      PrayerRepository repo = new PrayerRepository();
      repo.downloadRangeQuietly(dto.getToday(), dto.getToday().plusDays(prayerDaySelector.getValue()),
          tmzone, group);
    }
    if (readingSwitch.isChecked()) {
      ReadingRepository repository = new ReadingRepository();
      repository.downloadReadingRangeQuietly(dto.getToday(), dto.getToday().plusDays(readingDaySelector.getValue()),
          tmzone, group);
    }
  }

  /**
   * Checking a switch while its selector reads 0 sets the selector to its maximum, so an enabled
   * type never has an empty range. Unchecking resets the selector to 0 and greys the label. Any
   * button other than the prayer switch is treated as the reading switch.
   */
  private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {

    if (buttonView.getId() == R.id.autoDownloadPrayerSwitch) {
      if (isChecked) {
        if (prayerDaySelector.getValue() == 0) {
          prayerDaySelector.setValue(prayerDaySelector.getMax());
        }
        prayerTypeText.setTextColor(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(), R.color.colorAccent));
      } else {
        prayerDaySelector.setValue(0);
        prayerTypeText.setTextColor(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(), R.color.disable_color));
      }
    } else {
      if (isChecked) {
        if (readingDaySelector.getValue() == 0) {
          readingDaySelector.setValue(readingDaySelector.getMax());
        }
        readingTypeText.setTextColor(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(), R.color.colorAccent));
      } else {
        readingDaySelector.setValue(0);
        readingTypeText.setTextColor(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(), R.color.disable_color));
      }
    }
  }

}
