/*
 * Retrofit declarations of the account endpoints: password reset, registration, login and token
 * refresh, each a POST with a body. Login and refresh parse the reply into an AuthTokenDto, while
 * reset and registration return the raw JsonObject for callers to read.
 */
package com.qualevio.hempelcd.server.services;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.data.PasswordReset;
import com.qualevio.hempelcd.dto.auth.AuthTokenDto;
import com.qualevio.hempelcd.dto.auth.LoginRequestDto;
import com.qualevio.hempelcd.dto.auth.RefreshRequestDto;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AuthServices {

    @POST("api/account/resetpassword")
    Call<JsonObject> resetPassword(@Body PasswordReset accountData);

    @POST("api/account/register")
    Call<JsonObject> signUp(@Body JsonObject accountData);

    @POST("api/account/login")
    Call<AuthTokenDto> login(@Body LoginRequestDto loginRequestDto);

    @POST("api/account/refreshToken")
    Call<AuthTokenDto> refreshToken(@Body RefreshRequestDto refreshRequestDto);

}
