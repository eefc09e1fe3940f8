package com.belsavo.iclocker.rest.response;

/**
 * Carries only the code and description inherited from Response.
 */
public class ReEnrollResponse extends Response {
}
