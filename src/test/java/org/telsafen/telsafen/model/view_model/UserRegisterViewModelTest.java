/*
 * Drives UserRegisterViewModel through its LiveData inputs and, after each change, reads the error
 * map keyed by field name and the isDataFulFilled flag. An absent key means the field passes.
 */
package org.telsafen.telsafen.model.view_model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The register form's rules: required fields, lengths, matching confirmation and an optional valid e-mail. */
@RunWith(RobolectricTestRunner.class)
public class UserRegisterViewModelTest {
    @Test
    public void validatesEachField() {
        UserRegisterViewModel form = new UserRegisterViewModel();
        // errors stays observed for the whole test; a LiveData derived from other sources only
        // updates while it has an active observer, so otherwise getValue would not follow the
        // setValue calls.
        form.errors.observeForever(errors -> { });

        // Each setValue triggers validation again, so the map read afterwards reflects all six
        // values set so far.
        form.username.setValue("");
        form.password.setValue("12345");
        form.confirmPassword.setValue("1234");
        form.email.setValue("an@mail");
        form.lastName.setValue("");
        form.firstName.setValue("An");
        assertEquals("Không được để trống", form.errors.getValue().get("username"));
        // A five-character and a 101-character password get the same message, putting the allowed
        // length between 6 and 100.
        assertEquals("Độ dài phải từ 6 đến 100 ký tự", form.errors.getValue().get("password"));
        assertEquals("Mật khẩu nhập lại không khớp", form.errors.getValue().get("confirm_password"));
        assertEquals("Địa chỉ email không hợp lệ", form.errors.getValue().get("email"));
        assertEquals("Không được để trống", form.errors.getValue().get("last_name"));
        assertNull(form.errors.getValue().get("first_name"));
        assertFalse(form.isDataFulFilled.getValue());

        // 101 characters is one past the user name limit and gives a different message from the
        // empty case.
        form.username.setValue("a".repeat(101));
        assertEquals("Không được dài quá 100 ký tự", form.errors.getValue().get("username"));
        form.password.setValue("a".repeat(101));
        assertEquals("Độ dài phải từ 6 đến 100 ký tự", form.errors.getValue().get("password"));

        // Switching the e-mail off drops its error, switching it on checks the address again.
        form.isEmailEnabled.setValue(false);
        assertNull(form.errors.getValue().get("email"));
        form.isEmailEnabled.setValue(true);
        assertEquals("Địa chỉ email không hợp lệ", form.errors.getValue().get("email"));

        // A two-character user name passes, so user names only need to be non-empty and within the
        // limit, and an empty e-mail passes while the e-mail switch is on.
        form.username.setValue("an");
        form.password.setValue("secret");
        form.confirmPassword.setValue("secret");
        form.email.setValue("");
        form.lastName.setValue("Nguyen");
        // With every error cleared, the map is empty rather than null and the form reports itself
        // complete.
        assertTrue(form.errors.getValue().isEmpty());
        assertTrue(form.isDataFulFilled.getValue());
    }
}
