package com.belsavo.iclocker.rest.response.enroll

import com.belsavo.iclocker.rest.response.Response

/**
 * The class VerifyUserResponse.
 *
 * Represents the verify user response
 */
class VerifyUserResponse : Response()
