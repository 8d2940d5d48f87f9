/*
 * Collects registration fields through a data-bound view model and sends them to UserService, with
 * a loading dialog while the request runs. submitRegistration proceeds only when the view model
 * reports all data filled in and an empty error map, and replaces a missing or disabled email with
 * a generated one. Every callback dismisses the dialog: success shows a message and closes the
 * screen, failure shows a toast, and a reply carrying field errors merges them into the view
 * model's error map so the bound layout can show them.
 */
package org.telsafen.telsafen.gui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.databinding.DataBindingUtil;

import java.util.Locale;
import java.util.Random;

import org.telsafen.telsafen.R;
import org.telsafen.telsafen.databinding.RegisterBindingBase;
import org.telsafen.telsafen.callback.LoadListener;
import org.telsafen.telsafen.util.DeviceIdProvider;
import org.telsafen.telsafen.util.HtmlTextUtils;
import org.telsafen.telsafen.gui.widget.LoadingDialog;
import org.telsafen.telsafen.gui.widget.ToastHelper;
import org.telsafen.telsafen.model.dto.UserRegisterInfo;
import org.telsafen.telsafen.model.view_model.UserRegisterViewModel;
import org.telsafen.telsafen.repository.UserService;

public class RegisterActivity extends ResumeTrackingActivity {
    
    /**
     * Created in onCreate and shared with the binding; the click handlers read its live data.
     */
    private UserRegisterViewModel viewModel;
    
    private void bindClickListeners() {
        findViewById(R.id.registerButton).setOnClickListener(this::onRegisterClicked);
        findViewById(R.id.cancelButton).setOnClickListener(this::onCancelClicked);
        findViewById(R.id.logoButton).setOnClickListener(this::onHelpClicked);
    }
    
    private void onRegisterClicked(View view) {
        submitRegistration();
    }
    
    private void onCancelClicked(View view) {
        finish();
    }
    
    /**
     * Opens the help page only if some app can handle the link.
     */
    private void onHelpClicked(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://portal.example/pages/help-app"));

        if (i.resolveActivity(getPackageManager()) != null) {
            startActivity(i);
        }
    }
    
    private void submitRegistration() {

        // Null live-data values count as not ready: an error map that was never set blocks
        // submission just like a non-empty one.
        if (viewModel.isDataFulFilled.getValue() == null || !viewModel.isDataFulFilled.getValue() || viewModel.errors.getValue() == null || !viewModel.errors.getValue().isEmpty()) return;
        
        LoadingDialog.show(this, R.string.msg_processing);

        String email = viewModel.email.getValue();

        // An explicit false from isEmailEnabled or an empty email both trigger generation; a null
        // flag with a filled email keeps the entered one.
        if ((viewModel.isEmailEnabled.getValue() != null && !viewModel.isEmailEnabled.getValue()) || TextUtils.isEmpty(email)) {
            // generate email
            var rd = new Random();
            // Sanitised username plus a random number from 0 to 9,999,998, formatted with the
            // default locale, with all whitespace then stripped.
            email = String.format(Locale.getDefault(), "%s%d@portal.example", HtmlTextUtils.sanitize(viewModel.username.getValue()), rd.nextInt(9999999))
                    .replaceAll("\\s+", "");
        }

        UserRegisterInfo registerInfo = new UserRegisterInfo(
                DeviceIdProvider.getDeviceId(),
                viewModel.username.getValue(),
                viewModel.password.getValue(),
                email,
                viewModel.lastName.getValue(),
                viewModel.firstName.getValue());

        new UserService().register(registerInfo, new LoadListener() {
            @Override
            public void onFailure() {
                LoadingDialog.dismissCurrent();
                ToastHelper.showToast(RegisterActivity.this, R.string.msg_register_fail, ToastHelper.ToastType.ERROR);
            }
            
            @Override
            public void onLoaded(String msg, ArrayMap<String, ArrayMap<String, String>> errors) {
                LoadingDialog.dismissCurrent();

                if (TextUtils.isEmpty(msg)) {
                    ToastHelper.showToast(RegisterActivity.this, R.string.msg_register_error, ToastHelper.ToastType.ERROR);
                } else {
                    ToastHelper.showMessage(RegisterActivity.this, msg, ToastHelper.ToastType.ERROR);
                }

                if (errors != null && !errors.isEmpty()) {
                    // Non-null here, since submitRegistration required a non-null map before
                    // sending.
                    var fieldErrors = viewModel.errors.getValue();

                    for (var e : errors.entrySet()) {
                        fieldErrors.put(e.getKey(), TextUtils.join("\n", e.getValue().values()));
                    }

                    // Setting the map back is what notifies observers; editing it in place alone
                    // would not.
                    viewModel.errors.setValue(fieldErrors);
                }
            }
            
            @Override
            public void onSuccess() {
                LoadingDialog.dismissCurrent();
                ToastHelper.showToast(RegisterActivity.this, R.string.msg_register_success, ToastHelper.ToastType.SUCCESS);
                finish();
            }
        });
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        
        // Ties the layout to the view model and to this lifecycle so live-data changes update the
        // views.
        RegisterBindingBase binding = DataBindingUtil.setContentView(this, R.layout.activity_register);
        binding.setLifecycleOwner(this);
        binding.setViewModel(viewModel = new UserRegisterViewModel());

        bindClickListeners();
    }
}
