/*
 * Holds the id, timestamp and deleted flag shared by favourite DTOs; the no-argument constructor
 * is limited to subclasses and this package.
 */
package com.qualevio.hempelcd.dto;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class SimpleDto {
    private long Id;
    private long Timestamp;
    private boolean Deleted;
}
