/*
 * Contract for password-based login: logging in with an OTP, with a verification-code object or
 * with a typed code, and asking the server to send a code. Results come back through
 * LoginRepositoryImpl's callback interfaces, not as return values.
 */
package com.lanmeto.login.logic;

import org.json.JSONObject;

public interface LoginRepository {


    void loginWithOtp(String username, String password, String otp, LoginRepositoryImpl.AuthInfoCallback callback);

    void loginWithVcodeInfo(String username, String password, JSONObject vcodeinfo, LoginRepositoryImpl.AuthInfoCallback callback);

    void loginWithVcode(String username, String password, String vcode, LoginRepositoryImpl.AuthInfoCallback callback);

    void sendVcode(String username, String password, String oldtelnum, LoginRepositoryImpl.SendVcodeCallback callback);
}
