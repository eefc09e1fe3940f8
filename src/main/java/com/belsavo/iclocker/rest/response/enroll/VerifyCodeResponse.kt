package com.belsavo.iclocker.rest.response.enroll

import com.belsavo.iclocker.rest.response.Response

/**
 * The class VerifyCodeResponse.
 *
 * Represents the verify code response
 */
class VerifyCodeResponse : Response()
