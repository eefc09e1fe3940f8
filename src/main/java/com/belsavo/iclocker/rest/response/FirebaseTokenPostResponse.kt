package com.belsavo.iclocker.rest.response

/**
 * The class FirebaseTokenPostResponse.
 *
 * Represents the firebase token post response
 */
class FirebaseTokenPostResponse : Response()
