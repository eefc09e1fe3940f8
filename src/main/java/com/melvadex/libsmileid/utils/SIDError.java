package com.melvadex.libsmileid.utils;

import android.content.Context;

import com.melvadex.libsmileid.R;

/**
 * Error codes for the library and their user-facing messages. The values are not contiguous: a low
 * range and a 2xx/3xx range sit side by side, so a code's number says nothing about its order or
 * severity.
 */
public class SIDError {

    /**
     * SUCCESS has no case in getErrorMessage, so asking for its message yields the unknown-error
     * text.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR_UNKNOWN = 1;


    //Error while initializing parent activity and/or ImageCaptureActivity (Partner Side)
    public static final int ID_CARD_CAMERA_INITIALIZATION_FAILED = 9;
    // No Front facing camera available. SmileID requires a frontfacing camera to capture a selfie.
    public static final int NO_FRONT_FACING_CAMERA_AVAILABLE = 10;
    // Unable to initiate capture for Selfie. Please try again
    public static final int COULD_NOT_INITIALIZE_CAMERA = 11;
    // Upload link was not received from SmileID servers.
    public static final int UNABLE_TO_SUBMIT_UPLOAD_LINK_NOT_RECEIVED = 12;
    // SmileID could not create a secure ZIP archive for the request. (Partner side)
    public static final int UNABLE_TO_SUBMIT_COULD_NOT_CREATE_ZIP = 13;
    // SmileID could not detect a valid ID card. Please re-capture your ID card.
    public static final int ID_CARD_CAPTURE_FAILED = 14;
    // Unable to authenticate user. This could be an invalid Partner ID or Sign ID combination.
    public static final int AUTH_FAILED = 15;
    // Could not obtain image from SmileID service(Partner Side)
    public static final int ID_CARD_PICTURE_CALLBACK_FAILED = 16;
    // Request failed. SmileID was unable to process the document. Please try again in few seconds.
    public static final int REQUEST_FAILED_TRY_AGAIN = 17;
    // Error while drawing camera view (Partner side)
    public static final int ID_CARD_DRAWVIEW_FAILED = 18;
    // Your request was cancelled or timed out. Please try again later.
    public static final int FAILED_JOB_STATUS_CANCELLED_OR_TIMEOUT = 19;
    // Packaging failed. SmileID was unable to collate and zip files into a secure message(partner side).
    public static final int DATA_PACKAGING_FAILED_NO_IMAGE_FOUND = 21;
    // Failed to enroll a new user. This could be an invalid Partner ID or Sign ID combination.
    public static final int ENROLL_FAILED = 22;
    // Failed to transmit data to server please retry again
    public static final int UNABLE_TO_SUBMIT_BAD_REQUEST = 24;
    // This Job Type requires the user's ID card image. You must provide both a selfie and ID card.
    public static final int ID_CARD_REQUIRED = 25;
    // Authentication failed. User ID does not exist.
    public static final int ENROLL_NOT_FOUND = 26;
    // Your request could not be successfully authenticated.
    public static final int NOT_AUTHORIZED = 27;
    // Tag was not found. Please provide a valid tag.
    public static final int TAG_NOT_FOUND = 28;
    // Request failed on SmileID Servers
    public static final int AUTH_SMILE_REQUEST_FAILED = 29;
    // Your images could not be processed.
    public static final int IMAGE_UNUSABLE = 30;
    // Enroll image not found.
    public static final int NO_IMAGE_FOUND = 324;
    // Unable to authenticate. User must be enrolled to authenticate.
    public static final int DATA_PACKAGING_FAILED_AUTH_BEFORE_ENROLL = 323;


    // Autofocus failure of ID Card Camera
    public static final int ID_CARD_AUTOFOCUS_FAILED = 316;
    // Touchfocus failure of ID Card Camera
    public static final int ID_CARD_TOUCHFOCUS_FAILED = 317;
    // Previous Enroll failed
    public static final int PREVIOUS_ENROLL_FAILED = 220;
    // SmileID was unable to process this request in time. Please try again later.
    public static final int FAILED_JOB_STATUS_CANCELLED_OR_TIMEOUT_AUTH = 218;
    // SmileID could not transmit data to back end servers. Please try again later.
    public static final int UNABLE_TO_SUBMIT_COULD_NOT_TRANSMIT_TO_LAMBDA = 214; // Transmit to back end servers failed
    // Packaging failed. SmileID data packaging is corrupt. Please try again.
    public static final int UNABLE_TO_SUBMIT_PACKAGING_ERROR = 311; // Packaging corrupt
    // SmileID was unable to process this request in time. Please try again later.
    public static final int UNABLE_TO_SUBMIT = 210;
    // Your request can not be authenticated.
    public static final int UNABLE_TO_VERIFY = 216; // Unable to verify



    /**
     * Maps a code to a localized string resource. Every branch calls context.getString, so context
     * must be non-null. Each case label must be a distinct value, so giving a new code an existing
     * number stops this switch from compiling.
     */
    public static String getErrorMessage(Context context, int errorCode) {
        String message;
        switch (errorCode) {
            case AUTH_FAILED:
                message = context.getString(R.string.unable_to_verify_user_auth_failed);
                break;
            case COULD_NOT_INITIALIZE_CAMERA:
                message = context.getString(R.string.error_unable_to_init_capture_selfie);
                break;
            case UNABLE_TO_SUBMIT:
                message = context.getString(R.string.unable_to_submit);
                break;
            case UNABLE_TO_VERIFY:
                message = context.getString(R.string.unable_to_verify);
                break;
            case UNABLE_TO_SUBMIT_UPLOAD_LINK_NOT_RECEIVED:

                message = context.getString(R.string.unable_to_submit_upload_link_not_received);
                break;
            case UNABLE_TO_SUBMIT_COULD_NOT_CREATE_ZIP:
                message = context.getString(R.string.unable_to_submit_could_not_create_zip);
                break;
            case UNABLE_TO_SUBMIT_PACKAGING_ERROR:
                message = context.getString(R.string.unable_to_submit_packaging_error);
                break;
            case UNABLE_TO_SUBMIT_COULD_NOT_TRANSMIT_TO_LAMBDA:
                message = context.getString(R.string.unable_to_submit_could_not_transmit_to_lambda);
                break;
            case ID_CARD_CAMERA_INITIALIZATION_FAILED:
                message = context.getString(R.string.id_card_camera_initialization_failed);
                break;
            case NO_FRONT_FACING_CAMERA_AVAILABLE:
                message = context.getString(R.string.alert_front_camera_not_supported);
                break;
            case ID_CARD_CAPTURE_FAILED:
                message = context.getString(R.string.id_card_capture_failed);
                break;
            case ID_CARD_PICTURE_CALLBACK_FAILED:
                message = context.getString(R.string.id_card_picture_callback_failed);
                break;
            case REQUEST_FAILED_TRY_AGAIN:
                message = context.getString(R.string.alert_msg_try_again);
                break;
            case ID_CARD_DRAWVIEW_FAILED:
                message = context.getString(R.string.id_card_draw_view_failed);
                break;
            case FAILED_JOB_STATUS_CANCELLED_OR_TIMEOUT:
                message = context.getString(R.string.label_resubmit_again);
                break;
            // Shares its descriptive comment with UNABLE_TO_SUBMIT, but it resolves to a different
            // string resource, so the two codes show different messages.
            case FAILED_JOB_STATUS_CANCELLED_OR_TIMEOUT_AUTH:
                message = context.getString(R.string.label_signup_again);
                break;
            case DATA_PACKAGING_FAILED_NO_IMAGE_FOUND:
                message = context.getString(R.string.label_packaging_failed);
                break;
            case UNABLE_TO_SUBMIT_BAD_REQUEST:
                message = context.getString(R.string.transmission_failed_retry_again);
                break;
            case ENROLL_FAILED:
                message = context.getString(R.string.enroll_failed);
                break;
            case PREVIOUS_ENROLL_FAILED:
                message = context.getString(R.string.label_previous_enroll_failed);
                break;
            case ID_CARD_REQUIRED:
                message = context.getString(R.string.job_type_requires_id_card);
                break;
            case ENROLL_NOT_FOUND:
                message = context.getString(R.string.authentication_failed_enroll_not_found);
                break;
            case NOT_AUTHORIZED:
                message = context.getString(R.string.not_authorized);
                break;
            case TAG_NOT_FOUND:
                message = context.getString(R.string.tag_not_found);
                break;
            case AUTH_SMILE_REQUEST_FAILED:
                message = context.getString(R.string.auth_smile_request_failed);
                break;
            case ID_CARD_AUTOFOCUS_FAILED:
                message = context.getString(R.string.id_card_autofocus_failed);
                break;
            case ID_CARD_TOUCHFOCUS_FAILED:
                message = context.getString(R.string.id_card_touchfocus_failed);
                break;
            // NO_IMAGE_FOUND (324) and DATA_PACKAGING_FAILED_NO_IMAGE_FOUND (21) are separate
            // codes with separate strings.
            case NO_IMAGE_FOUND:
                message = context.getString(R.string.no_images_found);
                break;
            case IMAGE_UNUSABLE:
                message = context.getString(R.string.images_unusable);
                break;
            case DATA_PACKAGING_FAILED_AUTH_BEFORE_ENROLL:
                message = context.getString(R.string.authentication_before_enroll);
                break;
            // Listed explicitly, but it gives the same string as the default branch.
            case ERROR_UNKNOWN:
                message = context.getString(R.string.error_unknown);
                break;
            // Any code without a case, including SUCCESS, negative and unlisted values, gets the
            // same text as ERROR_UNKNOWN. A new constant needs its own case here, or users see
            // only the generic message.
            default:
                message = context.getString(R.string.error_unknown);
                break;
        }
        return message;
    }

    /**
     * Only these five codes count as fatal. Every other code returns false, including the camera,
     * authentication, packaging and enrollment failures. Adding a code here does not change the
     * message getErrorMessage returns for it.
     */
    public static boolean isFatalFailure(int errorCode) {
        if (errorCode == UNABLE_TO_SUBMIT_UPLOAD_LINK_NOT_RECEIVED ||
                errorCode == REQUEST_FAILED_TRY_AGAIN ||
                errorCode == ERROR_UNKNOWN ||
                errorCode == UNABLE_TO_SUBMIT_BAD_REQUEST ||
                errorCode == IMAGE_UNUSABLE) {
            return true;
        }
        return false;
    }
}
