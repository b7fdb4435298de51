/*
 * Wraps a single title string for a list element. ViewInsert binds it as text to the view with id
 * title, and it sends nothing to the server.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.R;

import org.json.JSONException;

import pl.zennevik.annotations.listelement.ViewInsert;

public class SimpleTitleData extends IdModelImpl {
    @ViewInsert(id = R.id.title, asString = true)
    public final String title;

    public SimpleTitleData(String title) {
        this.title = title;
    }

    @Override
    public void toServerJsonAbstract(JsonObject json) throws JSONException {
    }
}
