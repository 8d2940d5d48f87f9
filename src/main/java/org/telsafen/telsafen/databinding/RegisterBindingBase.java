/*
 * Abstract base of the registration screen binding. It holds the submit button and the current
 * view model, which a subclass sets through setViewModel.
 */
package org.telsafen.telsafen.databinding;

import android.view.View;
import android.widget.ImageButton;

import androidx.databinding.ViewDataBinding;

import org.telsafen.telsafen.gui.widget.ButtonEx;
import org.telsafen.telsafen.model.view_model.UserRegisterViewModel;

public abstract class RegisterBindingBase extends ViewDataBinding {

    public final ButtonEx submitButton;

    /**
     * Protected so that the subclass's inverse listeners can read the current model at the moment
     * the user edits a field.
     */
    protected UserRegisterViewModel viewModel;

    protected RegisterBindingBase(Object bindingComponent, View root, int localFieldCount,
                                  ButtonEx cancelButton, ImageButton logoButton, ButtonEx submitButton) {
        super(bindingComponent, root, localFieldCount);

        this.submitButton = submitButton;
    }

    public abstract void setViewModel(UserRegisterViewModel viewModel);
}
