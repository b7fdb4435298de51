package com.qualevio.hempelcd.dto.auth;

import lombok.Getter;

/**
 * Reply to login and token refresh, read by Gson.
 */
@Getter
public class AuthTokenDto {
    private Boolean success;
    private String accessToken;
    private String refreshToken;
}
