package com.qualevio.hempelcd.dto.auth;

import lombok.AllArgsConstructor;

/**
 * Body of a password change: the current password, then the new one.
 */
@AllArgsConstructor
public class PasswordChangeRequestDto {
    private String currentPassword;
    private String newPassword;
}
