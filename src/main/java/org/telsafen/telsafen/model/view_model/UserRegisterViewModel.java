/*
 * Holds the registration form's fields as LiveData and validates each field as it changes. A
 * MediatorLiveData of error messages, keyed by field name, listens to every field. On a change it
 * runs that field's validator, then adds or removes the field's entry in one shared map. Most
 * field changes also recompute whether all required fields are filled. Email is optional: an empty
 * email passes, and switching email off clears its error. Error texts come from string resources
 * read through the application instance.
 */
package org.telsafen.telsafen.model.view_model;

import android.text.TextUtils;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import androidx.collection.ArrayMap;

import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.constant.Liturgy;

public class UserRegisterViewModel {

    private static final int USERNAME_MAX_LENGTH = 100;

    private static final int PASSWORD_MIN_LENGTH = 6;

    private static final int PASSWORD_MAX_LENGTH = 100;

    public MutableLiveData<String> username = new MutableLiveData<>();

    public MutableLiveData<String> password = new MutableLiveData<>();

    public MutableLiveData<String> confirmPassword = new MutableLiveData<>();

    public MutableLiveData<Boolean> isEmailEnabled = new MutableLiveData<>(true);

    public MutableLiveData<String> email = new MutableLiveData<>();

    public MutableLiveData<String> firstName = new MutableLiveData<>();

    public MutableLiveData<String> lastName = new MutableLiveData<>();

    /**
     * True only when username, password, confirmation and both names are non-empty; email plays no
     * part in it.
     */
    public MutableLiveData<Boolean> isDataFulFilled = new MutableLiveData<>(false);

    /**
     * Maps field keys such as "username" or "confirm_password" to their current error text; a
     * field with no entry is currently valid.
     */
    public final MediatorLiveData<ArrayMap<String, String>> errors
            = new MediatorLiveData<>();

    public UserRegisterViewModel() {
        // The empty map must be in place before any source fires, because
        // handleFieldValueValidated does nothing while the value is null.
        errors.setValue(new ArrayMap<>());

        errors.addSource(username, this::onUsernameChanged);

        errors.addSource(password, this::onPasswordChanged);

        errors.addSource(confirmPassword, this::onConfirmPasswordChanged);

        errors.addSource(email, this::onEmailChanged);

        errors.addSource(lastName, this::onLastNameChanged);

        errors.addSource(firstName, this::onFirstNameChanged);

        errors.addSource(isEmailEnabled, this::onEmailEnabledChanged);
    }

    private void onUsernameChanged(String username) {
        handleFieldValueValidated("username", validateUsername(username));
        updateIsDataFulFilled();
    }

    private void onPasswordChanged(String newPassword) {
        handleFieldValueValidated("password", validatePassword(newPassword));
        updateIsDataFulFilled();
    }

    private void onConfirmPasswordChanged(String confirmPassword) {
        handleFieldValueValidated("confirm_password", validateConfirmPassword(confirmPassword));
        updateIsDataFulFilled();
    }

    /**
     * Email is optional, so a change here does not recompute isDataFulFilled.
     */
    private void onEmailChanged(String newEmail) {
        handleFieldValueValidated("email", validateEmail(newEmail));
    }

    private void handleFieldValueValidated(String fieldName, String error) {
        ArrayMap<String, String> errors = this.errors.getValue();
        if (errors != null) {
            if (TextUtils.isEmpty(error)) {
                errors.remove(fieldName);
            } else {
                errors.put(fieldName, error);
            }
            // The same map instance is set again so that observers of errors are notified of the
            // in-place change.
            this.errors.setValue(errors);
        }
    }

    private void onLastNameChanged(String lastName) {
        handleFieldValueValidated("last_name", validateName(lastName));
        updateIsDataFulFilled();
    }

    private void onFirstNameChanged(String firstName) {
        handleFieldValueValidated("first_name", validateName(firstName));
        updateIsDataFulFilled();
    }

    /**
     * Turning email off passes null, which removes the email error. Turning it back on revalidates
     * whatever email is currently stored.
     */
    private void onEmailEnabledChanged(Boolean isEmailEnabled) {
        handleFieldValueValidated("email", isEmailEnabled ? validateEmail(email.getValue()) : null);
    }

    private void updateIsDataFulFilled() {
        isDataFulFilled.setValue(
                !TextUtils.isEmpty(username.getValue())
                        && !TextUtils.isEmpty(password.getValue())
                        && !TextUtils.isEmpty(confirmPassword.getValue())
                        && !TextUtils.isEmpty(lastName.getValue())
                        && !TextUtils.isEmpty(firstName.getValue())
        );
    }

    private String validateUsername(String username) {
        if (TextUtils.isEmpty(username)) {
            return Telsafen.getInstance()
                    .getString(R.string.error_field_cannot_be_empty);
        } else if (username.length() > USERNAME_MAX_LENGTH) {
            return String.format(
                    Telsafen.getInstance()
                            .getString(R.string.error_field_length_cannot_be_exceed),
                    USERNAME_MAX_LENGTH
            );
        }
        return null;
    }

    /**
     * Accepts lengths from 6 to 100 inclusive: a 5-character password gets the range error, and 6
     * or 100 characters pass.
     */
    private String validatePassword(String password) {
        int length = password.length();
        if (length < PASSWORD_MIN_LENGTH || length > PASSWORD_MAX_LENGTH) {
            return String.format(
                    Telsafen.getInstance().getString(R.string.error_field_length_must_in_range),
                    PASSWORD_MIN_LENGTH, PASSWORD_MAX_LENGTH);
        }
        return null;
    }

    /**
     * Compares against the password's current value, so the check runs only when the confirmation
     * field itself changes.
     */
    private String validateConfirmPassword(String confirmPassword) {
        if (!TextUtils.equals(confirmPassword, password.getValue())) {
            return Telsafen.getInstance()
                    .getString(R.string.error_confirm_password_not_match);
        }
        return null;
    }

    /**
     * Only a non-empty value is matched against the shared email pattern, so null or "" returns no
     * error.
     */
    private String validateEmail(String email) {
        if (!TextUtils.isEmpty(email) && !Liturgy.emailPattern.matcher(email).matches()) {
            return Telsafen.getInstance().getString(R.string.error_invalid_email);
        }
        return null;
    }

    private String validateName(String name) {
        if (TextUtils.isEmpty(name)) {
            return Telsafen.getInstance().getString(R.string.error_field_cannot_be_empty);
        }
        return null;
    }

}
