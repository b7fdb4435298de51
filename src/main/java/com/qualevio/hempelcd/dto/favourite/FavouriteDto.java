/*
 * Adds a product SKU id and a nullable multitint id to the inherited id, timestamp and deleted
 * fields.
 */
package com.qualevio.hempelcd.dto.favourite;

import com.qualevio.hempelcd.dto.SimpleDto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FavouriteDto extends SimpleDto {
    private long ProductSkuId;
    private Integer MultitintId;
}
