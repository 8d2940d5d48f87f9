package org.telsafen.telsafen.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.telsafen.telsafen.R;
import org.telsafen.telsafen.constant.Liturgy;
import org.telsafen.telsafen.repository.BibleRepository;
import org.telsafen.telsafen.callback.ContentCallback;
import org.telsafen.telsafen.callback.JsonListener;
import org.telsafen.telsafen.repository2.BibleHistoryRepository;
import org.telsafen.telsafen.repository2.UserRepository;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.gui.widget.LoadingDialog;
import org.telsafen.telsafen.gui.widget.ToastHelper;
import org.telsafen.telsafen.gui.widget.WebViewEx;
import org.telsafen.telsafen.model.dao.BibleHistory;
import org.telsafen.telsafen.model.dao.User;
import org.telsafen.telsafen.model.dto.BibleInfo;
import org.telsafen.telsafen.model.dto.UserDto;
import org.telsafen.telsafen.model.dto.UserSetting;
import org.telsafen.telsafen.ui.fragment.BibleHistoryFragment;
import org.telsafen.telsafen.ui.fragment.BibleSearchFragment;
import org.telsafen.telsafen.ui.fragment.BibleSelectionFragment;
import org.telsafen.telsafen.ui.fragment.PopoverFragment;
import org.telsafen.telsafen.ui.fragment.ReadingOptionFragment;
import org.telsafen.telsafen.util.PrefsUtil;

/**
 * Shows Bible text in a web page and drives it through the callJs page functions and the "bible"
 * JavaScript bridge; the toolbar opens the selection, search, history and reading-option popovers.
 */
public class BibleFragment extends BaseFragment
        implements PopoverFragment.PopoverDismissListener, ReadingOptionFragment.Listener {

    /**
     * The pickers are created once per fragment and reused each time a toolbar button is pressed.
     */
    private final BibleSelectionFragment biblePicker = new BibleSelectionFragment();
    private final BibleHistoryFragment historyPicker = new BibleHistoryFragment();
    private final BibleSearchFragment searchPicker = new BibleSearchFragment();
    private final ReadingOptionFragment optionPicker = new ReadingOptionFragment();
    private final BibleRepository bibleContentLoader = new BibleRepository();
    private WebViewEx webView;
    private TextView citationView;
    private LinearLayout toolbar;
    private ImageButton bibleButton;
    private ImageButton selectedButton;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * An empty value means a plain reading; a non-empty one is passed to the page for highlighting
     * and blocks the history entry.
     */
    private String searchText = "";
    private View rootView;
    /**
     * The same defaults are used when nothing is stored in the preferences.
     */
    private String backgroundColor = "#fbf1c7";
    private String textColorScheme = "colorful";
    private boolean bold;
    private int fontSize;
    private BibleInfo bibleInfo;

    /**
     * The content callback
     */
    private final ContentCallback contentCallback = new ContentCallback() {
        @Override
        public void onRecordReady(JsonElement jsonArray) {
            // The JSON array must not be null
            if(jsonArray != null && !jsonArray.isJsonNull()) {
                // The JSON array is okay then, fill it into webview
                webView.callJs("fillContent", jsonArray, searchText);
                // Bold and font size are sent again after every fill, so the new content keeps the
                // reading options.
                webView.callJs("setBold", bold);
                webView.callJs("setFontSizeAdjust", fontSize);
                // Update the citation of the verses
                BibleRepository repository = new BibleRepository();
                // bibleInfo is set in loadBible before fetching, so the citation matches the
                // request that produced this array.
                String citation = repository.formatReference(bibleInfo);
                citationView.setText(citation);

                // The history is only recorded for a plain reading, not for a search result
                if(TextUtils.isEmpty(searchText))
                    historyPicker.addHistory(citation, bibleInfo);
            }
            // Stop loading indicator
            LoadingDialog.dismissCurrent();
        }

        @Override
        public void onError(String message) {
            // We still have to stop the loading dialog before notifying an error
            LoadingDialog.dismissCurrent();
            /**
             * We must be sure the activity is already available before showing the toast,
             * otherwise, an error is happen
             */
            if(getActivity() != null)
                ToastHelper.showMessage(getActivity(), message, ToastHelper.ToastType.ERROR);
        }
    };

    /**
     * Guards both the one-time page load in initViews and the restore of the latest history entry
     * in restoreContent.
     */
    private boolean firstLoad = true;

    private class BibleJsBridge {
        private void requestTransliteration(String text) {
            requestNameTransliteration(text);
        }

        private void requestReference(String text) {
            showReference(text);
        }

        private void clickBibleButton() {
            bibleButton.performClick();
        }

        @JavascriptInterface
        public void getNameTransliteration(String text) {
            // This method is called from JavaScript in other thread
            // We must post it to run in the main thread (UI)
            mainHandler.post(() -> requestTransliteration(text));
        }

        @JavascriptInterface
        public void getRefContent(String text) {
            // This method is called from JavaScript in other thread
            // We must post it to run in the main thread (UI)
            mainHandler.post(() -> requestReference(text));
        }

        @JavascriptInterface
        public void showSelector(String text) {
            // This method is called from JavaScript in other thread
            // We must post it to run in the main thread (UI)
            biblePicker.setDefaultVersion(Integer.parseInt(text));
            // The version is set on the background bridge thread, then the click is posted; a
            // non-numeric text makes parseInt throw before anything is posted.
            mainHandler.post(this::clickBibleButton);
        }
    }

    /**
     * NOTE: The code inside the @JavascriptInterface will run in JavaBridge thread,
     * not in the UI thread. So, when from it we perform a UI action we also
     * want to receive result from it, that action has to be "posted" in UI thread
     * The code inside .post() will run in the UI thread
     */

    private void applyTheme(String color, String scheme, boolean save) {
        // Both color and scheme must not be empty at the same time
        // Because we need at least one of it here
        if(!TextUtils.isEmpty(color) || !TextUtils.isEmpty(scheme)) {
            // If empty, we must take the default
            if(TextUtils.isEmpty(color))
                color = backgroundColor;
            // If the given color is empty, the current background is used, so
            // onTextColorSchemeChanged keeps the background and only the scheme changes.
            if(TextUtils.isEmpty(scheme))
                scheme = textColorScheme;

            // We need to validate the color before proceeding further
            if(Liturgy.themeModes.containsKey(color)) {
                // A color not in themeModes is ignored silently; nothing is sent to the page and
                // nothing is stored.
                String themeMode = Liturgy.themeModes.get(color);
                // We need to build the search key later
                String key = themeMode + "_" + scheme;
                // We have to check if the search key exists or not
                // to prevent the exception from happening
                if(Liturgy.themeColorsWithHighlight.containsKey(key)) {
                    // We can be sure the colors is already defined, so just get it
                    String themeColors = Liturgy.themeColorsWithHighlight.get(key);
                    // Build it into a JSON
                    String themeJson = "{'background': '" + color + "', " + themeColors + "}";
                    // Generate a JSON element using GSON
                    JsonObject theme = new Gson().fromJson(themeJson, JsonObject.class);
                    // Apply the new generated color to the page
                    webView.callJs("applyTheme", theme);

                    // Only a change made by the user is stored
                    if(save) {
                        // Check if the color is different or not
                        if(!color.equals(backgroundColor)) {
                            // Each value is stored only when it changed, so one call can save the
                            // color, the scheme, both or neither.
                            backgroundColor = color;
                            PrefsUtil.putString(getActivity(), getString(R.string.background_color_key), color);
                        }

                        if(!scheme.equals(textColorScheme)) {
                            textColorScheme = scheme;
                            PrefsUtil.putString(getActivity(), getString(R.string.text_color_scheme_key), scheme);
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts the previously selected button back into its normal look; the caller decides whether
     * selectedButton is cleared.
     */
    private void clearSelectedButton() {
        if (selectedButton != null) {
            selectedButton.setColorFilter(COLOR_HIGHLIGHT);
            selectedButton.setBackground(null);
        }
    }

    private void loadBible(BibleInfo info) {
        // The dialog is closed by contentCallback, on success or on error.
        LoadingDialog.show(getActivity(), R.string.msg_bible_loading);
        // Store the loaded information for later use
        bibleInfo = info;
        bibleContentLoader.fetchVerses(info, contentCallback);
    }

    private void requestNameTransliteration(String key) {
        // An empty key does nothing and shows no dialog.
        if(!TextUtils.isEmpty(key)) {
            // Display a loading dialog before the real work happen
            LoadingDialog.show(getActivity(), R.string.msg_name_transliteration_getting);

            // An empty result still closes the dialog but shows nothing.
            bibleContentLoader.fetchNameTransliteration(key, new JsonListener() {
                @Override
                public void onSuccess(JsonElement transliterations) {
                    // Make sure the array is not null and not empty
                    if(transliterations != null && !transliterations.isJsonNull()) {
                        // There is a result, show it
                        webView.callJs("showNameTransliterations", transliterations);
                    }

                    // Stop the loading dialog
                    LoadingDialog.dismissCurrent();
                }

                @Override
                public void onFailure(String message) {
                    // Stop the loading dialog first
                    LoadingDialog.dismissCurrent();

                    if (getActivity() != null)
                        ToastHelper.showMessage(getActivity(), message, ToastHelper.ToastType.ERROR);
                }
            });
        }
    }

    private void showReference(String ref) {
        Gson gson = new Gson();
        // Get the JSON element from input string
        JsonObject reference = gson.fromJson(ref, JsonObject.class);
        // The element must not be null otherwise we can't
        // read it
        if(reference != null) {
            // The input is read as {"book", "version", "location"}; the verses are shown by
            // fillRefContent and are not recorded in history.
            LoadingDialog.show(getActivity(), R.string.msg_bible_loading);
            // Build the model
            BibleInfo info = new BibleInfo();
            info.setBookId(reference.get("book").getAsInt());
            info.setBibleVersion(reference.get("version").getAsInt());
            // The location is kept as its JSON text
            info.setLocation(gson.toJson(reference.get("location")));
            // Fetch the verses
            bibleContentLoader.fetchVerses(info, new ContentCallback() {
                @Override
                public void onRecordReady(JsonElement jsonArray) {
                    // The JSON array must not be null
                    if (jsonArray != null && !jsonArray.isJsonNull()) {
                        // Call the Javascript fillRefContent
                        webView.callJs("fillRefContent", jsonArray, "");
                    }
                    // Stop the loading dialog
                    LoadingDialog.dismissCurrent();
                }

                @Override
                public void onError(String message) {
                    LoadingDialog.dismissCurrent();
                    if (getActivity() != null)
                        ToastHelper.showMessage(getActivity(), message, ToastHelper.ToastType.ERROR);
                }
            });
        }
    }

    /**
     * Called by the web view's touch listener, so each touch on the page shows or hides the
     * toolbar.
     */
    private void toggleToolbar() {
        // If the toolbar is currently visible, we must hide it
        // If it isn't, we show it then
        if (toolbar.getVisibility() == View.VISIBLE)
            toolbar.setVisibility(View.GONE);
        else toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * A null selection is ignored and the current content stays.
     */
    private void onBibleSelected(BibleInfo bibleInfo) {
        if (bibleInfo != null) {
            loadBible(bibleInfo);
        }
    }

    /**
     * searchText must be set before loadBible so the callback highlights the query and skips the
     * history entry.
     */
    private void onSearchSelected(BibleInfo bibleInfo, String query) {
        if (bibleInfo != null) {
            // Save the search query for later use
            searchText = query;
            // Start to load the bible
            loadBible(bibleInfo);
        }
    }

    private void onHistorySelected(BibleInfo info) {
        if (info != null)
            loadBible(info);
    }

    /**
     * Runs on every page finish, so the theme is applied again each time; the latest history entry
     * is loaded only once.
     */
    private void restoreContent() {
        webView.setVisibility(View.VISIBLE);

        // If this is the first load, we must load the last read content
        if (firstLoad) {
            // Get the last read content
            BibleHistoryRepository repository = new BibleHistoryRepository();

            BibleHistory bibleHistory = repository.getLatest();
            if (bibleHistory != null)
                loadBible(bibleHistory.getBibleInfo());
            // This is cleared even when no history exists, so the page is never filled
            // automatically afterwards.
            firstLoad = false;
        }

        applyTheme(backgroundColor, textColorScheme, false);
    }

    /**
     * Pressing the selected button again deselects it but still opens the same popover below.
     */
    private void onToolbarClick(View view) {
        // The fragment must be added for this to work
        if (!isAdded())
            return;

        clearSelectedButton();
        // If the views are the same, the selected button must be reset after use
        if (selectedButton != null && selectedButton.getId() == view.getId()) {
            selectedButton = null;
        }
        else {
            // Set the currently selected button
            selectedButton = (ImageButton) view;
            view.setBackgroundResource(R.drawable.toolbar_item_selection);
            selectedButton.setColorFilter(COLOR_ACTIVE);
        }

        // Opening any popover resets the search text, so a later plain load is recorded in history
        // again.
        searchText = "";

        switch (view.getId()) {
            case R.id.toolbarBible:
                biblePicker.setListener(this::onBibleSelected);
                biblePicker.setInitialInfo(bibleInfo);

                // A repeated tap while the picker is showing throws IllegalStateException, which
                // is ignored.
                try { // Because we can't show twice, must put this in a try-catch block
                    biblePicker.show(view, getChildFragmentManager(), "biblesel", this);
                } catch (IllegalStateException ignored) {
                }
                break;

            case R.id.toolbarSearch:
                searchPicker.setCitationListener(this::onSearchSelected);
                searchPicker.show(view, getChildFragmentManager(), "biblesearch", this);
                break;

            case R.id.toolbarBibleHistory:
                historyPicker.setSelectListener(this::onHistorySelected);
                historyPicker.show(view, getChildFragmentManager(), "biblehistory", this);
                break;

            case R.id.toolbarOption:
                // We want to disable some options
                optionPicker.disableFirstPrayer();
                optionPicker.disableScrollOptions();
                optionPicker.setListener(this);
                optionPicker.setFontSize(fontSize);
                optionPicker.setDefaultBackgroundColor(backgroundColor);
                optionPicker.setTextColorScheme(textColorScheme);
                optionPicker.show(view, getChildFragmentManager(), "option",this);
                break;
        }
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void initViews() {
        // Views are looked up again on every call, since rootView is reused across view
        // recreations.
        View view = getView();
        if(view == null)
            return;

        toolbar = view.findViewById(R.id.toolbar);
        bibleButton = view.findViewById(R.id.toolbarBible);
        citationView = view.findViewById(R.id.citationTextView);
        webView = view.findViewById(R.id.contentWebview);

        // The page is loaded only on the first setup; later calls keep what the reused web view
        // already shows.
        if (firstLoad) {
            // Setup the webview
            webView.loadUrl("file:///android_asset/html/bible.html");
        }
        // The client is set after loadUrl, but onPageFinished arrives asynchronously, so
        // restoreContent still runs for the first load.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Show the web view and its content once the page is loaded
                restoreContent();
            }
        });

        // A touch on the page toggles the toolbar
        webView.setDoubleTapListener(this::toggleToolbar);

        // Expose the bridge to the page as "bible"
        webView.addJavascriptInterface(new BibleJsBridge(), "bible");

        // All toolbar buttons share one click listener
        View.OnClickListener listener = this::onToolbarClick;
        bibleButton.setOnClickListener(listener);
        view.findViewById(R.id.toolbarSearch).setOnClickListener(listener);
        view.findViewById(R.id.toolbarBibleHistory).setOnClickListener(listener);
        view.findViewById(R.id.toolbarOption).setOnClickListener(listener);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and returned again, so the web view and its loaded page
        // survive view recreation.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_bible, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // We want to check if the last read content is saved or not
        // If it is, we don't have to show the bible selection right away
        // immediately, otherwise, we must show it
        BibleHistoryRepository bibleHistoryRepository = new BibleHistoryRepository();

        // With no history the selector opens at once, as if the user had tapped the Bible button.
        if (!bibleHistoryRepository.hasAny())
            // We simulate the user's click here
            bibleButton.performClick();

        // Apply the current color scheme if needed
        backgroundColor = PrefsUtil.getString(getActivity(), getString(R.string.background_color_key), "#fbf1c7");
        textColorScheme = PrefsUtil.getString(getActivity(), getString(R.string.text_color_scheme_key), "colorful");
        // Preferences are read before the theme is applied, so the stored choice replaces the
        // field defaults.
        applyTheme(backgroundColor, textColorScheme, false);
        View view = getView();

        if(view != null) {
            // We must change the color to match the main background color
            view.findViewById(R.id.rootContainer).setBackgroundColor(Color.parseColor(backgroundColor));
        }
    }

    @Override
    public void onBackgroundColorChanged(String color, boolean save) {
        // A null scheme keeps the current text scheme; save decides whether the color is
        // saved.
        applyTheme(color, null, save);
    }

    @Override
    public void onBoldChanged(boolean value) {
        bold = value;
        webView.callJs("setBold", value);
    }

    @Override
    public void onTextColorSchemeChanged(String value) {
        // Always saved as a user change, with the current background color.
        applyTheme(null, value, true);
    }

    @Override
    public void onFontSizeChanged(int size) {
        // We need this value here to store it
        fontSize = size;
        webView.callJs("setFontSizeAdjust", size);
    }

    @Override
    public void onScrollContinuousChanged(boolean value) {
        // Nothing to do here
    }

    @Override
    public void onFirstPrayerChanged(Liturgy.PrayerType type) {
        // Nothing to do here
    }

    @Override
    public void onScrollSpeedChanged(int speed) {
        // Nothing to do here
    }

    /**
     * Settings come from the current user first, then the stored user, and otherwise stay at 17
     * and bold.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Some default initial value
        fontSize = 17;
        bold = true;

        UserDto userDto = MainActivity.getCurrentUser();

        if(userDto != null && userDto.getUserSettings() != null) {
            fontSize = userDto.getUserSettings().getFontSize();
            bold = userDto.getUserSettings().isBold();
        }
        else {
            // Fall back to the stored user
            UserRepository repository = new UserRepository();
            User user = repository.getUser();

            // only if the user has been already set
            if(user != null && user.getUserSetting() != null) {
                fontSize = user.getUserSetting().getFontSize();
                bold = user.getUserSetting().isBold();
            }
        }
    }

    @Override
    public void onDismiss() {
        // Called when a popover closes, so no toolbar button stays marked as selected.
        clearSelectedButton();
        selectedButton = null;
    }

    /**
     * Applies the current user's settings to the content
     */
    public void refreshSettings() {
        // Only changed values are sent to the page; the reading-option picker is marked so it
        // shows the new settings.
        optionPicker.markForShow();

        // Assumes a current user with settings; a null at either level throws here.
        UserSetting currentSettings = MainActivity.getCurrentUser().getUserSettings();
        // Check and apply the font-size change immediately if needed
        if (currentSettings.getFontSize() != fontSize)
            onFontSizeChanged(currentSettings.getFontSize());
        // Check and apply the bold state immediately if needed
        if (currentSettings.isBold() != bold)
            onBoldChanged(currentSettings.isBold());
    }
}
