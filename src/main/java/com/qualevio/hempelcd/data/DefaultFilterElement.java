/*
 * Base for filter list rows: holds the ProductProperty a row selects, with no table and an empty
 * server serialisation.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.framework.ProductProperty;

import org.json.JSONException;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class DefaultFilterElement extends IdModelImpl {
    @Getter
    @Setter
    private ProductProperty property;

    @Override
    public void toServerJsonAbstract(JsonObject jsonObject) throws JSONException {

    }
}
