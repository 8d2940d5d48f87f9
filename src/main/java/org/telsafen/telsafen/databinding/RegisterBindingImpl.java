/*
 * Binds a registration form to a UserRegisterViewModel in both directions. LiveData values and
 * validation errors flow into seven input views and the submit button, and user edits flow back
 * through inverse listeners. Each observed LiveData has a local field id and a dirty bit: a change
 * marks its bit through onFieldChange, requestRebind schedules executeBindings, and that method
 * takes the bits and updates only the views whose masks they match. A new view model or
 * invalidateAll sets a bit that every mask contains, so all fields are read again, while the
 * listeners are attached only by a full rebind.
 */
package org.telsafen.telsafen.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.collection.ArrayMap;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import org.telsafen.telsafen.R;
import org.telsafen.telsafen.gui.widget.ButtonEx;
import org.telsafen.telsafen.model.view_model.UserRegisterViewModel;

public class RegisterBindingImpl extends RegisterBindingBase {

    /**
     * The layout has no included layouts, so null is passed to mapBindings.
     */
    private static final IncludedLayouts sIncludes = null;

    /**
     * These views have no binding expressions but are still found by id. The values place them at
     * indices 9 and 10 of the array that mapBindings fills, after the tagged views at 0 to 8.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.logoButton, 9);
        sViewsWithIds.put(R.id.cancelButton, 10);
    }

    private final ScrollView scrollView;

    private final EditText usernameInput;

    private final EditText passwordInput;

    private final EditText confirmPasswordInput;

    private final SwitchCompat emailEnabledSwitch;

    private final EditText emailInput;

    private final EditText lastNameInput;

    private final EditText firstNameInput;

    /**
     * Runs after the user edits the username text. It reads the current text and writes it into
     * the model's username LiveData, and does nothing when either the model or that field is null.
     * Because it reads RegisterBindingImpl.this.viewModel on each call, it writes to whichever
     * model is current, not the one present when it was attached.
     */
    private InverseBindingListener usernameWatcher = new InverseBindingListener() {

        @Override
        public void onChange() {
            String proposedValue = TextViewBindingAdapter.getTextString(usernameInput);

            UserRegisterViewModel viewModel = RegisterBindingImpl.this.viewModel;

            boolean isNotNull = viewModel != null;
            // This check already includes isNotNull, so a null model short-circuits before
            // viewModel.username is read.
            boolean fieldNotNull = isNotNull && viewModel.username != null;

            if (isNotNull && fieldNotNull) viewModel.username.setValue(proposedValue);
        }
    };

    /**
     * Same flow as usernameWatcher, writing the password input's text into viewModel.password.
     */
    private InverseBindingListener passwordWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String proposedValue = TextViewBindingAdapter.getTextString(passwordInput);

            UserRegisterViewModel viewModel = RegisterBindingImpl.this.viewModel;

            boolean isNotNull = viewModel != null;
            boolean fieldNotNull = isNotNull && viewModel.password != null;

            if (isNotNull && fieldNotNull) viewModel.password.setValue(proposedValue);
        }
    };

    private InverseBindingListener confirmPasswordWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String proposedValue = TextViewBindingAdapter.getTextString(confirmPasswordInput);

            UserRegisterViewModel viewModel = RegisterBindingImpl.this.viewModel;

            boolean isNotNull = viewModel != null;
            boolean fieldNotNull = isNotNull && viewModel.confirmPassword != null;

            if (isNotNull && fieldNotNull) viewModel.confirmPassword.setValue(proposedValue);
        }
    };

    /**
     * Reads the switch's checked state rather than text. It runs when the switch toggles, through
     * the listener that setListeners installs in executeBindings.
     */
    private InverseBindingListener emailEnabledListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean proposedState = emailEnabledSwitch.isChecked();

            UserRegisterViewModel viewModel = RegisterBindingImpl.this.viewModel;

            boolean isNotNull = viewModel != null;
            boolean fieldNotNull = isNotNull && viewModel.isEmailEnabled != null;

            if (isNotNull && fieldNotNull) viewModel.isEmailEnabled.setValue(proposedState);
        }
    };

    private InverseBindingListener emailWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String proposedValue = TextViewBindingAdapter.getTextString(emailInput);

            UserRegisterViewModel viewModel = RegisterBindingImpl.this.viewModel;

            boolean isNotNull = viewModel != null;
            boolean fieldNotNull = isNotNull && viewModel.email != null;

            if (isNotNull && fieldNotNull) viewModel.email.setValue(proposedValue);
        }
    };

    private InverseBindingListener lastNameWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String proposedValue = TextViewBindingAdapter.getTextString(lastNameInput);

            UserRegisterViewModel viewModel = RegisterBindingImpl.this.viewModel;

            boolean isNotNull = viewModel != null;
            boolean fieldNotNull = isNotNull && viewModel.lastName != null;

            if (isNotNull && fieldNotNull) viewModel.lastName.setValue(proposedValue);
        }
    };

    private InverseBindingListener firstNameWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String proposedValue = TextViewBindingAdapter.getTextString(firstNameInput);

            UserRegisterViewModel viewModel = RegisterBindingImpl.this.viewModel;

            boolean isNotNull = viewModel != null;
            boolean fieldNotNull = isNotNull && viewModel.firstName != null;

            if (isNotNull && fieldNotNull) viewModel.firstName.setValue(proposedValue);
        }
    };

    // Bits 0-8: observed view model fields, bit 9: the view model itself, bit 10: full rebind.
    private long dirtyFlags = -1L;

    public RegisterBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the view tree once and fills an array of 11 views: the tagged views at
        // 0 to 8 and the id-found views at 9 and 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    /**
     * Private so that the bindings array can be built inside the this(...) call, before the
     * superclass constructor, which needs the three buttons from that array.
     */
    private RegisterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 9 is the number of observed fields, local ids 0 to 8, matching the switch in onFieldChange.
        super(bindingComponent, root, 9,
                (ButtonEx) bindings[10], (ImageButton) bindings[9], (ButtonEx) bindings[8]);

        this.scrollView = (ScrollView) bindings[0];
        // Clearing the tag removes the marker mapBindings used to find this view, which leaves the
        // view's tag free for other use.
        this.scrollView.setTag(null);

        this.usernameInput = (EditText) bindings[1];
        this.usernameInput.setTag(null);

        this.passwordInput = (EditText) bindings[2];
        this.passwordInput.setTag(null);

        this.confirmPasswordInput = (EditText) bindings[3];
        this.confirmPasswordInput.setTag(null);

        this.emailEnabledSwitch = (SwitchCompat) bindings[4];
        this.emailEnabledSwitch.setTag(null);

        this.emailInput = (EditText) bindings[5];
        this.emailInput.setTag(null);

        this.lastNameInput = (EditText) bindings[6];
        this.lastNameInput.setTag(null);

        this.firstNameInput = (EditText) bindings[7];
        this.firstNameInput.setTag(null);

        this.submitButton.setTag(null);

        // Stores this binding on the root view so that it can later be looked up from that root.
        setRootTag(root);

        // Replaces the initial -1 with the full-rebind bit and schedules the first
        // executeBindings, which reads every field and attaches the listeners.
        invalidateAll();
    }

    /**
     * fieldId 0 is the id with which a LiveData change is reported, and only that id marks bit 5
     * (0x20). Returning true tells the base class a rebind is needed. The lock is the same one
     * executeBindings holds while it reads and clears the flags, so a bit set in between is not
     * lost.
     */
    private boolean onChangeConfirmPassword(MutableLiveData<String> confirmPassword, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1 << 5;
            }
            return true;
        }
        return false;
    }

    /**
     * Marks bit 6 (0x40), which drives only the email text.
     */
    private boolean onChangeEmail(MutableLiveData<String> email, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1 << 6;
            }
            return true;
        }
        return false;
    }

    /**
     * Marks bit 3 (0x8). executeBindings then reads the errors map again, refreshes each input's
     * error message and, through errorsEmpty, the submit button.
     */
    private boolean onChangeErrors(MediatorLiveData<ArrayMap<String, String>> errors, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1 << 3;
            }
            return true;
        }
        return false;
    }

    /**
     * Marks bit 7 (0x80), which drives only the first name text.
     */
    private boolean onChangeFirstName(MutableLiveData<String> firstName, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1 << 7;
            }
            return true;
        }
        return false;
    }

    /**
     * Marks bit 4 (0x10). It shares the 0x618 mask with errors, so this change also reads the
     * errors map again and recomputes the submit button's state.
     */
    private boolean onChangeIsDataFulFilled(MutableLiveData<Boolean> isDataFulFilled, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1 << 4;
            }
            return true;
        }
        return false;
    }

    /**
     * Marks bit 0 (0x1), which drives both the switch's checked state and whether the email input
     * is enabled.
     */
    private boolean onChangeIsEmailEnabled(MutableLiveData<Boolean> isEmailEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    /**
     * Marks bit 8 (0x100), which drives only the last name text.
     */
    private boolean onChangeLastName(MutableLiveData<String> lastName, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1 << 8;
            }
            return true;
        }
        return false;
    }

    /**
     * Marks bit 2 (0x4), which drives only the password text.
     */
    private boolean onChangePassword(MutableLiveData<String> password, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1 << 2;
            }
            return true;
        }
        return false;
    }

    /**
     * Marks bit 1 (0x2), which drives only the username text.
     */
    private boolean onChangeUsername(MutableLiveData<String> username, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1 << 1;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 9 is in every field mask in executeBindings, so the next pass reads all nine LiveData
     * fields from the new model and re-registers their observers. It does not attach listeners,
     * which only bit 10 does. With a null model, the texts become null, the switch becomes
     * unchecked and the submit button is disabled.
     */
    @Override
    public void setViewModel(UserRegisterViewModel viewModel) {
        this.viewModel = viewModel;

        synchronized (this) {
            this.dirtyFlags |= 1 << 9;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The view model is the only variable; its id is 1, as notified in setViewModel.
        if (variableId != 1) return false;
        // A value that is not a UserRegisterViewModel throws ClassCastException here. A null value
        // passes the cast and clears the model.
        setViewModel((UserRegisterViewModel) variable);
        return true;
    }

    /**
     * Assigns rather than ORs. Bit 10 is in every mask, so the full pass already covers any
     * pending bits. Example: pending 0x2 becomes 0x400, and every view is rebound and the
     * listeners are attached again.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1 << 10;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;

        String username;
        String password;
        String confirmPassword;
        String email;
        String firstName;
        String lastName;
        String usernameError;
        String passwordError;
        String confirmPasswordError;
        String emailError;
        String lastNameError;
        String firstNameError;

        boolean isDataFulFilled;
        boolean isEmailEnabled;

        ArrayMap<String, String> errors;

        boolean errorsEmpty;

        // Copy and clear under the lock. A change reported while the views are being updated then
        // sets fresh bits and schedules another pass, instead of being wiped here.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        // Read once, so that every step of this pass works on the same model.
        UserRegisterViewModel viewModel = this.viewModel;

        // 0x7ff covers bits 0 to 10. Example: dirtyFlags 0x2 (username changed) enters here and
        // matches only the 0x602 mask, so it reads the username and later sets its text. Every
        // other value falls back to null or false but is never applied, because the same masks
        // guard the view updates below.
        if ((dirtyFlags & 0x7ffL) != 0L) {

            // 0x601 is bit 0 plus bits 9 and 10. Every field check follows this pattern: the
            // field's own bit, a new view model or a full rebind.
            if ((dirtyFlags & 0x601L) != 0L) {

                MutableLiveData<Boolean> isEmailEnabledData = viewModel != null ? viewModel.isEmailEnabled : null;
                // updateLiveDataRegistration re-registers the observer for this slot, so a new model's
                // field replaces the old one; null only removes it.
                updateLiveDataRegistration(0, isEmailEnabledData);

                // safeUnbox turns a null Boolean into false.
                isEmailEnabled = ViewDataBinding.safeUnbox(isEmailEnabledData != null ? isEmailEnabledData.getValue() : null);
            } else {
                // Assigned only to satisfy Java's definite assignment rule. The view update uses
                // the same mask, so this value is not applied.
                isEmailEnabled = false;
            }

            if ((dirtyFlags & 0x602L) != 0L) {

                MutableLiveData<String> usernameData = viewModel != null ? viewModel.username : null;
                updateLiveDataRegistration(1, usernameData);

                username = usernameData != null ? usernameData.getValue() : null;
            } else {
                username = null;
            }

            if ((dirtyFlags & 0x604L) != 0L) {

                MutableLiveData<String> passwordData = viewModel != null ? viewModel.password : null;
                updateLiveDataRegistration(2, passwordData);

                password = passwordData != null ? passwordData.getValue() : null;
            } else {
                password = null;
            }

            // 0x618 also includes bit 4, so a change to isDataFulFilled reads the map again to
            // learn whether it is still empty.
            if ((dirtyFlags & 0x618L) != 0L) {

                MediatorLiveData<ArrayMap<String, String>> errorsData = viewModel != null ? viewModel.errors : null;
                updateLiveDataRegistration(3, errorsData);

                errors = errorsData != null ? errorsData.getValue() : null;

                // The per-field messages are taken only when the map itself changed (0x608), not
                // when only isDataFulFilled did. A key that is missing from the map gives null,
                // which later clears that input's error.
                if ((dirtyFlags & 0x608L) != 0L) {

                    if (errors != null) {
                        firstNameError = errors.get("first_name");
                        lastNameError = errors.get("last_name");
                        emailError = errors.get("email");
                        confirmPasswordError = errors.get("confirm_password");
                        usernameError = errors.get("username");
                        passwordError = errors.get("password");
                    } else {
                        firstNameError = null;
                        lastNameError = null;
                        emailError = null;
                        confirmPasswordError = null;
                        usernameError = null;
                        passwordError = null;
                    }
                } else {
                    firstNameError = null;
                    lastNameError = null;
                    emailError = null;
                    confirmPasswordError = null;
                    usernameError = null;
                    passwordError = null;
                }

                // A null map does not count as empty, so with no errors map the submit button
                // stays disabled.
                errorsEmpty = errors != null ? errors.isEmpty() : false;

                if ((dirtyFlags & 0x618L) != 0L) {

                    // These derived bits lie above bit 10 and exist only in this local copy:
                    // 0x1000 means the map is empty and lets isDataFulFilled be read, and 0x800
                    // means the map is not empty. Example: an empty map gives 0x1000, while a map
                    // holding an "email" entry gives 0x800.
                    if (errorsEmpty) dirtyFlags |= 0x1000L;
                    else dirtyFlags |= 0x800L;
                }
            } else {
                errorsEmpty = false;

                usernameError = null;
                passwordError = null;
                confirmPasswordError = null;
                emailError = null;
                lastNameError = null;
                firstNameError = null;
            }

            if ((dirtyFlags & 0x620L) != 0L) {

                MutableLiveData<String> confirmPasswordData = viewModel != null ? viewModel.confirmPassword : null;
                updateLiveDataRegistration(5, confirmPasswordData);

                confirmPassword = confirmPasswordData != null ? confirmPasswordData.getValue() : null;
            } else {
                confirmPassword = null;
            }

            if ((dirtyFlags & 0x640L) != 0L) {

                MutableLiveData<String> emailData = viewModel != null ? viewModel.email : null;
                updateLiveDataRegistration(6, emailData);

                email = emailData != null ? emailData.getValue() : null;
            } else {
                email = null;
            }

            if ((dirtyFlags & 0x680L) != 0L) {

                MutableLiveData<String> firstNameData = viewModel != null ? viewModel.firstName : null;
                updateLiveDataRegistration(7, firstNameData);

                firstName = firstNameData != null ? firstNameData.getValue() : null;
            } else {
                firstName = null;
            }

            // The last name uses bit 8 (0x100), which together with bits 9 and 10 gives 0x700.
            if ((dirtyFlags & 0x700L) != 0L) {

                MutableLiveData<String> lastNameData = viewModel != null ? viewModel.lastName : null;
                updateLiveDataRegistration(8, lastNameData);

                lastName = lastNameData != null ? lastNameData.getValue() : null;
            } else {
                lastName = null;
            }
        } else {
            username = null;
            password = null;
            confirmPassword = null;
            email = null;
            firstName = null;
            lastName = null;

            usernameError = null;
            passwordError = null;
            confirmPasswordError = null;
            emailError = null;
            lastNameError = null;
            firstNameError = null;

            errorsEmpty = false;
            isEmailEnabled = false;
        }

        // Only observed while the errors map is empty.
        if ((dirtyFlags & 0x1000L) != 0L) {

            MutableLiveData<Boolean> isDataFulFilledData = viewModel != null ? viewModel.isDataFulFilled : null;
            updateLiveDataRegistration(4, isDataFulFilledData);

            isDataFulFilled = ViewDataBinding.safeUnbox(isDataFulFilledData != null ? isDataFulFilledData.getValue() : null);
        } else {
            isDataFulFilled = false;
        }

        // Example: an empty errors map with isDataFulFilled true gives true. Any error, or a null
        // map, forces false, which the submit button then shows.
        if ((dirtyFlags & 0x618L) != 0L) {

            isDataFulFilled = errorsEmpty && isDataFulFilled;
        }

        if ((dirtyFlags & 0x602L) != 0L) TextViewBindingAdapter.setText(this.usernameInput, username);

        // setError with null clears an input's error indicator, so each field whose key is absent
        // from the map loses any earlier message.
        if ((dirtyFlags & 0x608L) != 0L) {

            this.usernameInput.setError(usernameError);

            this.passwordInput.setError(passwordError);

            this.confirmPasswordInput.setError(confirmPasswordError);

            this.emailInput.setError(emailError);

            this.lastNameInput.setError(lastNameError);

            this.firstNameInput.setError(firstNameError);
        }

        // Only a full rebind (bit 10) attaches these. A new view model keeps the listeners already
        // set, and they pick up the new model because each one reads the field on every call.
        if ((dirtyFlags & 0x400L) != 0L) {

            TextViewBindingAdapter.setTextWatcher(this.usernameInput, null, null, null, usernameWatcher);

            TextViewBindingAdapter.setTextWatcher(this.passwordInput, null, null, null, passwordWatcher);

            TextViewBindingAdapter.setTextWatcher(this.confirmPasswordInput, null, null, null, confirmPasswordWatcher);

            // With a null change listener, setListeners installs a check-change listener that
            // calls only emailEnabledListener.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.emailEnabledSwitch, null, emailEnabledListener);

            TextViewBindingAdapter.setTextWatcher(this.emailInput, null, null, null, emailWatcher);

            TextViewBindingAdapter.setTextWatcher(this.lastNameInput, null, null, null, lastNameWatcher);

            TextViewBindingAdapter.setTextWatcher(this.firstNameInput, null, null, null, firstNameWatcher);
        }

        if ((dirtyFlags & 0x604L) != 0L) TextViewBindingAdapter.setText(this.passwordInput, password);

        if ((dirtyFlags & 0x620L) != 0L) TextViewBindingAdapter.setText(this.confirmPasswordInput, confirmPassword);

        // The email input's enabled state follows the switch. Its text is still bound separately,
        // under 0x640.
        if ((dirtyFlags & 0x601L) != 0L) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.emailEnabledSwitch, isEmailEnabled);

            this.emailInput.setEnabled(isEmailEnabled);
        }

        if ((dirtyFlags & 0x640L) != 0L) TextViewBindingAdapter.setText(this.emailInput, email);

        if ((dirtyFlags & 0x700L) != 0L) TextViewBindingAdapter.setText(this.lastNameInput, lastName);

        if ((dirtyFlags & 0x680L) != 0L) TextViewBindingAdapter.setText(this.firstNameInput, firstName);

        // The submit button is enabled only when errorsEmpty and isDataFulFilled are both true.
        if ((dirtyFlags & 0x618L) != 0L) this.submitButton.setEnabled(isDataFulFilled);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any pending bit, including one stored by invalidateAll, means a rebind is still due.
            if (dirtyFlags != 0) return true;
        }
        return false;
    }

    /**
     * The return value tells the base class whether to schedule a rebind. Each handler returns
     * true only for fieldId 0, and each cast matches the LiveData type registered in that slot.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        // Case numbers are the local field ids passed to updateLiveDataRegistration in
        // executeBindings. Unknown ids report no change.
        switch (localFieldId) {
            case 0:
                return onChangeIsEmailEnabled((MutableLiveData<Boolean>) observable, fieldId);
            case 1:
                return onChangeUsername((MutableLiveData<String>) observable, fieldId);
            case 2:
                return onChangePassword((MutableLiveData<String>) observable, fieldId);
            case 3:
                return onChangeErrors((MediatorLiveData<ArrayMap<String, String>>) observable, fieldId);
            case 4:
                return onChangeIsDataFulFilled((MutableLiveData<Boolean>) observable, fieldId);
            case 5:
                return onChangeConfirmPassword((MutableLiveData<String>) observable, fieldId);
            case 6:
                return onChangeEmail((MutableLiveData<String>) observable, fieldId);
            case 7:
                return onChangeFirstName((MutableLiveData<String>) observable, fieldId);
            case 8:
                return onChangeLastName((MutableLiveData<String>) observable, fieldId);
        }
        return false;
    }
}
