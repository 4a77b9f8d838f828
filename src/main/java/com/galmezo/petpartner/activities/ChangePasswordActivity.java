/*
 * Lets a signed-in user set a new password. The two fields are stripped of spaces as the user
 * types. A tap on the button checks the length and that both entries match, and only a passing
 * pair is sent to the server with the current user id and email. On success it shows a toast and
 * closes; on failure it shows an alert with the server's error message when one can be parsed,
 * otherwise a generic one. onCreate must run bindViews before setupListeners, because the
 * listeners are added to the fields that bindViews assigns.
 */
package com.galmezo.petpartner.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.requests.ChangePasswordRequestBody;
import com.galmezo.petpartner.data.repositories.UserRepository;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends PetPartnerActivity {

    private EditText newPasswordField;
    private EditText confirmPasswordField;
    private Button changeButton;

    private void bindViews() {
        newPasswordField = (EditText)findViewById(R.id.changepassword_new_password);
        confirmPasswordField = (EditText)findViewById(R.id.changepassword_confirm_password);
        changeButton = (Button)findViewById(R.id.changepassword_button);
    }

    /**
     * Length must be 8 to 32 inclusive: a 7-character entry fails and a 32-character one passes.
     * On failure it shows exactly one alert and returns false.
     */
    private boolean validatePasswords(String newPassword, String confirmPassword) {
        String errorMsg = "";
        boolean result = true;

        if (newPassword.length() < 8 || newPassword.length() > 32) {
            result = false;
            errorMsg = "- Password is no fewer than 8 characters \n" +
                "- Password is no more than 32 characters \n" +
                "- Password contains at least one capitalized character \n" +
                "- Password contains at least one lower-case character \n" +
                "- Password contains at least one numeric character \n" +
                "- Password contains at least one symbol (ex: !, @, #, $, %, ^, &, *, etc.)";
        }

        // Runs after the length test, so when both fail the mismatch text replaces the length
        // text. For example, "abc" and "abd" show only "Passwords don't match."
        if (!newPassword.equals(confirmPassword)) {
            result = false;
            errorMsg = "Passwords don't match.\nPlease try again.";
        }

        if (!result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Password Update Failed");
            builder.setMessage(errorMsg);
            builder.setPositiveButton("Ok", null);
            builder.show();
        }

        return result;
    }

    /**
     * Both fields are read at tap time, and nothing is sent unless validatePasswords passes.
     */
    private void onSubmitClicked(View view) {
        String newPassword = newPasswordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();

        if (!validatePasswords(newPassword, confirmPassword)) {
            return;
        }

        submitPasswordChange(newPassword);
    }

    private void setupListeners() {
        // One watcher serves both fields; the Editable it receives belongs to whichever field
        // changed.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String password = s.toString();
                // Only the plain space is matched, not tabs or other whitespace. Rewriting the
                // Editable calls afterTextChanged again, but that second pass finds no space and
                // stops. For example, typing "ab c" leaves "abc" and shows one toast.
                if (password.matches(".*[ ].*")) {
                    password = password.replaceAll("[ ]", "");
                    s.clear();
                    s.append(password);
                    Toast.makeText(getApplicationContext(), "No spaces are allowed in your password", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };

        newPasswordField.addTextChangedListener(watcher);
        confirmPasswordField.addTextChangedListener(watcher);

        changeButton.setOnClickListener((view) -> ChangePasswordActivity.this.onSubmitClicked(view));
    }

    private void submitPasswordChange(final String password) {
        // The session is checked before the next line reads accessToken to build the repository.
        if (PetPartnerActivity.accessToken.isEmpty() || PetPartnerActivity.isSessionExpired(this.getApplicationContext())) {
            restoreSession(this);
        }

        UserRepository userRepository = new UserRepository(PetPartnerActivity.accessToken);
        userRepository.changeUserPassword(
            new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(ChangePasswordActivity.this);
                    alert.setTitle("Unable to Change Password");
                    alert.setMessage("Server Error: Please try again");
                    alert.setPositiveButton("Ok", null);
                    alert.show();
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Any 2xx response counts as success. The toast uses the application context
                    // because the activity closes right after showing it.
                    if (response.isSuccessful()) {
                        Toast.makeText(ChangePasswordActivity.this.getApplicationContext(), "Your password has been changed", Toast.LENGTH_LONG).show();
                        ChangePasswordActivity.this.finish();
                        return;
                    }
                    String msg = "";
                    // The error body is read as an Error object. A read failure or malformed JSON
                    // is logged and leaves msg empty.
                    if (response.errorBody() != null) {
                        try {
                            Gson gson = new Gson();
                            Type contentType = new TypeToken<com.galmezo.petpartner.models.Error>() {}.getType();
                            com.galmezo.petpartner.models.Error error = gson.fromJson(response.errorBody().string(), contentType);
                            if (error != null) {
                                msg = error.errorMessage;
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // Covers a missing error body, one that could not be parsed, and an Error
                    // whose message is null or empty.
                    if (msg == null || msg.equals("")) {
                        msg = "Server Error: Please try again";
                    }

                    AlertDialog.Builder alert = new AlertDialog.Builder(ChangePasswordActivity.this);
                    alert.setTitle("Password Update Failed");
                    alert.setMessage(msg);
                    alert.setPositiveButton("Ok", null);
                    alert.show();
                }
            },
            new ChangePasswordRequestBody(String.valueOf(currentUserId), currentEmail, password)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        bindViews();
        setupListeners();
    }
}
