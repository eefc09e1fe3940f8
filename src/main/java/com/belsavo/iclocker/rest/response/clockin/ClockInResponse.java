package com.belsavo.iclocker.rest.response.clockin;

import com.belsavo.iclocker.rest.response.Response;

/**
 * Carries only the code and description inherited from Response.
 */
public class ClockInResponse extends Response {
}
