/*
 * Shows the Mass readings for a date in the inherited web view, lets the user switch feast and
 * date, and plays the readings' audio. Unlike the prayer tab, the page is loaded first.
 * restoreState calls loadPage, and onPageLoaded then fetches readings through loadReadings when
 * needed. The response goes to applyResponse, which stores the readings and date, rebuilds the
 * feast picker and calls showReading(0). showReading sends the reading to the page and fills the
 * shared audio player. While the fragment is resumed, a track listener scrolls the page to the
 * part that matches the playing track.
 */
package org.telsafen.telsafen.fragment.reading;

import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;

import org.telsafen.telsafen.R;
import org.telsafen.telsafen.constant.Liturgy;
import org.telsafen.telsafen.ui.fragment.AudioPlayerFragment;
import org.telsafen.telsafen.ui.fragment.CalendarFragment;
import org.telsafen.telsafen.ui.fragment.FeastFragment;
import org.telsafen.telsafen.ui.fragment.ReadingOptionFragment;
import org.telsafen.telsafen.repository.ReadingRepository;
import org.telsafen.telsafen.callback.ReadingResponseListener;
import org.telsafen.telsafen.repository2.UserRepository;
import org.telsafen.telsafen.util.ConnectivityMonitor;
import org.telsafen.telsafen.util.CalendarDate;
import org.telsafen.telsafen.util.AudioPlayer;
import org.telsafen.telsafen.util.PrefsUtil;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.gui.widget.LoadingDialog;
import org.telsafen.telsafen.gui.widget.ToastHelper;
import org.telsafen.telsafen.model.dao.User;
import org.telsafen.telsafen.model.dto.AudioTrack;
import org.telsafen.telsafen.model.dto.ReadingInfo;
import org.telsafen.telsafen.model.dto.UserSetting;
import org.telsafen.telsafen.model.dto.reading_response.ReadingFeast;
import org.telsafen.telsafen.model.dto.reading_response.ReadingResponse;

public class ReadingFragment extends ReadingBaseFragment implements ReadingOptionFragment.Listener {

    /**
     * One entry per feast, in the order the feast picker lists them, so a picked index selects the
     * matching reading.
     */
    private ArrayList<ReadingFeast> massReadings;
    /**
     * The playlist of the reading now shown, kept so restoreState can put it back into the shared
     * player.
     */
    private ArrayList<AudioTrack> audioTracks;

    /**
     * The date of the last response. It presets the calendar and lets onDateChanged skip same-day
     * picks.
     */
    private CalendarDate selectedDate;

    private final CalendarFragment dateSelector = new CalendarFragment();
    /**
     * Replaced in applyResponse so each response gets a fresh list of feasts.
     */
    private FeastFragment feastSelector = new FeastFragment();
    private final ReadingOptionFragment optionSelector = new ReadingOptionFragment();
    private final AudioPlayerFragment audioSelector = new AudioPlayerFragment();

    private final ReadingRepository readingRequest = new ReadingRepository();

    //đang tải dữ liệu
    private boolean loading = false;

    //gọi callback của readingRequest, quyết định hiển thị bài đọc ngày nào
    private final ReadingResponseListener readingCallback = new ReadingResponseListener() {

        @Override
        public void onSuccess(ReadingResponse response) {
            // An empty or missing reading list leaves the current page as it was, while the dialog
            // and loading flag are still reset.
            if (response != null && response.getMassReading() != null && !response.getMassReading().isEmpty()) {
                applyResponse(response);
            }
            LoadingDialog.dismissCurrent();
            loading = false;
        }

        @Override
        public void onFailure(String errorMessage) {
            LoadingDialog.dismissCurrent();
            if (getActivity() != null) {
                ToastHelper.showMessage(getActivity(), errorMessage, ToastHelper.ToastType.ERROR);
            }
            // Clearing the flag lets a later call to loadReadings run again after a failure.
            loading = false;
        }

    };

    private final CalendarFragment.OnDateSelectedListener dateCallback = this::onDateChanged;
    private final FeastFragment.OnFeastSelectedListener feastCallback = this::onFeastChosen;

    //hiển thị bài đọc
    private void showReading(final int feastIndex) {
        //kiểm tra không null thì mới chạy
        if (massReadings != null && !massReadings.isEmpty() && feastIndex < massReadings.size()) {

            //show readings
            ReadingFeast currentReading = massReadings.get(feastIndex);
            contentWebView.callJs("changeMassReading", currentReading.getReading());

            contentWebView.callJs("setBold", bold);
            contentWebView.callJs("setFontSizeAdjust", fontSize);
            contentWebView.setVisibility(View.VISIBLE);

            //set playlist for audio
            AudioPlayer.getInstance().clearPlaylist();
            // The playlist is replaced by the reading's tracks. The audio button is enabled only
            // while connected and is disabled when the reading has no audio.
            if (currentReading.getAudioList() != null && !currentReading.getAudioList().isEmpty()) {
                audioTracks = currentReading.getAudioList();
                AudioPlayer.getInstance().setPlaylist(audioTracks);
                setButtonEnabledState(toolbarAudioButton, ConnectivityMonitor.getInstance().isConnected());
            } else {
                audioTracks = null;
                setButtonEnabledState(toolbarAudioButton, false);
            }
        }

    }

    //tải dữ liệu bài đọc
    private void loadReadings(CalendarDate selectedDate) {
        // A call made while a fetch is pending is ignored, and its date is not kept.
        if (loading) {
            return;
        }
        loading = true;

        String timezone;
        int feastGroup;

        if (MainActivity.getCurrentUser() != null && MainActivity.getCurrentUser().getUserSettings() != null) {
            timezone = MainActivity.getCurrentUser().getUserSettings().getTimezone();
            feastGroup = MainActivity.getCurrentUser().getUserSettings().getFeastGroup();
        } else {
            UserRepository userRepo = new UserRepository();
            User currentUser = userRepo.getUser();

            //set state theo cài đặt đã lưu
            if (currentUser != null && currentUser.getUserSetting() != null) {
                timezone = currentUser.getUserSetting().getTimezone();
                feastGroup = currentUser.getUserSetting().getFeastGroup();
            } else {
                timezone = "Asia/Saigon";
                feastGroup = 1;
            }
        }

        if (getActivity() != null) {
            LoadingDialog.show(getActivity(), R.string.msg_reading_loading);
        }

        // Without a date the request carries only timezone and feast group. The date of the
        // response then becomes selectedDate.
        if (selectedDate == null) {
            //gọi request với readingRequest để lấy về bài đọc
            readingRequest.fetchReading(new ReadingInfo(timezone, feastGroup), readingCallback);
        } else {
            readingRequest.fetchReading(new ReadingInfo(selectedDate, timezone, feastGroup), readingCallback);
        }
    }

    //Phục hồi trạng thái/bài đọc khi quay lại Tab này
    private void restoreState() {
        // With readings held and no reload flagged, only the audio list is restored, and only if
        // the shared player is empty.
        if (!reloadNeeded && massReadings != null && !massReadings.isEmpty()) {
            if (audioTracks != null && !audioTracks.isEmpty()) {
                AudioPlayer audioPlayer = AudioPlayer.getInstance();
                if (audioPlayer.isPlaylistEmpty()) {
                    audioPlayer.setPlaylist(audioTracks);
                }
            }
        } else {
            // A fresh page is loaded. onPageLoaded fetches the readings and clears reloadNeeded.
            contentWebView.setVisibility(View.INVISIBLE);
            loadPage("massReading");
        }

        boolean connected = ConnectivityMonitor.getInstance().isConnected();
        updateAudioButton(connected);
    }

    //phương thức cho CalendarFragment.OnDateSelectedListener
    private void onDateChanged(CalendarDate date) {
        // Picking the day already shown does nothing. Any other day starts a fetch.
        if (CalendarDate.isDifferentDay(date, selectedDate)) {
            loadReadings(date);
        }
    }

    //khi chọn lễ khác -> đổi bài đọc khác trong ngày
    private void onFeastChosen(final boolean feastChanged, final int feastIndex, final int feastTypeIndex) {
        // The feast index picks the reading directly; the type index and feastChanged flag are
        // not used in this fragment.
        showReading(feastIndex);
    }

    //xử lý dữ liệu vừa nhận được
    private void applyResponse(final ReadingResponse response) {
        // Readings and date are replaced before the feast picker is rebuilt, so a pick made
        // afterwards indexes the new list.
        massReadings = response.getMassReading();
        selectedDate = response.getSelectedDate();

        //cập nhật lại today của ứng dụng
        if (MainActivity.getCurrentUser() != null && (ConnectivityMonitor.getInstance().isConnected() || MainActivity.getCurrentUser().getToday() == null)) {
            MainActivity.getCurrentUser().setToday(response.getToday());
        }

        feastSelector = new FeastFragment();
        // The feast button is enabled only for two or more feasts. A single feast leaves it
        // disabled.
        if (response.getFeastList() != null && response.getFeastList().size() > 1) {
            feastSelector.setFeastItems(response.getFeastList());
            setButtonEnabledState(toolbarFeastButton, true);
        } else {
            setButtonEnabledState(toolbarFeastButton, false);
        }

        showReading(0);
    }

    //cuộn đến track audio đang phát
    private void scrollToTrack(AudioTrack currentTrack) {
        // Scrolls only for a track that names an HTML class. Other tracks leave the position
        // unchanged.
        if (currentTrack != null && !TextUtils.isEmpty(currentTrack.getHtmlClass())) {
            contentWebView.callJs("scrollTo", currentTrack.getHtmlClass());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The track listener is removed on pause so the shared player does not scroll this page
        // while the page is not in front; onResume sets it again.
        AudioPlayer.getInstance().setTrackListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        restoreState();

        // If audio is already playing, the page jumps to the current track at once. After that,
        // the listener follows later track changes.
        if (AudioPlayer.getInstance().isPlaying()) {
            scrollToTrack(AudioPlayer.getInstance().getCurrentTrack());
        }

        AudioPlayer.getInstance().setTrackListener( (track) ->
                this.scrollToTrack(track)
        );

    }

    @Override
    protected boolean isScrollContinuityEnabled() {
        // Defaults to off when no preference is stored.
        return PrefsUtil.getBoolean(getActivity(), getString(R.string.reading_scroll_continuity_key), false);
    }

    @Override
    protected int getScrollSpeed() {
        // Defaults to 50 when no preference is stored.
        return PrefsUtil.getInt(getActivity(), getString(R.string.reading_scroll_speed_key), 50);
    }

    @Override
    public void reloadIfEmpty() {
        // Fetches only when no readings are held, so content already shown is not replaced.
        if (massReadings == null || massReadings.isEmpty()) {
            loadReadings(null);
        }
    }

    @Override
    protected void onPageLoaded() {
        applyTheme(Liturgy.themeColorsNoTitle, backgroundColor, textColorScheme, false);
        // Readings are fetched when a reload was flagged or none are held. Otherwise the page only
        // gets its theme.
        if (reloadNeeded || massReadings == null || massReadings.isEmpty()) {
            loadReadings(null);
            reloadNeeded = false;
        }
    }

    @Override
    public void onToolbarItemClick(View view) {
        super.onToolbarItemClick(view);

        int vId = view.getId();
        if (vId == R.id.toolbarDate) {
            // The calendar is preset to the shown date. When offline, the range is bounded by
            // locally stored dates; when online, or when no bounds are stored, both limits are
            // null.
            dateSelector.setListener(this.dateCallback);
            dateSelector.setSelectedDate(selectedDate);
            boolean online = ConnectivityMonitor.getInstance().isConnected();
            Date[] readingDateLimits = null;
            Date fromDate = null, toDate = null;

            //nếu offline thì giới hạn khoảng ngày chọn được
            if (!online) {
                org.telsafen.telsafen.repository2.ReadingRepository dateRepository =
                        new org.telsafen.telsafen.repository2.ReadingRepository();
                readingDateLimits = dateRepository.getDateRange();
            }

            if (readingDateLimits != null) {
                fromDate = readingDateLimits[0];
                toDate = readingDateLimits[1];
            }

            dateSelector.setDateRange(fromDate, toDate);
            dateSelector.show(view, getChildFragmentManager(), "calendar", this);
        } else if (vId == R.id.toolbarFeast) {
            feastSelector.setListener(this.feastCallback);
            feastSelector.show(view, getChildFragmentManager(), "feast", this);
        } else if (vId == R.id.toolbarOption) {
            // The first-prayer option is turned off because this tab ignores onFirstPrayerChanged.
            optionSelector.disableFirstPrayer();
            optionSelector.setListener(this);
            optionSelector.setFontSize(fontSize);
            optionSelector.setScrollContinuous(scrollContinuity);
            optionSelector.setScrollSpeed(scrollSpeed);
            optionSelector.setDefaultBackgroundColor(backgroundColor);
            optionSelector.setTextColorScheme(textColorScheme);
            optionSelector.show(view, getChildFragmentManager(), "option", this);
        } else if (vId == R.id.toolbarAudio) {
            audioSelector.show(view, getChildFragmentManager(), "audio", this);
        }

    }

    @Override
    public void onScrollContinuousChanged(boolean isContinuous) {
        saveScrollContinuity(R.string.reading_scroll_continuity_key, isContinuous);
    }

    @Override
    public void onScrollSpeedChanged(int scrollSpeed) {
        saveScrollSpeed(R.string.reading_scroll_speed_key, scrollSpeed);
    }

    @Override
    public void onBackgroundColorChanged(String color, boolean save) {
        applyTheme(Liturgy.themeColorsNoTitle, color, null, save);
    }

    @Override
    public void onBoldChanged(boolean isBold) {
        bold = isBold;
        contentWebView.callJs("setBold", isBold);
    }

    @Override
    public void onTextColorSchemeChanged(String colorScheme) {
        applyTheme(Liturgy.themeColorsNoTitle, null, colorScheme, true);
    }

    @Override
    public void onFontSizeChanged(int fontSize) {
        this.fontSize = fontSize;
        contentWebView.callJs("setFontSizeAdjust", fontSize);
    }

    public void refreshSettings() {
        optionSelector.markForShow();
        // Needs a signed-in user with settings. Only font size and bold are refreshed; a changed
        // value triggers its handler.
        UserSetting userSettings = MainActivity.getCurrentUser().getUserSettings();

        //refresh font size
        if (userSettings.getFontSize() != fontSize) {
            onFontSizeChanged(userSettings.getFontSize());
        }

        //refresh bold
        if (userSettings.isBold() != bold) {
            onBoldChanged(userSettings.isBold());
        }
    }

    @Override
    public void onFirstPrayerChanged(Liturgy.PrayerType prayerType) {
        //isn't implemented for this tab
    }
}
