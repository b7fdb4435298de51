/*
 * Wraps a single favourite into a one-item list of SimpleDto entries for a delete request.
 */
package com.qualevio.hempelcd.dto.favourite;

import com.qualevio.hempelcd.data.Favourite;
import com.qualevio.hempelcd.dto.SimpleDto;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class FavouriteDeleteDto {
    public List<SimpleDto> Favourites;

    public static FavouriteDeleteDto fromFavourite(Favourite favourite){
        // Uses the favourite's id and the current time in epoch milliseconds as the timestamp.
        SimpleDto fDto = new SimpleDto(
            favourite.id,
            new Date().getTime(),
            false
        );

        // singletonList gives a fixed-size list, so adding entries to it later throws.
        return FavouriteDeleteDto.builder()
            .Favourites(Collections.singletonList(fDto))
            .build();
    }
}
