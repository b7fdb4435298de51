/*
 * Carries a refresh token and a secret key for a refresh request; the key keeps its fixed default
 * until set.
 */
package com.qualevio.hempelcd.dto.auth;

import lombok.Setter;

@Setter
public class RefreshRequestDto {
    private String refreshToken;
    private String secretKey = "YOUR_SECRET_KEY";

    public String getSecretKey() {
        return secretKey;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
