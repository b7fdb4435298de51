/*
 * Wraps a single favourite into a one-item list of FavouriteDto entries for a post request.
 */
package com.qualevio.hempelcd.dto.favourite;

import com.qualevio.hempelcd.data.Favourite;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class FavouritePostDto {
    public List<FavouriteDto> Favourites;

    public static FavouritePostDto fromFavourite(Favourite favourite){
        // The builder covers only FavouriteDto's own fields, so the inherited id stays 0; a null
        // multitint gives a null MultitintId.
        FavouriteDto fDto = FavouriteDto.builder()
            .ProductSkuId(favourite.getProductSkuId())
            .MultitintId(favourite.getMultitint() != null ? favourite.getMultitint().id : null)
            .build();
        // The timestamp is set after building because the builder cannot reach inherited fields.
        fDto.setTimestamp(new Date().getTime());

        return FavouritePostDto.builder()
            .Favourites(Collections.singletonList(fDto))
            .build();
    }
}
