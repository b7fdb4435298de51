package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.framework.Strings;

import lombok.AllArgsConstructor;

/**
 * Sends the current and the new password, each under its own key.
 */
@AllArgsConstructor
public class PasswordChange extends IdModelImpl {

    private final String currentPassword;
    private final String newPassword;

    @Override
    public void toServerJsonAbstract(JsonObject json) {
        json.addProperty(Strings.currentPassword, currentPassword);
        json.addProperty(Strings.newPassword, newPassword);
    }
}
