/*
 * Carries the username, password, language and device token for a login request; Lombok supplies
 * the setters, while the getters are written by hand.
 */
package com.qualevio.hempelcd.dto.auth;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@NoArgsConstructor
@AllArgsConstructor
public class LoginRequestDto {
    private String username;
    private String password;
    private String lang;
    private String deviceToken;
    /**
     * Starts as "Android" and changes only through the setter or the all-arguments constructor.
     */
    private String device = "Android";

    public String getUsername() {return username;}
    public String getPassword() {return password;}
    public String getLang() {return lang; }
    public String getDeviceToken() {return deviceToken; }
    public String getDevice() {return device; }
}
