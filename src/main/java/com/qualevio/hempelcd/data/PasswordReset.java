/*
 * Request body for a password reset: the email given to the constructor is written under
 * Strings.email when the object is serialised for the server.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.qualevio.hempelcd.framework.Strings;

public class PasswordReset extends IdModelImpl {

    private String email;

    public PasswordReset(String email) {
        this.email = email;
    }

    @Override
    public void toServerJsonAbstract(JsonObject json) throws JsonParseException {
        json.addProperty(Strings.email, email);
    }
}
