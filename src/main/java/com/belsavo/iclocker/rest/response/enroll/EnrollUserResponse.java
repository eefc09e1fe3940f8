package com.belsavo.iclocker.rest.response.enroll;

import com.belsavo.iclocker.rest.response.Response;

/**
 * Carries only the code and description inherited from Response.
 */
public class EnrollUserResponse extends Response {
}
