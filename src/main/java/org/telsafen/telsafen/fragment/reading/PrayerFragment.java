/*
 * Shows the prayer of the hours for a chosen date and prayer type in the web view inherited from
 * the base class, and lets the user pick the date, the feast and its type, and the audio.
 * restoreState either reuses the feasts already held or calls loadPrayers. loadPrayers sends
 * timezone, feast group and selection to the repository. The response goes to applyResponse, which
 * stores the feasts, rebuilds the feast picker and asks for the page with loadPage. onPageLoaded
 * then calls showPrayer, which pushes the chosen feast to the page through callJs calls and sets
 * up the audio playlist. The fields selection, feastList and savedFeastSelection are shared by
 * these steps, and the loading flag keeps fetches from overlapping.
 */
package org.telsafen.telsafen.fragment.reading;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;

import org.telsafen.telsafen.R;
import org.telsafen.telsafen.constant.Liturgy;
import org.telsafen.telsafen.ui.fragment.AudioPlayerFragment;
import org.telsafen.telsafen.ui.fragment.FeastFragment;
import org.telsafen.telsafen.ui.fragment.PrayerSelectionFragment;
import org.telsafen.telsafen.ui.fragment.ReadingOptionFragment;
import org.telsafen.telsafen.repository.PrayerRepository;
import org.telsafen.telsafen.callback.PrayerResponseListener;
import org.telsafen.telsafen.repository2.UserRepository;
import org.telsafen.telsafen.util.ConnectivityMonitor;
import org.telsafen.telsafen.util.CalendarDate;
import org.telsafen.telsafen.util.AudioPlayer;
import org.telsafen.telsafen.util.PrefsUtil;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.gui.widget.LoadingDialog;
import org.telsafen.telsafen.gui.widget.ToastHelper;
import org.telsafen.telsafen.model.dao.User;
import org.telsafen.telsafen.model.dto.PrayerFeastSelection;
import org.telsafen.telsafen.model.dto.PrayerInfo;
import org.telsafen.telsafen.model.dto.PrayerSelection;
import org.telsafen.telsafen.model.dto.UserDto;
import org.telsafen.telsafen.model.dto.UserSetting;
import org.telsafen.telsafen.model.dto.prayer_response.PrayerFeast;
import org.telsafen.telsafen.model.dto.prayer_response.PrayerResponse;

public class PrayerFragment extends ReadingBaseFragment implements ReadingOptionFragment.Listener {

    private final PrayerSelectionFragment dateSelector = new PrayerSelectionFragment();
    /**
     * Not final because applyResponse replaces it with a new picker on every response, so items
     * from an earlier date are not kept.
     */
    private FeastFragment feastSelector = new FeastFragment();
    private final ReadingOptionFragment optionSelector = new ReadingOptionFragment();
    private final AudioPlayerFragment audioSelector = new AudioPlayerFragment();

    /**
     * Holds the date, prayer code and daytime hour now shown. applyResponse overwrites it from
     * each response, and onPrayerSelected compares new picks against it to decide whether to
     * fetch.
     */
    private final PrayerSelection selection = new PrayerSelection();
    private final PrayerRepository prayerRequest = new PrayerRepository();

    /**
     * Stays null until the first non-empty response. restoreState and reloadIfEmpty read null or
     * empty as "nothing loaded yet".
     */
    private ArrayList<PrayerFeast> feastList;
    /**
     * Set in onAttach. showPrayer and onFirstPrayerChanged call equals on it, so it must be
     * non-null before a page is shown.
     */
    private Liturgy.PrayerType firstPrayer;
    /**
     * The last feast and type picked, together with the date they belong to. It is only applied
     * again when that date equals the selected date.
     */
    private PrayerFeastSelection savedFeastSelection;

    //đang tải dữ liệu
    private boolean loading = false;

    /**
     * Either null or a two-element array of title and audio URL. restoreState uses it to put the
     * track back into the shared player.
     */
    private String[] currentAudio;

    /**
     * A stored selection is read once at construction. Falling back to an empty object lets
     * onFeastChosen set its fields without a null check.
     */
    public PrayerFragment() {
        UserRepository userRepository = new UserRepository();
        savedFeastSelection = userRepository.getFeastSelection();

        if (savedFeastSelection == null) {
            savedFeastSelection = new PrayerFeastSelection();
        }
    }

    //gọi callback của prayerRequest, quyết định hiển thị loại kinh nào
    private final PrayerResponseListener responseCallback = new PrayerResponseListener() {
        @Override
        public void onSuccess(PrayerResponse response) {
            // A missing or empty feast list leaves the shown prayer as it was. The dialog is still
            // dismissed and loading is cleared, so a later fetch can run.
            if (response != null && response.getFeastList() != null && !response.getFeastList().isEmpty()) {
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
            // Clearing the flag on failure too is what lets the next loadPrayers call go through
            // instead of returning early.
            loading = false;
        }

    };

    private final FeastFragment.OnFeastSelectedListener feastCallback = this::onFeastChosen;

    //hiển thị Kinh
    private void showPrayer() {
        // Both indices start at the first feast and its first prayer entry unless a saved pick for
        // the same date overrides them.
        int feastIndex = 0;
        int typeIndex = 0;

        //Nếu đã có lựa chọn trước đó và thuộc ngày đang chọn thì tự điền lại
        if (savedFeastSelection != null && selection.getDate() != null
                && selection.getDate().getDate().equals(savedFeastSelection.getPrayerDate())) {
            feastIndex = savedFeastSelection.getFeastIndex();
            typeIndex = savedFeastSelection.getFeastTypeIndex();
        }

        //kiểm tra không null thì mới chạy
        if (feastList != null && !feastList.isEmpty()) {

            // A saved index can point past a shorter feast list from a new response. For example,
            // a saved index 2 with two feasts becomes 0. The type index is then checked against
            // the prayers of the feast that was actually picked.
            if (feastIndex >= feastList.size() || feastIndex < 0) {
                feastIndex = 0;
            }
            if (typeIndex >= feastList.get(feastIndex).getPrayers().size() || typeIndex < 0) {
                typeIndex = 0;
            }

            //lấy lễ
            PrayerFeast currentFeast = feastList.get(feastIndex);

            // For the daytime prayer with an hour set, the title key gets the hour appended after
            // an underscore, as in "A_B" for prayer value A and hour value B. Other prayers use
            // the plain value.
            String prayerKey = selection.getPrayerCode().getValue();
            if (Liturgy.PrayerType.DAYTIME.equals(selection.getPrayerCode()) && selection.getDaytimeHourCode() != null) {
                prayerKey = prayerKey + "_" + selection.getDaytimeHourCode().getValue();
            }

            String prayer = Liturgy.prayerTitles.get(prayerKey);
            // The suffix is reset first so a suffix from the previous feast does not stay when the
            // new date info has no "eveningtype".
            dateSelector.setEveningSuffix(null);
            // getDateInfo must hold a JSON object here. Gson's getAsJsonObject throws for any
            // other element type.
            JsonObject currentPrayerDateInfo = currentFeast.getDateInfo().getAsJsonObject();
            if (currentPrayerDateInfo != null && currentPrayerDateInfo.get("eveningtype") != null) {
                // The suffix goes into the title only for the evening prayer, but the date picker
                // receives it for every prayer type.
                String suffix = currentPrayerDateInfo.get("eveningtype").getAsString();
                //trường hợp là kinh chiều
                if (Liturgy.PrayerType.EVENING.equals(selection.getPrayerCode())) {
                    prayer = prayer + " " + suffix;
                }
                dateSelector.setEveningSuffix(suffix);
            }

            //hiển thị tedeum của kinh sách
            boolean specialLiturgy = currentFeast.getOptions().get("special").getAsBoolean();
            if (Liturgy.PrayerType.OFFICE_READING.equals(selection.getPrayerCode()) && !specialLiturgy) {
                boolean tedeum = currentFeast.getPrayers().get(0).get("tedeum").getAsBoolean();
                contentWebView.callJs("toggleTedeum", tedeum);
            }

            //ẩn hiện options
            contentWebView.callJs("adjustByDataOptions", currentFeast.getOptions());
            // The night prayer always uses the first prayer entry whatever typeIndex is. The other
            // prayers use the clamped typeIndex.
            if (Liturgy.PrayerType.NIGHT.equals(selection.getPrayerCode())) {
                contentWebView.callJs("changeNightPrayer", currentFeast.getPrayers().get(0));
            } else if (selection.getPrayerCode() != null && currentFeast.getPrayers().size() > 0) {
                contentWebView.callJs("changePrayer", currentFeast.getPrayers().get(typeIndex));
            }

            //hiển thị title của kinh
            contentWebView.callJs("changePrayerTitle", prayer);

            //hiển thị thông tin ngày lễ
            contentWebView.callJs("changeDateInfo", currentFeast.getDateInfo());

            // The description counts only when it is a JSON primitive. A null, array or object
            // leaves dateDescription null, so the page is told there is no text.
            String dateDescription = null;
            if (currentFeast.getDateInfo() != null && currentFeast.getDateInfo().getAsJsonObject().has("description")) {
                JsonElement description = currentFeast.getDateInfo().getAsJsonObject().get("description");
                if (description != null && !description.isJsonNull() && description.isJsonPrimitive()) {
                    dateDescription = description.getAsString();
                }
            }

            // The description is shown only when the current prayer is the user's first prayer of
            // the day and the text is non-empty.
            contentWebView.callJs("toggleDateDescription", firstPrayer.equals(selection.getPrayerCode()), !TextUtils.isEmpty(dateDescription));
            //hiển thị/ẩn thánh vịnh mở đầu
            if (Liturgy.PrayerType.MORNING.equals(selection.getPrayerCode()) || Liturgy.PrayerType.OFFICE_READING.equals(selection.getPrayerCode())) {
                contentWebView.callJs("changeInvitatory", firstPrayer.equals(selection.getPrayerCode()), false);
            }

            //cập nhật lựa chọn trên trang sau một khoảng trễ ngắn
            new Handler(Looper.getMainLooper()).postDelayed(this::notifyAutoChange, 70);

            contentWebView.callJs("setBold", bold);
            contentWebView.callJs("setFontSizeAdjust", fontSize);
            contentWebView.setVisibility(View.VISIBLE);

            //set playlist for audio
            AudioPlayer.getInstance().clearPlaylist();
            currentAudio = null;
            if (!TextUtils.isEmpty(currentFeast.getAudioUrl())) {
                currentAudio = new String[]{prayer, currentFeast.getAudioUrl()};
                AudioPlayer.getInstance().addTrack(prayer, currentFeast.getAudioUrl());
                setButtonEnabledState(toolbarAudioButton, ConnectivityMonitor.getInstance().isConnected());
            } else if (!TextUtils.isEmpty(feastList.get(0).getAudioUrl())) {
                currentAudio = new String[]{prayer, feastList.get(0).getAudioUrl()};
                AudioPlayer.getInstance().addTrack(prayer, feastList.get(0).getAudioUrl());
                setButtonEnabledState(toolbarAudioButton, ConnectivityMonitor.getInstance().isConnected());
            } else {
                setButtonEnabledState(toolbarAudioButton, false);
            }
        }

    }

    //tải dữ liệu kinh
    private void loadPrayers(PrayerSelection selection) {
        // A call made while a fetch is pending is dropped, including its selection. It is not
        // queued for later.
        if (loading) {
            return;
        }
        loading = true;

        // Settings come from the signed-in user first, then the stored user, then fixed defaults.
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
            LoadingDialog.show(getActivity(), R.string.msg_prayer_loading);
        }

        //gọi request với prayerRequest để lấy về các kinh ngày
        PrayerInfo prayerInfo = new PrayerInfo(timezone, feastGroup);
        if (selection != null) {
            prayerInfo.setDate(selection.getDate());
            // A non-null selection must have a prayer code. onPrayerSelected only passes
            // selections that have one.
            prayerInfo.setActivePrayer(selection.getPrayerCode().getValue());
            if (selection.getDaytimeHourCode() != null) {
                prayerInfo.setDaytimeHour(selection.getDaytimeHourCode().getValue());
            }
        }

        prayerRequest.fetchPrayer(prayerInfo, responseCallback);
    }

    //Phục hồi trạng thái/kinh khi quay lại Tab này
    private void restoreState() {
        // A page that needs no reload and has feasts only needs its audio put back; in every
        // other case the prayers are fetched again.
        if (!reloadNeeded && feastList != null && !feastList.isEmpty()) {
            // The track is added only when the shared player's playlist is empty, so an existing
            // list is left as is.
            if (currentAudio != null && currentAudio.length == 2) {
                AudioPlayer audioPlayer = AudioPlayer.getInstance();
                if (audioPlayer.isPlaylistEmpty()) {
                    audioPlayer.addTrack(currentAudio[0], currentAudio[1]);
                }
            }
        } else {
            // The content stays hidden until showPrayer makes it visible again after data arrives.
            contentWebView.setVisibility(View.INVISIBLE);
            loadPrayers(null);
            // The flag is cleared right after the call, even when loadPrayers returned early
            // because a fetch was already pending.
            reloadNeeded = false;
        }

        // The audio button is refreshed on both paths, using the current connection state.
        boolean connected = ConnectivityMonitor.getInstance().isConnected();
        updateAudioButton(connected);

    }

    //báo cho JS lựa chọn hiện tại
    private void notifyAutoChange() {
        // Relies on selection having a date. applyResponse sets it before showPrayer can reach
        // this call.
        contentWebView.callJs("autoChangeSelection", selection.getDate().toScriptValue());
    }

    //khi chọn lễ khác -> đổi kinh khác trong ngày
    private void onFeastChosen(final boolean feastChanged, final int feastIndex, final int feastTypeIndex) {
        //lưu lựa chọn
        savedFeastSelection.setPrayerDate(selection.getDate().getDate());
        savedFeastSelection.setFeastIndex(feastIndex);
        savedFeastSelection.setFeastTypeIndex(feastTypeIndex);
        UserRepository userRepository = new UserRepository();
        userRepository.setFeastSelection(savedFeastSelection);

        // The type list is rebuilt only when the feast itself changed. feastIndex must be a valid
        // index into feastList.
        if (feastChanged) {
            feastSelector.setTypeItems(feastList.get(feastIndex).getFeastType());
        }

        showPrayer();
    }

    //xử lý dữ liệu vừa nhận được
    private void applyResponse(final PrayerResponse response) {
        //cập nhật lại selection
        selection.setDate(response.getSelectedDate());
        selection.mapPrayerCode(response.getActivePrayer());
        selection.mapDaytimeHourCode(response.getDaytimeHour());

        //cập nhật lại today của ứng dụng
        if (MainActivity.getCurrentUser() != null && (ConnectivityMonitor.getInstance().isConnected() || MainActivity.getCurrentUser().getToday() == null)) {
            MainActivity.getCurrentUser().setToday(response.getToday());
        }

        feastList = response.getFeastList();
        // The feast button starts enabled. It is disabled only when there is no feast text list
        // and the first feast has fewer than two types. For example, no text list and one type
        // gives a disabled button.
        setButtonEnabledState(toolbarFeastButton, true);

        feastSelector = new FeastFragment();
        if (response.getFeastTextList() != null) {
            feastSelector.setFeastItems(response.getFeastTextList());
        } else {
            if (feastList.get(0).getFeastType() == null || feastList.get(0).getFeastType().size() < 2) {
                setButtonEnabledState(toolbarFeastButton, false);
            }
        }

        // Type items are set only when the first feast has more than one type.
        if (feastList.get(0).getFeastType() != null ) {
            if (feastList.get(0).getFeastType().size() > 1) {
                feastSelector.setTypeItems(feastList.get(0).getFeastType());
            }
        }

        loadPage(response.getActivePrayer());
    }

    private void onPrayerSelected(PrayerSelection selection) {
        // An incomplete pick falls back to loading the default prayer.
        if (selection == null || selection.getDate() == null || selection.getPrayerCode() == null) {
            loadPrayers(null);
        } else {
            // Otherwise a fetch happens only when the prayer differs, when the daytime hour
            // differs for the daytime prayer, or when the day differs. Picking the same morning
            // prayer on the same date does nothing.
            if (selection.getPrayerCode() != this.selection.getPrayerCode()
                    || ((selection.getPrayerCode() == Liturgy.PrayerType.DAYTIME) && (selection.getDaytimeHourCode() != this.selection.getDaytimeHourCode()))
                    || CalendarDate.isDifferentDay(selection.getDate(), this.selection.getDate())) {
                loadPrayers(selection);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreState();
    }

    @Override
    protected boolean isScrollContinuityEnabled() {
        // Defaults to off when no preference is stored.
        return PrefsUtil.getBoolean(getActivity(), getString(R.string.prayer_scroll_continuity_key), false);
    }

    @Override
    protected int getScrollSpeed() {
        // Defaults to 45 when no preference is stored.
        return PrefsUtil.getInt(getActivity(), getString(R.string.prayer_scroll_speed_key), 45);
    }

    @Override
    public void reloadIfEmpty() {
        // Loads only when nothing was ever loaded, as a retry once the session is ready.
        if (feastList == null || feastList.isEmpty()) {
            loadPrayers(null);
        }
    }

    @Override
    protected void onPageLoaded() {
        // showPrayer does nothing while feastList is null or empty, so a page load before data
        // arrives only applies the theme.
        applyTheme(Liturgy.themeColorsBasic, backgroundColor, textColorScheme, false);
        showPrayer();
    }

    @Override
    public void onToolbarItemClick(View view) {
        super.onToolbarItemClick(view);

        int vId = view.getId();
        // The date picker is preset to the current selection. When offline, the range is bounded
        // by the dates held locally; when online, or when no bounds are stored, both limits are
        // null.
        if (vId == R.id.toolbarDate) {
            dateSelector.setListener(this::onPrayerSelected);
            dateSelector.setSelection(selection);
            boolean online = ConnectivityMonitor.getInstance().isConnected();
            Date[] prayerDateLimits = null;
            Date fromDate = null, toDate = null;

            //nếu offline thì giới hạn khoảng ngày chọn được
            if (!online) {
                org.telsafen.telsafen.repository2.PrayerRepository prayerDateRepository =
                        new org.telsafen.telsafen.repository2.PrayerRepository();
                prayerDateLimits = prayerDateRepository.getDateBounds();
            }

            if (prayerDateLimits != null) {
                fromDate = prayerDateLimits[0];
                toDate = prayerDateLimits[1];
            }

            dateSelector.setDateRange(fromDate, toDate);
            dateSelector.show(view, getChildFragmentManager(), "dateselection", this);
        } else if (vId == R.id.toolbarFeast) {
            // The saved feast pick is preset only when it belongs to the selected date.
            if (savedFeastSelection != null && selection.getDate() != null
                    && selection.getDate().getDate().equals(savedFeastSelection.getPrayerDate())) {
                feastSelector.setSelection(savedFeastSelection.getFeastIndex(), savedFeastSelection.getFeastTypeIndex());
            }
            feastSelector.setListener(feastCallback);
            feastSelector.show(view, getChildFragmentManager(), "feast", this);
        } else if (vId == R.id.toolbarOption) {
            // The option dialog is filled with the current reading settings before it is shown.
            optionSelector.setFontSize(fontSize);
            optionSelector.setScrollContinuous(scrollContinuity);
            optionSelector.setScrollSpeed(scrollSpeed);
            optionSelector.setDefaultBackgroundColor(backgroundColor);
            optionSelector.setTextColorScheme(textColorScheme);
            optionSelector.setListener(this);
            optionSelector.show(view, getChildFragmentManager(), "option", this);
        } else if (vId == R.id.toolbarAudio) {
            audioSelector.show(view, getChildFragmentManager(), "audio", this);
        }
    }

    @Override
    public void onScrollContinuousChanged(boolean isContinuous) {
        saveScrollContinuity(R.string.prayer_scroll_continuity_key, isContinuous);
    }

    @Override
    public void onFirstPrayerChanged(Liturgy.PrayerType prayerType) {
        firstPrayer = prayerType;
        // Here the second argument is true, while showPrayer sends false for the same call.
        contentWebView.callJs("changeInvitatory", prayerType.equals(selection.getPrayerCode()), true);

        // Uses the same saved-index lookup as showPrayer but without the type index, because only
        // the date description is refreshed here.
        int feastIndex = 0;

        //Nếu đã có lựa chọn trước đó và thuộc ngày đang chọn thì tự điền lại
        if (savedFeastSelection != null && selection.getDate() != null
                && selection.getDate().getDate().equals(savedFeastSelection.getPrayerDate())) {
            feastIndex = savedFeastSelection.getFeastIndex();
        }

        //kiểm tra không null thì mới chạy
        if (feastList != null && !feastList.isEmpty()) {

            if (feastIndex >= feastList.size() || feastIndex < 0) {
                feastIndex = 0;
            }

            //lấy lễ
            PrayerFeast currentFeast = feastList.get(feastIndex);

            String dateDescription = null;
            if (currentFeast.getDateInfo() != null && currentFeast.getDateInfo().getAsJsonObject().has("description")) {
                JsonElement description = currentFeast.getDateInfo().getAsJsonObject().get("description");
                if (description != null && !description.isJsonNull() && description.isJsonPrimitive()) {
                    dateDescription = description.getAsString();
                }
            }

            contentWebView.callJs("toggleDateDescription", firstPrayer.equals(selection.getPrayerCode()), !TextUtils.isEmpty(dateDescription));
        }
    }

    @Override
    public void onScrollSpeedChanged(int scrollSpeed) {
        saveScrollSpeed(R.string.prayer_scroll_speed_key, scrollSpeed);
    }

    @Override
    public void onBackgroundColorChanged(String color, boolean save) {
        applyTheme(Liturgy.themeColorsBasic, color, null, save);
    }

    @Override
    public void onBoldChanged(boolean isBold) {
        bold = isBold;
        contentWebView.callJs("setBold", isBold);
    }

    @Override
    public void onTextColorSchemeChanged(String colorScheme) {
        applyTheme(Liturgy.themeColorsBasic, null, colorScheme, true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The default is kept when there is no signed-in user or that user has no settings.
        firstPrayer = Liturgy.defaultPrayer;
        UserDto user = MainActivity.getCurrentUser();
        if (user != null && user.getUserSettings() != null) {
            firstPrayer = user.getUserSettings().getFirstPrayer();
        }
    }

    @Override
    public void onFontSizeChanged(int fontSize) {
        this.fontSize = fontSize;
        contentWebView.callJs("setFontSizeAdjust", fontSize);
    }

    public void refreshSettings() {
        optionSelector.markForShow();
        // Needs a signed-in user with settings, since both are dereferenced without a check. Each
        // handler runs only for a value that differs from the one held.
        UserSetting userSettings = MainActivity.getCurrentUser().getUserSettings();
        //refresh first prayer
        if (!userSettings.getFirstPrayer().equals(firstPrayer)) {
            onFirstPrayerChanged(userSettings.getFirstPrayer());
        }

        //refresh font size
        if (userSettings.getFontSize() != fontSize) {
            onFontSizeChanged(userSettings.getFontSize());
        }

        //refresh bold
        if (userSettings.isBold() != bold) {
            onBoldChanged(userSettings.isBold());
        }
    }
}
