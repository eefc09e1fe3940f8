package com.belsavo.iclocker.rest.response.login;

import com.belsavo.iclocker.rest.response.Response;

/**
 * Carries only the code and description inherited from Response.
 */
public class PasswordResetResponse extends Response {
}
