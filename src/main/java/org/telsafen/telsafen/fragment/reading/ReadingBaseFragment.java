/*
 * Base for reading screens that show HTML pages from the app's assets in a WebViewEx with a
 * toolbar that double taps show or hide. onAttach reads the font size and boldness from the
 * current user, then from the stored user, then from defaults, and it takes the scroll settings
 * from subclass hooks. After each page load, the scroll settings are pushed into the page's
 * JavaScript before the subclass's onPageLoaded runs. The background and text scheme are read from
 * preferences on every resume and applied through applyTheme, which can also persist new choices.
 * contentWebView is used without null checks, so initViews must have run before onPause, the save
 * methods, applyTheme or loadPage.
 */
package org.telsafen.telsafen.fragment.reading;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.gson.Gson;

import java.util.HashMap;

import org.telsafen.telsafen.R;
import org.telsafen.telsafen.constant.Liturgy;
import org.telsafen.telsafen.fragment.BaseFragment;
import org.telsafen.telsafen.ui.fragment.PopoverFragment;
import org.telsafen.telsafen.util.AudioPlayer;
import org.telsafen.telsafen.util.PrefsUtil;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.gui.widget.WebViewEx;
import org.telsafen.telsafen.model.dao.User;
import org.telsafen.telsafen.model.dto.UserDto;
import org.telsafen.telsafen.repository2.UserRepository;

public abstract class ReadingBaseFragment extends BaseFragment
    implements PopoverFragment.PopoverDismissListener {

  private LinearLayout toolbarLayout;
  ImageButton toolbarFeastButton;
  ImageButton toolbarAudioButton;

  WebViewEx contentWebView;

  /**
   * Starts true and is raised again by requestReload; nothing in this class clears it.
   */
  boolean reloadNeeded = true;

  private View rootView;

  /**
   * The toolbar button now drawn as selected, or null when none is.
   */
  private ImageButton selectedToolbarButton;

  /**
   * Filled in onAttach; this class only stores these values.
   */
  int fontSize;
  boolean bold;

  boolean scrollContinuity;
  int scrollSpeed;

  /**
   * These defaults match the fallbacks onResume passes to PrefsUtil.
   */
  String backgroundColor = "#fbf1c7";
  String textColorScheme = "colorful";

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Set default font size and boldness
    fontSize = 17;
    bold = true;

    // The repository is asked only when the current user or its settings are missing. If the
    // stored user has no settings either, the defaults of 17 and bold stay.
    User user;
    UserDto userDto = MainActivity.getCurrentUser();
    if (userDto != null && userDto.getUserSettings() != null) {
      fontSize = userDto.getUserSettings().getFontSize();
      bold = userDto.getUserSettings().isBold();
    } else if ((user = new UserRepository().getUser()) != null) {
      if (user.getUserSetting() != null) {
        fontSize = user.getUserSetting().getFontSize();
        bold = user.getUserSetting().isBold();
      }
    }

    // The subclass hooks are called during attach, before any view exists.
    scrollContinuity = isScrollContinuityEnabled();
    scrollSpeed = getScrollSpeed();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
      savedInstanceState) {
    // The first inflated view is cached and returned again when the view is recreated.
    if (rootView == null) rootView = inflater.inflate(R.layout.fragment_reading, container, false);
    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Auto-scroll is stopped when the screen leaves the foreground.
    contentWebView.callJs("toggleAutoScroll", Boolean.FALSE);
  }

  @Override
  protected void initViews() {
    View containerLayout = getView();
    if (containerLayout == null) return;

    toolbarLayout = containerLayout.findViewById(R.id.toolbar);
    toolbarFeastButton = containerLayout.findViewById(R.id.toolbarFeast);
    toolbarAudioButton = containerLayout.findViewById(R.id.toolbarAudio);

    toolbarFeastButton.setOnClickListener(this::onToolbarItemClick);
    // The date and option buttons get no fields; all four buttons share the same click handler.
    containerLayout.findViewById(R.id.toolbarDate).setOnClickListener(this::onToolbarItemClick);
    containerLayout.findViewById(R.id.toolbarOption).setOnClickListener(this::onToolbarItemClick);
    toolbarAudioButton.setOnClickListener(this::onToolbarItemClick);

    contentWebView = containerLayout.findViewById(R.id.contentWebview);
    contentWebView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Apply saved scroll continuity and speed
        contentWebView.callJs("setScrollContinuity", scrollContinuity);
        contentWebView.callJs("setScrollSpeed", scrollSpeed);
        onPageLoaded();
      }
    });

    // Touching the content shows or hides the toolbar
    contentWebView.setDoubleTapListener(this::toggleToolbarVisibility);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Preferences are reread on each resume so changes made elsewhere take effect; false stops
    // applyTheme from writing them back.
    backgroundColor = PrefsUtil.getString(getActivity(),
        getString(R.string.background_color_key), "#fbf1c7");
    textColorScheme = PrefsUtil.getString(getActivity(),
        getString(R.string.text_color_scheme_key), "colorful");
    applyTheme(Liturgy.themeColorsBasic, backgroundColor, textColorScheme, false);

    // If the root view exists, apply the background color to it
    View rootView = getView();
    if (rootView != null) {
      View rootLayout = rootView.findViewById(R.id.rootContainer);
      // Color.parseColor throws IllegalArgumentException if the stored string is not a color it
      // can parse.
      rootLayout.setBackgroundColor(Color.parseColor(backgroundColor));
    }
  }

  /**
   * Stores the value in the field and in preferences under the given key resource, then applies it
   * to the open page at once.
   */
  void saveScrollSpeed(int saveKeyRes, int value) {
    scrollSpeed = value;
    PrefsUtil.putInt(getActivity(), getString(saveKeyRes), scrollSpeed);
    contentWebView.callJs("setScrollSpeed", scrollSpeed);
  }

  void saveScrollContinuity(int saveKeyRes, boolean continuous) {
    scrollContinuity = continuous;
    PrefsUtil.putBoolean(getActivity(), getString(saveKeyRes), continuous);
    contentWebView.callJs("setScrollContinuity", continuous);
  }

  public void updateAudioButton(boolean enabled) {
    // For example, with an empty playlist the button is disabled even when enabled is true.
    boolean audioButtonEnabled = !AudioPlayer.getInstance().isPlaylistEmpty() && enabled;
    setButtonEnabledState(toolbarAudioButton, audioButtonEnabled);
  }

  protected abstract boolean isScrollContinuityEnabled();
  protected abstract int getScrollSpeed();
  protected abstract void onPageLoaded();
  public abstract void reloadIfEmpty();

  /**
   * A null button is ignored, so callers may pass a button that has not been looked up yet.
   */
  void setButtonEnabledState(ImageButton button, boolean enabled) {
    if (button == null) {
      return;
    }

    if (enabled) {
      button.setColorFilter(COLOR_HIGHLIGHT);
    } else {
      button.setColorFilter(COLOR_INACTIVE);
    }
    button.setEnabled(enabled);
  }

  void applyTheme(HashMap<String, String> themes, String background,
                  String textColorScheme, boolean saveOption) {
    // If both values are empty, nothing happens; if only one is empty, the current field value
    // fills it.
    if (TextUtils.isEmpty(background) && TextUtils.isEmpty(textColorScheme)) return;
    if (TextUtils.isEmpty(background)) background = this.backgroundColor;
    if (TextUtils.isEmpty(textColorScheme)) textColorScheme = this.textColorScheme;

    // A background missing from themeModes stops the method before anything is sent or saved.
    if (!Liturgy.themeModes.containsKey(background)) return;

    // If themeModes maps the background to M and the scheme is S, the lookup key is "M_S".
    String themeKey = Liturgy.themeModes.get(background) + "_" + textColorScheme;
    if (!themes.containsKey(themeKey)) return;

    // The theme entry is spliced in as raw JSON members. The single quotes still parse because
    // Gson's fromJson reads leniently.
    String styles = "{'background': '" + background + "', " + themes.get(themeKey) + "}";
    com.google.gson.JsonObject styleJsonObj = new Gson().fromJson(styles, com.google.gson.JsonObject.class);
    contentWebView.callJs("applyTheme", styleJsonObj);

    // Guardar estado de preferencia
    if (saveOption) {
      if (!background.equals(this.backgroundColor)) {
        this.backgroundColor = background;
        PrefsUtil.putString(getActivity(),
            getString(R.string.background_color_key), background);
      }
      if (!textColorScheme.equals(this.textColorScheme)) {
        this.textColorScheme = textColorScheme;
        PrefsUtil.putString(getActivity(),
            getString(R.string.text_color_scheme_key), textColorScheme);
      }
    }
  }

  void loadPage(String pageName) {
    // pageName is given without an extension and is resolved under assets/html.
    contentWebView.loadUrl("file:///android_asset/html/" + pageName + ".html");
  }

  protected void onToolbarItemClick(View v) {
    // The old selection is always cleared first. Tapping the selected button again then leaves no
    // selection, and tapping another button selects that one.
    clearToolbarSelection();

    if (selectedToolbarButton != null && selectedToolbarButton.getId() == v.getId()) {
      selectedToolbarButton = null;
    } else {
      selectedToolbarButton = (ImageButton) v;
      v.setBackgroundResource(R.drawable.toolbar_item_selection);
      selectedToolbarButton.setColorFilter(COLOR_ACTIVE);
    }
  }

  private void clearToolbarSelection() {
    if (selectedToolbarButton != null) {
      // Restores the normal tint and removes the selection background; the caller decides whether
      // to null the field.
      selectedToolbarButton.setColorFilter(COLOR_HIGHLIGHT);
      selectedToolbarButton.setBackground(null);
    }
  }

  public void requestReload() {
    // Only raises the flag; no reload happens here.
    reloadNeeded = true;
  }

  private void toggleToolbarVisibility() {
    // GONE rather than INVISIBLE lets the content use the toolbar's space while it is hidden.
    if (toolbarLayout.getVisibility() == View.VISIBLE) {
      toolbarLayout.setVisibility(View.GONE);
    } else {
      toolbarLayout.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onDismiss() {
    // Closing a popover leaves no toolbar button selected.
    clearToolbarSelection();
    selectedToolbarButton = null;
  }
}
