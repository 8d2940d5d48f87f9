/*
 * Lets a signed-in user edit prayer and display settings (region and timezone, first prayer, feast
 * group, font size, bold text, keep-screen-on and default screen) and log out. bindViews looks up
 * the views, builds the adapters (feast groups may arrive later from UserService), attaches
 * listeners, then fills the form from MainActivity's current user or from defaults. Choosing a
 * region rebuilds the timezone list. Saving collects the form into a new UserSetting and sends it
 * through UserService. On success it hands the setting to MainActivity, stores the default screen
 * locally, and starts an update when the feast group changed and local prayers or readings exist.
 * Guests see the form disabled.
 */
package org.telsafen.telsafen.control.tab;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;
import java.util.Map;

import org.telsafen.telsafen.R;
import org.telsafen.telsafen.constant.Liturgy;
import org.telsafen.telsafen.adapter.MapEntryAdapter;
import org.telsafen.telsafen.adapter.SparseSpinnerAdapter;
import org.telsafen.telsafen.repository.UpdateChecker;
import org.telsafen.telsafen.repository.UserService;
import org.telsafen.telsafen.util.PrefsUtil;
import org.telsafen.telsafen.gui.activity.LoginActivity;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.gui.widget.ButtonEx;
import org.telsafen.telsafen.gui.widget.LoadingDialog;
import org.telsafen.telsafen.gui.widget.NumberSelector;
import org.telsafen.telsafen.gui.widget.ToastHelper;
import org.telsafen.telsafen.gui.widget.UvnTextView;
import org.telsafen.telsafen.model.dto.UserDto;
import org.telsafen.telsafen.model.dto.UserSetting;
import org.telsafen.telsafen.repository2.PrayerRepository;
import org.telsafen.telsafen.repository2.ReadingRepository;

/**
 * A fragment for manage the configuration.
 */
public class SettingTabFragment extends Fragment {
	/**
	 * This field is static, so the loaded feast-group names outlive this fragment instance. The
	 * server is queried again only while it is null or empty.
	 */
	private static SparseSpinnerAdapter<String> feastGroupAdapter;
	private Spinner regionSpinner;
	private Spinner timezoneSpinner;
	private Spinner firstPrayerSpinner;
	private UvnTextView feastGroupTextView;
	private Spinner feastGroupSpinner;
	private NumberSelector fontSizeSelector;
	private SwitchCompat boldSwitch;
	private SwitchCompat keepScreenOnSwitch;
	private Spinner defaultScreenSpinner;
	private ButtonEx saveButton;

	private MapEntryAdapter<String, String> regionAdapter;
	private MapEntryAdapter<String, String> timezoneAdapter;
	private MapEntryAdapter<Liturgy.PrayerType, String> firstPrayerAdapter;
	private MapEntryAdapter<String, String> defaultScreenAdapter;

	private void bindAdapters() {
		// Adapters are rebuilt only when missing or empty, so a fragment whose view is recreated
		// reuses its existing adapters.
		if (regionAdapter == null || regionAdapter.isEmpty()) {
			regionAdapter = new MapEntryAdapter<>(Liturgy.continentNames);
		}
		regionSpinner.setAdapter(regionAdapter);

		if (firstPrayerAdapter == null || firstPrayerAdapter.isEmpty()) {
			firstPrayerAdapter = new MapEntryAdapter<>(Liturgy.prayerTitlesByType);
		}
		firstPrayerSpinner.setAdapter(firstPrayerAdapter);

		// The first load is asynchronous. The spinner gets its adapter in onFeastGroupsLoaded, and
		// until then the feast-group spinner has no adapter.
		if (feastGroupAdapter == null || feastGroupAdapter.isEmpty()) {
			LoadingDialog.show(getActivity(), R.string.msg_preparing_data);
			UserService userService = new UserService();
			userService.fetchFeastGroups(this::onFeastGroupsLoaded);
		} else {
			feastGroupSpinner.setAdapter(feastGroupAdapter);
			updateFeastGroupVisibility();
		}

		// LinkedHashMap keeps insertion order, so prayer is at index 0. loadSettingsIntoViews
		// falls back to that index for an unknown stored key.
		Map<String, String> defaultScreens = new LinkedHashMap<String, String>() {{
			put("prayer", getString(R.string.label_prayer));
			put("reading", getString(R.string.label_reading));
		}};
		defaultScreenAdapter = new MapEntryAdapter<>(defaultScreens);
		defaultScreenSpinner.setAdapter(defaultScreenAdapter);
	}

	private void onFeastGroupsLoaded(final boolean success, final SparseArray<String> names) {
		// On failure the static cache stays empty, so the next bindAdapters call fetches again.
		// The dialog is dismissed either way.
		if (success) {
			feastGroupAdapter = new SparseSpinnerAdapter<>(names);
			feastGroupSpinner.setAdapter(feastGroupAdapter);
			updateFeastGroupVisibility();
		}
		LoadingDialog.dismissCurrent();
	}

	private void onSaveClicked(final View view) {
		saveSettings();
	}

	private void onLogoutClicked(final View view) {
		logout();
	}

	private void onLogoutResult(final boolean success) {
		LoadingDialog.dismissCurrent();
		// On success the login activity is started and the host activity finished. On failure only
		// an error toast is shown.
		if (success) {
			// Navigates to login page.
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			if (getActivity() != null) {
				getActivity().finish();
			}
		} else {
			if (getActivity() != null) {
				ToastHelper.showToast(getActivity(), R.string.msg_logout_fail, ToastHelper.ToastType.ERROR);
			}
		}
	}

	/**
	 * Callback triggered when the settings update request completes.
	 */
	private void onSettingsSaved(final UserSetting userSetting, final boolean success) {
		if (getActivity() != null) {
			if (success) {
				ToastHelper.showToast(getActivity(), R.string.msg_setting_update_success, ToastHelper.ToastType.SUCCESS);
				// The old setting is captured before updateUserSettings is called, so the
				// comparison is against the setting in effect before this save.
				UserSetting oldSetting = null;
				if (MainActivity.getCurrentUser() != null && MainActivity.getCurrentUser().getUserSettings() != null) {
					oldSetting = MainActivity.getCurrentUser().getUserSettings();
				}
				// With no previous setting, forSync starts false, so a first save never triggers
				// an update.
				boolean forSync = oldSetting != null && oldSetting.getFeastGroup() != userSetting.getFeastGroup();
				PrayerRepository prayerRepository = new PrayerRepository();
				ReadingRepository readingRepository = new ReadingRepository();
				// The single & still evaluates both repository checks when forSync is already
				// false. The update runs only when the group changed and local prayers or readings
				// exist. For example, a change from group 2 to 3 with nothing stored locally gives
				// false.
				forSync = forSync & (prayerRepository.hasAny() || readingRepository.hasReadings());
				((MainActivity) getActivity()).updateUserSettings(userSetting);
				((MainActivity) getActivity()).setKeepScreenOn(keepScreenOnSwitch.isChecked());
				// The default screen goes only to local preferences, not into the UserSetting sent
				// to the server. Keep-screen-on likewise goes only to MainActivity.
				PrefsUtil.putString(getActivity(), getString(R.string.default_screen_key), defaultScreenAdapter.getKeyAt(defaultScreenSpinner.getSelectedItemPosition()));
				if (forSync) {
					ToastHelper.showToast(getActivity(), R.string.msg_feast_group_changed, ToastHelper.ToastType.INFO);
					UpdateChecker updateChecker = new UpdateChecker();
					updateChecker.startUpdate();
				}
			} else {
				ToastHelper.showToast(getActivity(), R.string.msg_setting_update_fail, ToastHelper.ToastType.ERROR);
			}
		}
		// The dialog is dismissed even when the fragment is no longer attached to an activity.
		LoadingDialog.dismissCurrent();
	}

	/**
	 * Without a current user or with an empty token, null is sent, so UserService.logout falls back to
	 * the stored token.
	 */
	private void logout() {
		String authToken = null;
		if (MainActivity.getCurrentUser() != null && !TextUtils.isEmpty(MainActivity.getCurrentUser().getAuthToken())) {
			authToken = MainActivity.getCurrentUser().getAuthToken();
		}
		LoadingDialog.show(getActivity(), R.string.msg_logging_out);
		UserService userService = new UserService();
		userService.logout(authToken, this::onLogoutResult);
	}

	/**
	 * Callback triggered when region selection changed.
	 *
	 * @param i Region spinner index
	 */
	private void onRegionSelected(final int i) {
		// The timezone adapter is created once and refilled on later region changes. It is then
		// reattached so the spinner refreshes.
		if (timezoneAdapter != null) {
			timezoneAdapter.replaceAll(Liturgy.timezonesByContinent.get(regionAdapter.getKeyAt(i)));
		} else {
			timezoneAdapter = new MapEntryAdapter<>(Liturgy.timezonesByContinent.get(regionAdapter.getKeyAt(i)));
		}
		timezoneSpinner.setAdapter(timezoneAdapter);

		UserSetting settings = null;
		if (MainActivity.getCurrentUser() != null) {
			settings = MainActivity.getCurrentUser().getUserSettings();
		}
		if (settings != null) {
			// The saved timezone is restored only if it belongs to the chosen region. Otherwise
			// the spinner keeps the position it got from the new adapter.
			int timezoneIndex = timezoneAdapter.indexOfKey(settings.getTimezone());
			if (timezoneIndex >= 0) {
				timezoneSpinner.setSelection(timezoneIndex);
			}
		}
	}

	private void saveSettings() {
		final UserSetting newSetting = new UserSetting();
		// Each value comes from its spinner's current position. The timezone spinner holds entries
		// only after onRegionSelected has run.
		newSetting.setFirstPrayer(firstPrayerAdapter.getKeyAt(firstPrayerSpinner.getSelectedItemPosition()));
		newSetting.setFontSize(fontSizeSelector.getValue());
		newSetting.setBold(boldSwitch.isChecked());
		newSetting.setTimezone(timezoneAdapter.getKeyAt(timezoneSpinner.getSelectedItemPosition()));
		// A hidden feast-group spinner saves 0. updateFeastGroupVisibility treats 0 as no group,
		// so the spinner stays hidden after the save.
		if (feastGroupSpinner.getVisibility() == View.VISIBLE) {
			newSetting.setFeastGroup(feastGroupAdapter.getItem(feastGroupSpinner.getSelectedItemPosition()));
		} else {
			newSetting.setFeastGroup(0);
		}

		// Submit the new setting.
		LoadingDialog.show(getActivity(), R.string.msg_updating_setting);
		UserService userService = new UserService();
		// The lambda passes along the setting that was sent, so onSettingsSaved can compare its
		// feast group with the old one.
		userService.updateSetting(newSetting, success -> onSettingsSaved(newSetting, success));
	}

	private void updateFeastGroupVisibility() {
		UserSetting userSetting = null;
		if (MainActivity.getCurrentUser() != null) {
			userSetting = MainActivity.getCurrentUser().getUserSettings();
		}
		// The spinner is visible only when the user already has a positive group. indexOfKey finds
		// that group id among the loaded names.
		if (userSetting != null && userSetting.getFeastGroup() > 0) {
			feastGroupTextView.setVisibility(View.VISIBLE);
			feastGroupSpinner.setVisibility(View.VISIBLE);
			feastGroupSpinner.setSelection(feastGroupAdapter.indexOfKey(userSetting.getFeastGroup()));
		} else {
			feastGroupTextView.setVisibility(View.GONE);
			feastGroupSpinner.setVisibility(View.GONE);
			// INVALID_POSITION clears the selection of the hidden spinner.
			feastGroupSpinner.setSelection(AdapterView.INVALID_POSITION);
		}
	}

	private void loadSettingsIntoViews() {
		UserSetting userSetting = null;
		if (MainActivity.getCurrentUser() != null) {
			userSetting = MainActivity.getCurrentUser().getUserSettings();
		}

		if (userSetting != null) {
			// Load the displayed settings.
			String[] timezoneParts = TextUtils.split(userSetting.getTimezone(), "/");
			String region = timezoneParts[0];
			int regionIndex = regionAdapter.indexOfKey(region);
			if (regionIndex >= 0) {
				regionSpinner.setSelection(regionIndex);
			}

			if (firstPrayerAdapter != null) {
				firstPrayerSpinner.setSelection(firstPrayerAdapter.indexOfKey(userSetting.getFirstPrayer()));
			} else {
				firstPrayerSpinner.setSelection(0);
			}

			fontSizeSelector.setValue(userSetting.getFontSize());
			boldSwitch.setChecked(userSetting.isBold());
		} else {
			// Set default values.
			regionSpinner.setSelection(0);
			if (firstPrayerAdapter != null) {
				firstPrayerSpinner.setSelection(firstPrayerAdapter.indexOfKey(Liturgy.defaultPrayer));
			} else {
				firstPrayerSpinner.setSelection(0);
			}
			fontSizeSelector.setValue(17);
			boldSwitch.setChecked(true);
		}

		// Load the default screen and keep-screen-on settings
		if (getActivity() != null && getActivity() instanceof MainActivity) {
			keepScreenOnSwitch.setChecked(((MainActivity) getActivity()).isKeepScreenOn());
			String defaultScreenKey = PrefsUtil.getString(getActivity(), getString(R.string.default_screen_key), "prayer");
			int defaultScreenIndex = defaultScreenAdapter.indexOfKey(defaultScreenKey);
			// Math.max maps a missing key (index -1) to 0, which is the prayer entry.
			defaultScreenSpinner.setSelection(Math.max(defaultScreenIndex, 0));
		}
	}

	private void setFormEnabled(boolean enabled) {
		regionSpinner.setEnabled(enabled);
		timezoneSpinner.setEnabled(enabled);
		firstPrayerSpinner.setEnabled(enabled);
		feastGroupSpinner.setEnabled(enabled);
		fontSizeSelector.setEnabled(enabled);
		boldSwitch.setEnabled(enabled);
		keepScreenOnSwitch.setEnabled(enabled);
		saveButton.setEnabled(enabled);
	}

	protected void bindViews() {
		View view = getView();
		if (view == null) {
			return;
		}

		regionSpinner = view.findViewById(R.id.regionSpinner);
		timezoneSpinner = view.findViewById(R.id.timezoneSpinner);
		firstPrayerSpinner = view.findViewById(R.id.firstPrayerSpinner);
		feastGroupTextView = view.findViewById(R.id.feastGroupTextView);
		feastGroupSpinner = view.findViewById(R.id.feastGroupSpinner);
		fontSizeSelector = view.findViewById(R.id.fontSizeSelector);
		boldSwitch = view.findViewById(R.id.boldSwitch);
		keepScreenOnSwitch = view.findViewById(R.id.keepScreenOnSwitch);
		defaultScreenSpinner = view.findViewById(R.id.defaultScreenSpinner);
		saveButton = view.findViewById(R.id.saveButton);
		ButtonEx logoutButton = view.findViewById(R.id.logoutButton);

		// The adapters must exist before loadSettingsIntoViews selects positions in them.
		bindAdapters();
		// The listener is attached before the saved values are loaded. Selecting the stored region
		// then rebuilds the timezone list and picks the stored timezone.
		regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				onRegionSelected(i);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		saveButton.setOnClickListener(this::onSaveClicked);
		logoutButton.setOnClickListener(this::onLogoutClicked);
		// The bounds are set before loadSettingsIntoViews assigns the stored or default size.
		fontSizeSelector.setMin(10);
		fontSizeSelector.setMax(100);
		loadSettingsIntoViews();

		UserDto currentUser = MainActivity.getCurrentUser();
		// A real, non-guest user gets an editable form and a red logout button. Guests, or no
		// user, get a disabled form and the same button labelled for login. That button still
		// calls logout, which opens the login screen on success.
		if (currentUser != null && currentUser.getUsername() != null && "guest".compareTo(currentUser.getUsername()) != 0) {
			setFormEnabled(true);
			logoutButton.setStyle(ButtonEx.ButtonStyle.RED);
			logoutButton.setText(R.string.button_logout);
		} else {
			setFormEnabled(false);
			logoutButton.setStyle(ButtonEx.ButtonStyle.YELLOW);
			logoutButton.setText(R.string.button_login);
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// bindViews depends on getView, which is only set once onCreateView has returned.
		bindViews();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_control_tab_setting, container, false);
	}
}
