/*
 * Lets the user download prayers or readings for a chosen date range, for offline use. The start
 * date comes from a calendar picker and the number of days comes from a selector, and both feed
 * the end-date label. The download button sends the range, the user's timezone and the feast group
 * to PrayerRepository or ReadingRepository, depending on the checked radio button.
 * downloadListener drives the progress dialog and the result toasts, and a cancel in the dialog
 * goes to whichever repository is checked. bindViews must run in onViewCreated, once the view
 * exists; it sends the user to login when there is no user or no offline range.
 */
package org.telsafen.telsafen.download.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.gui.activity.LoginActivity;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.gui.widget.ButtonEx;
import org.telsafen.telsafen.gui.widget.DownloadProgressDialog;
import org.telsafen.telsafen.gui.widget.NumberSelector;
import org.telsafen.telsafen.gui.widget.ToastHelper;
import org.telsafen.telsafen.gui.widget.UvnTextView;
import org.telsafen.telsafen.model.dto.DownloadProgress;
import org.telsafen.telsafen.model.dto.UserDto;
import org.telsafen.telsafen.repository.PrayerRepository;
import org.telsafen.telsafen.repository.ReadingRepository;
import org.telsafen.telsafen.callback.DownloadListener;
import org.telsafen.telsafen.download.state.DownloadState;
import org.telsafen.telsafen.ui.fragment.CalendarFragment;
import org.telsafen.telsafen.util.CalendarDate;

/**
 * 수동 다운로드 탭
 */
public class DownloadManualFragment extends Fragment {

  // UI 컴포넌트 참조
  private UvnTextView prayerTypeLabel;
  private UvnTextView readingTypeLabel;
  private RadioGroup downloadTypeGroup;
  private NumberSelector dayNumSelector;
  private UvnTextView downloadEndDateLabel;
  private ButtonEx downloadStartDateButton;

  /**
   * One picker instance is reused; its listener and date are set again each time it opens.
   */
  private final CalendarFragment calendarPicker = new CalendarFragment();
  /**
   * The download start date; bindViews replaces it with the user's stored today, and each calendar
   * choice replaces it again.
   */
  private CalendarDate selectedDate = new CalendarDate();

  /**
   * 다운로드 진행 상황 콜백
   */
  private final DownloadListener downloadListener = new DownloadListener() {

    // Called with the item count when a download begins; the cancel hook is set first so the
    // dialog can cancel as soon as it is shown.
    @Override
    public void onCountChanged(int count) {
      // 다운로드 취소 콜백 설정 후 dialog 표시
      DownloadProgressDialog.setCancelCallback(() -> cancelDownload());
      DownloadProgressDialog.show(getContext(), getString(R.string.msg_start_download), count);
    }

    @Override
    public void onDownloadUpdate(DownloadProgress progress) {
      DownloadProgressDialog.updateProgress(
          progress.isSuccess(), progress.getProgress(),
          progress.getMainMessage(), progress.getSubMessage()
      );
    }

    @Override
    public void onDownloadFinished(boolean isSuccess) {
      // Closes the progress dialog before the toast, whether the download succeeded or failed.
      DownloadProgressDialog.dismissCurrent();

      if (isSuccess) {
        // 다운로드 성공
        ToastHelper.showToast(getActivity(), R.string.msg_download_success, ToastHelper.ToastType.SUCCESS);
      } else {
        // 다운로드 실패
        ToastHelper.showToast(getActivity(), R.string.msg_download_fail, ToastHelper.ToastType.ERROR);
      }
    }
  };

  /**
   * 수동 다운로드 시작 날짜 선택 리스너
   */
  private final CalendarFragment.OnDateSelectedListener dateSelectListener =
      this::onDateSelected;

  /**
   * 수동 다운로드 종료 날짜 UI를 업데이트한다.
   */
  private void updateEndDate(int numDay) {
    // Zero days makes the end the same as the start; for example, a value of 3 shows the start
    // date plus 3 days.
    if (numDay == 0) downloadEndDateLabel.setText(selectedDate.toString());
    else downloadEndDateLabel.setText(selectedDate.plusDays(numDay).toString());
  }

  /**
   * 레이아웃에서 뷰 참조를 찾고 이벤트 리스너를 설정한다.
   */
  private void bindViews() {
    View view = getView();
    // Without a view no references or listeners are set, and every later handler depends on them.
    if (view == null) return;

    // 뷰 참조 초기화
    prayerTypeLabel = view.findViewById(R.id.prayerTypeText);
    readingTypeLabel = view.findViewById(R.id.readingTypeText);
    downloadTypeGroup = view.findViewById(R.id.downloadTypeRadioGroup);
    dayNumSelector = view.findViewById(R.id.dayNumSelector);
    downloadEndDateLabel = view.findViewById(R.id.downloadEndDateText);
    downloadStartDateButton = view.findViewById(R.id.downloadStartDateButton);

    // 이벤트 리스너 설정
    android.view.View.OnClickListener typeListener = this::onTypeLabelClicked;
    // Both labels share one handler, which uses each label's tag to choose the radio button to
    // check.
    prayerTypeLabel.setOnClickListener(typeListener);
    readingTypeLabel.setOnClickListener(typeListener);
    downloadTypeGroup.setOnCheckedChangeListener(this::onDownloadTypeChanged);
    dayNumSelector.setOnValueChangeListener(this::onDayNumChanged);
    downloadStartDateButton.setOnClickListener(this::onStartDateClicked);
    view.findViewById(R.id.manualDownloadButton).setOnClickListener(this::onManualDownloadClicked);

    // 유저 정보 로드 및 초기 날짜 설정
    UserDto userDto = MainActivity.getCurrentUser();
    // The offline range sets the selector's limit, so without it, or without a user, the screen
    // cannot be set up and the user is sent to login.
    if (userDto != null && userDto.getOfflineDateRange() != null) {
      // Without a stored today the start stays the default date, as in onDateSelected.
      if (userDto.getToday() != null) selectedDate = userDto.getToday();
      downloadStartDateButton.setText(selectedDate.toString());
      dayNumSelector.setMax(userDto.getOfflineDateRange());
      // The selector starts at its maximum, so by default the download covers the full offline
      // range.
      dayNumSelector.setValue(userDto.getOfflineDateRange());
    } else {
      // Clears the stack above login and then finishes this activity, so Back does not return
      // here.
      Intent intent = new Intent(getActivity(), LoginActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
      // finish is called only when the fragment is still attached to an activity.
      if (getActivity() != null) getActivity().finish();
    }
  }

  /**
   * 다운로드 유형 라디오 버튼 변경 시 호출
   */
  private void onDownloadTypeChanged(RadioGroup group, int checkedId) {
    highlightSelectedType(checkedId);
  }

  /**
   * 다운로드 기간 숫자 선택기 값 변경 시 호출
   */
  private void onDayNumChanged(NumberSelector picker, int value, boolean fromUser) {
    updateEndDate(value);
  }

  /**
   * 시작 날짜 버튼 클릭 시 호출
   */
  private void onStartDateClicked(android.view.View v) {
    openCalendarPicker();
  }

  /**
   * 수동 다운로드 버튼 클릭 시 호출
   */
  private void onManualDownloadClicked(android.view.View v) {
    startManualDownload();
  }

  /**
   * 사용자가 선택한 날짜 범위로 수동 다운로드를 시작한다.
   */
  private void startManualDownload() {
    // Timezone and feast group are read from the current user when the button is pressed, not when
    // the view is bound.
    String timezone = MainActivity.getCurrentUser().getUserSettings().getTimezone();
    int feastGroup = MainActivity.getCurrentUser().getUserSettings().getFeastGroup();

    // 다운로드 종료 날짜 계산
    CalendarDate downloadEndDate = selectedDate;
    int numDay = dayNumSelector.getValue();
    // This uses the same end-date rule as updateEndDate, so the range sent matches the label on
    // screen.
    if (numDay > 0) downloadEndDate = selectedDate.plusDays(numDay);

    // 선택된 유형에 따라 다운로드 실행
    DownloadState state = null;
    // state stays null when neither type is checked, so nothing downloads and no toast is shown.
    if (downloadTypeGroup.getCheckedRadioButtonId() == R.id.prayerTypeRadio) {
      PrayerRepository repo = new PrayerRepository();
      state = repo.downloadRange(selectedDate, downloadEndDate, timezone, feastGroup, downloadListener);
      // DOWNLOADED means the range is already stored, and the user gets an info toast.
      if (DownloadState.DOWNLOADED.equals(state)) {
        ToastHelper.showToast(getActivity(), R.string.msg_prayer_already_download, ToastHelper.ToastType.INFO);
      }

    } else if (downloadTypeGroup.getCheckedRadioButtonId() == R.id.readingTypeRadio) {
      ReadingRepository repo = new ReadingRepository();
      state = repo.downloadReadingRange(selectedDate, downloadEndDate, timezone, feastGroup, downloadListener);
      if (DownloadState.DOWNLOADED.equals(state)) {
        ToastHelper.showToast(getActivity(), R.string.msg_reading_already_download, ToastHelper.ToastType.INFO);
      }
    }

    // 이미 다운로드 중인 경우 토스트 메시지 표시
    if (DownloadState.DOWNLOADING.equals(state)) {
      // The already-downloading check applies to whichever repository was called.
      ToastHelper.showToast(getActivity(), R.string.msg_already_downloading, ToastHelper.ToastType.INFO);
    }
  }

  /**
   * 캘린더 날짜 선택 다이얼로그를 연다.
   */
  private void openCalendarPicker() {
    // The listener and current start date are set before show, so the picker opens on the date now
    // in use.
    calendarPicker.setListener(dateSelectListener);
    calendarPicker.setSelectedDate(selectedDate);
    calendarPicker.show(downloadStartDateButton, getFragmentManager(), "calendar", null);
  }

  private void onDateSelected(CalendarDate date) {
    selectedDate = date;
    downloadStartDateButton.setText(date.toString());

    UserDto userDto = MainActivity.getCurrentUser();
    // Without a stored today, the default date is used for the online-range check.
    CalendarDate today = userDto.getToday() != null ? userDto.getToday() : new CalendarDate();
    if (userDto.getOfflineDateRange() != null) {
      // The limit is first reset to the full offline range, which undoes any lower limit set by an
      // earlier selection.
      dayNumSelector.setMax(userDto.getOfflineDateRange());

      // 온라인 서비스 기한을 초과하는 경우 다운로드 범위 제한
      if (date.isAfter(today.getDate()) && userDto.getOnlineDateRange() != null) {
        // Example: with an online range of 30 and a date 20 days after today, remainingDays is 10;
        // with an offline range of 14 the limit becomes 10 and a value of 14 is lowered to 10. A
        // date more than 30 days out gives a negative remainingDays, which is passed on as is.
        int betweenDay = CalendarDate.daysBetween(today, date);
        int remainingDays = userDto.getOnlineDateRange() - betweenDay;
        if (remainingDays < userDto.getOfflineDateRange()) {
          dayNumSelector.setMax(remainingDays);
          if (dayNumSelector.getValue() > remainingDays) dayNumSelector.setValue(remainingDays);
        }
      }
    }

    // 종료 날짜 업데이트
    if (dayNumSelector.getValue() > 0) {
      CalendarDate endDate = selectedDate.plusDays(dayNumSelector.getValue());
      downloadEndDateLabel.setText(endDate.toString());
    } else {
      downloadEndDateLabel.setText(selectedDate.toString());
    }
  }

  /**
   * 기도문/성경 유형 라벨 영역을 터치하면 해당 라디오 버튼을 체크한다.
   */
  private void onTypeLabelClicked(View v) {
    // The tag must hold a whole number that is the index of an AppCompatRadioButton child of the
    // group, or parsing or the cast fails.
    String tag = v.getTag().toString();
    int index = Integer.parseInt(tag);

    AppCompatRadioButton radioButton = (AppCompatRadioButton) downloadTypeGroup.getChildAt(index);
    // Checking the button fires the group's change listener, which updates the label colours.
    radioButton.setChecked(true);
  }

  /**
   * 선택된 다운로드 유형에 따라 라벨 텍스트 색상을 변경한다.
   */
  private void highlightSelectedType(int checkedRadioButtonId) {

    // Any other id, including none checked, highlights the reading label.
    if (checkedRadioButtonId == R.id.prayerTypeRadio) {
      prayerTypeLabel.setTextColor(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(), R.color.colorAccent));
      readingTypeLabel.setTextColor(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(), R.color.disable_color));

    } else {
      prayerTypeLabel.setTextColor(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(), R.color.disable_color));
      readingTypeLabel.setTextColor(ContextCompat.getColor(Telsafen.getInstance().getApplicationContext(), R.color.colorAccent));
    }
  }

  /**
   * 다운로드 진행 대화상자에서 취소 시 호출됩니다.
   * 선택된 유형(기도문/말씀)의 다운로드 작업 취소를 요청합니다.
   */
  private void cancelDownload() {
    // Only the repository of the type checked right now is cancelled.
    if (downloadTypeGroup.getCheckedRadioButtonId() == R.id.prayerTypeRadio) {
      PrayerRepository.cancel();

    } else if (downloadTypeGroup.getCheckedRadioButtonId() == R.id.readingTypeRadio) {
      ReadingRepository.cancel();
    }
  }

  @Override
  public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Views are bound here because getView() only returns the layout after onCreateView has
    // returned it.
    bindViews();
  }

  @Override
  public android.view.View onCreateView(android.view.LayoutInflater inflater, ViewGroup parent, Bundle args) {
    // attachToRoot is false because the fragment manager attaches the returned view itself.
    return inflater.inflate(R.layout.fragment_download_tab_manual, parent, false);
  }
}
