/*
 * Shows the current user's account: the name, plus either a formatted expiry date or the user
 * type, with a trial label for the guest account. With no user, it sends the app to the login
 * activity. Non-guest users whose payment status is known see an upgrade or extend section whose
 * duration spinner is filled from the price table. Tapping the button shows a loading dialog and
 * passes the selected month count to UserService with onPaypalUrlReceived as the callback. That
 * callback opens the returned URL in a browsing app and closes the dialog. bindViews runs from
 * onViewCreated and ends by calling updateAccountInfo.
 */
package org.telsafen.telsafen.control.tab;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import java.util.Locale;

import org.telsafen.telsafen.R;
import org.telsafen.telsafen.constant.Liturgy;
import org.telsafen.telsafen.adapter.SparseSpinnerAdapter;
import org.telsafen.telsafen.repository.UserService;
import org.telsafen.telsafen.gui.activity.LoginActivity;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.gui.widget.ButtonEx;
import org.telsafen.telsafen.gui.widget.LoadingDialog;
import org.telsafen.telsafen.gui.widget.ToastHelper;
import org.telsafen.telsafen.gui.widget.UvnTextView;
import org.telsafen.telsafen.model.dto.UserDto;

/**
 * A fragment for manage the account.
 */
public class AccountTabFragment extends Fragment {
	private TextView usernameText;
	private UvnTextView accountInfoText;

	private ConstraintLayout upgradeSection;
	private Spinner durationSpinner;
	private ButtonEx upgradeButton;
	private UvnTextView upgradeProposalText;

	private SparseSpinnerAdapter<String> durationAdapter;

	/**
	 * Updates account info.
	 */
	private void updateAccountInfo() {
		// With no user or an empty username, the method starts the login activity, finishes the
		// host activity and returns before any view is filled.
		UserDto currentUser = MainActivity.getCurrentUser();
		if (currentUser == null || TextUtils.isEmpty(currentUser.getUsername())) {
			// No user signed in, redirects to login activity.
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			if (getActivity() != null) {
				getActivity().finish();
			}
			return;
		}

		// This is an exact, case-sensitive match against the literal guest name. The username is
		// known to be non-empty here.
		boolean isGuest = "guest".compareTo(currentUser.getUsername()) == 0;
		if (isGuest) {
			usernameText.setText(R.string.text_trial);
			accountInfoText.setText("");
		} else {
			usernameText.setText(currentUser.getUsername());

			// An expiry date takes priority over the user type. It is formatted with Locale.US, so
			// the output does not depend on the device locale.
			if (!TextUtils.isEmpty(currentUser.getFormatPremiumExpDt())) {
				accountInfoText.setText(String.format(Locale.US, "Ngày hết hạn: %s", currentUser.getFormatPremiumExpDt()));
			} else {
				accountInfoText.setText(currentUser.getUserType());
			}
		}
		// Show the upgrade section only for non-guest users with a known payment status
		if (currentUser.isPayUser() != null && !isGuest) {
			upgradeSection.setVisibility(View.VISIBLE);
			// isPayUser was null-checked above, so unboxing it here cannot throw. Paying users get
			// the extend wording; others get the upgrade wording, with an ad-specific proposal
			// when ads are displayed.
			if (currentUser.isPayUser()) {
				upgradeButton.setText(R.string.paypal_acc_extend_button);
				upgradeProposalText.setText(R.string.extend_account);
			} else {
				upgradeButton.setText(R.string.paypal_acc_upgrade_button);
				if (currentUser.isDisplayAd()) {
					upgradeProposalText.setText(R.string.upgrade_account_ad);
				} else {
					upgradeProposalText.setText(R.string.upgrade_account);
				}
			}
		} else {
			upgradeSection.setVisibility(View.GONE);
		}
	}

	private void bindViews() {
		// getView stays null until onCreateView has returned, so the method does nothing if it is
		// called too early.
		View view = getView();
		if (view == null) {
			return;
		}

		usernameText = view.findViewById(R.id.usernameText);
		accountInfoText = view.findViewById(R.id.accountInfoText);
		upgradeSection = view.findViewById(R.id.accountUpgradeSection);
		durationSpinner = view.findViewById(R.id.premiumDurationSpinner);
		upgradeButton = view.findViewById(R.id.accountUpgradeButton);
		upgradeProposalText = view.findViewById(R.id.accountUpgradeProposalText);
		TextView bankAccNameText = view.findViewById(R.id.bankAccNameText);
		TextView bankAccNumText = view.findViewById(R.id.bankAccNumText);

		upgradeButton.setOnClickListener(this::onUpgradeClicked);
		// The spinner entries come from the price table. requestPaypalUrl reads the selected
		// entry's value back as the number of months.
		durationAdapter = new SparseSpinnerAdapter<>(Liturgy.licensePrices);
		durationSpinner.setAdapter(durationAdapter);
		bankAccNameText.setText("Trần Văn An");
		bankAccNumText.setText("0000000000000");

		// This must run after every view field is assigned, because updateAccountInfo writes to
		// those fields.
		updateAccountInfo();
	}

	private void onUpgradeClicked(final View view) {
		requestPaypalUrl();
	}

	/**
	 * Callback for the paypal URL request.
	 */
	private void onPaypalUrlReceived(final boolean success, final String paypalUrl) {
		// On failure nothing is opened and no message is shown here. The dialog opened by
		// requestPaypalUrl is closed in every case.
		if (success) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paypalUrl));
			Activity activity = this.getActivity();
			if (activity != null) {
				// resolveActivity returns null when no installed app handles the URL; in that case
				// an error toast is shown instead of calling startActivity.
				if (intent.resolveActivity(activity.getPackageManager()) != null) {
					startActivity(intent);
				} else {
					ToastHelper.showToastWithLength(activity, R.string.msg_cannot_open_paypal, ToastHelper.ToastType.ERROR, true);
				}
			}
		}
		LoadingDialog.dismissCurrent();
	}

	private void requestPaypalUrl() {
		int durationMonth = durationAdapter.getItem(durationSpinner.getSelectedItemPosition());
		// The loading dialog stays up until onPaypalUrlReceived dismisses it.
		LoadingDialog.show(getActivity(), R.string.msg_getting_paypal_url);
		UserService userService = new UserService();
		userService.fetchById(durationMonth, this::onPaypalUrlReceived);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views are bound here because getView only returns the inflated layout after
		// onCreateView.
		bindViews();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_control_tab_account, container, false);
	}
}
