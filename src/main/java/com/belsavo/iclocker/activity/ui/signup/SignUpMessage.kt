/*
 * Carries a status flag, a message and a code, with field names mapped for Gson.
 */
package com.belsavo.iclocker.activity.ui.signup

import com.google.gson.annotations.SerializedName

class SignUpMessage(
        @field:SerializedName("status") var status: Boolean,
        @field:SerializedName("message") var message: String,
        @field:SerializedName("code") var code: Int = -16)
