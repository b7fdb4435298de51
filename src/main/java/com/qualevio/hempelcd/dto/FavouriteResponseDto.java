/*
 * Builds a response object from a server JSON object by reading the success flag and turning each
 * element of the items array into a Favourite through Favourite.fromServerJson.
 */
package com.qualevio.hempelcd.dto;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qualevio.hempelcd.data.Favourite;
import com.qualevio.hempelcd.framework.Strings;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class FavouriteResponseDto {
    private boolean Success;
    private List<Favourite> Items;

    public static FavouriteResponseDto fromServerJson(JsonObject response) {
        try {
            FavouriteResponseDto result = new FavouriteResponseDto();
            result.setSuccess(response.get(Strings.success).getAsBoolean());

            List<Favourite> items = new ArrayList<>();
            JsonArray array = response.getAsJsonArray(Strings.items);
            for (int i = 0; i < array.size(); i++)
                items.add(Favourite.fromServerJson(array.get(i).getAsJsonObject()));
            result.setItems(items);
            return result;
        } catch (Exception ignored) {
            // A missing key, a wrong type or a failing item parse discards everything parsed so
            // far and yields null.
            return null;
        }
    }
}
