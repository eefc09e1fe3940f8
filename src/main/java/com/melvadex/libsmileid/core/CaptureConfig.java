/*
 * Holds the settings for a capture session: numeric limits, feature flags, scaling values and
 * user-facing texts. Every field starts from a default constant. The constructor loads the texts
 * from string resources and therefore needs a Context. Some values can be changed through setters,
 * while many are exposed through getters only and keep their defaults.
 */
package com.melvadex.libsmileid.core;

import android.content.Context;

import com.melvadex.libsmileid.R;

class CaptureConfig {

	/**
	 * Distinct codes for the output image format; imageFormat starts as IMAGE_FORMAT_JPG.
	 */
	static final int IMAGE_FORMAT_RAW = 1;
	static final int IMAGE_FORMAT_PNG = 2;
	static final int IMAGE_FORMAT_JPG = 4;
	private static final boolean DEFAULT_IS_SHOW_PROGRESS = true;
	private static final boolean DEFAULT_IS_USE_ARC = true;

	private static final boolean DEFAULT_IS_USE_EMOTICON = false;
	private static final int DEFAULT_MIN_DESIRED_HEIGHT = 240;
	private static final int DEFAULT_MIN_DESIRED_WIDTH = 320;
	private static final boolean DEFAULT_IS_USE_EMOTICON_ON_PREVIEW = false;
	private static final boolean DEFAULT_IS_DISABLE_RESTART = true;
	private static final boolean DEFAULT_IS_MANUAL_CAPTURE = false;
	private static final boolean DEFAULT_IS_FRONT_FACING_CAMERA = true;
	private static final boolean DEFAULT_IS_AUTO_SEND = false;
	/**
	 * Starting values for scalingMinDimen, scalingOffset, scalingQuality, scalingIDCard and
	 * scalingFullCapture, none of which has a setter here.
	 */
	private static final int DEFAULT_SCALING_MIN_DIMEN = 640;
	private static final int DEFAULT_SCALING_OFFSET = 0;
	private static final int DEFAULT_SCALING_QUALITY = 100;
	private static final int DEFAULT_SCALING_ID_CAPTURE = 2;
	private static final int DEFAULT_SCALING_FULL_FRAME = 2;

	/**
	 * Starts as an empty string rather than null, so getIdCardType returns a non-null value until
	 * it is set.
	 */
	private static final String DEFAULT_ID_CARD_TYPE = "";
	private static final boolean DEFAULT_IS_FULL_IMAGE_CAPTURE = false;
    private static final int DEFAULT_MAX_FRAMES = 120;

	/**
	 * These initializers read static fields declared at the bottom of the class; class
	 * initialization completes before any instance exists, so each instance still gets defaults
	 * such as 128 for minX and minY.
	 */
	private int minX = DEFAULT_MIN_X;
	private int minY = DEFAULT_MIN_Y;
	private int numImagesToCapture = DEFAULT_NUM_IMAGES;
	private int suggestedFPS = DEFAULT_MAX_FPS;
	private int imageFormat = IMAGE_FORMAT_JPG;
	/**
	 * Defaults to DEFAULT_MAX_FRAMES, which is 120, and has no setter here.
	 */
	private int maxFrameTimeout = DEFAULT_MAX_FRAMES;
	private int maxArcWidth = DEFAULT_MAX_ARC_WIDTH;
	private int minArcWidth = DEFAULT_MIN_ARC_WIDTH;
	private int maxFPS = DEFAULT_MAX_FPS;
	/**
	 * desiredHeight 240 and desiredWidth 320 form the default desired size; only the height has a
	 * setter, so the width stays 320.
	 */
	private int desiredHeight = DEFAULT_MIN_DESIRED_HEIGHT;
	private int desiredWidth = DEFAULT_MIN_DESIRED_WIDTH;
	private int toastDelay = DEFAULT_TOAST_DELAY;
	private int toastDelayForSamePrompt = DEFAULT_TOAST_DELAY_FOR_SAME_PROMPT;
	private int IDCardDelay = DEFAULT_TOAST_IDCARD_DELAY;
	private int scalingFullCapture = DEFAULT_SCALING_FULL_FRAME;
	private int scalingIDCard = DEFAULT_SCALING_ID_CAPTURE;
	private int scalingMinDimen = DEFAULT_SCALING_MIN_DIMEN;
	/**
	 * Default 0.80, read only through getMinSmileConfidence.
	 */
	private float minSmileConfidence = DEFAULT_MIN_SMILE_CONFIDENCE;

	private boolean useArc = DEFAULT_IS_USE_ARC;
	private boolean useEmoticon = DEFAULT_IS_USE_EMOTICON;
	private boolean disableRestart = DEFAULT_IS_DISABLE_RESTART;
	private boolean onPreview = DEFAULT_IS_USE_EMOTICON_ON_PREVIEW;
	private boolean manualCapture = DEFAULT_IS_MANUAL_CAPTURE;
	private boolean bAutoSend = DEFAULT_IS_AUTO_SEND;
	private boolean bShowXmitProgress = DEFAULT_IS_SHOW_PROGRESS;
	private boolean isFrontFacingCamera = DEFAULT_IS_FRONT_FACING_CAMERA;
	private int scalingOffset = DEFAULT_SCALING_OFFSET;
	private int scalingQuality = DEFAULT_SCALING_QUALITY;
	private String idCardType = DEFAULT_ID_CARD_TYPE;
	private boolean isCaptureFullImage = DEFAULT_IS_FULL_IMAGE_CAPTURE;
	/**
	 * The constructor does not set this, so it is null until setImageProcessingCaps is called.
	 */
	private ImageProcessingCaps imageProcessingCaps;
	private String acceptBox;
	private String consentMessage;
	private String idCardMessage1;
	private String idCardMessage2;
	private String idCardMessage3;
	private String toastFaceInOval;
	private String toastSmile;
	private String toastSmileMore;
	private String toastMoveCloser;
	private String sidAddress;
	private String sidPort;
	private String partnerAddress;
	private String partnerPort;
	private String lambdaAddress;

	/**
	 * Fills the consent, ID card and toast texts from the resources of the given context; later
	 * setters can replace individual texts, while lambdaAddress and the other string fields stay
	 * null until set.
	 */
	CaptureConfig(Context context) {
		// using text from strings.xml
		this.acceptBox = context.getResources().getString(R.string.default_consent_checkbox);
		this.consentMessage = context.getResources().getString(R.string.default_consent);
		this.idCardMessage1 = context.getResources().getString(R.string.default_text_inside_rectangle);
		this.idCardMessage2 = context.getResources().getString(R.string.default_text_inside_bound_message);
		this.idCardMessage3 = context.getResources().getString(R.string.default_text_read_id_message);
		this.toastFaceInOval = context.getResources().getString(R.string.default_toast_face_in_oval);
		this.toastSmile = context.getResources().getString(R.string.default_toast_smile);
		this.toastSmileMore = context.getResources().getString(R.string.default_toast_smile_more);
		this.toastMoveCloser = context.getResources().getString(R.string.default_toast_text_move_closer);
	}

	public boolean isCaptureFullImage() {
		return isCaptureFullImage;
	}

	public void setCaptureFullImage(final boolean captureFullImage) {
		isCaptureFullImage = captureFullImage;
	}

	public String getLambdaAddress() {
		return lambdaAddress;
	}

	public void setLambdaAddress(String lambdaAddress) {
		this.lambdaAddress = lambdaAddress;
	}

	public void setPartnerAddress(String partnerAddress) {
		this.partnerAddress = partnerAddress;
	}

	public void setPartnerPort(String partnerPort) {
		this.partnerPort = partnerPort;
	}

	public void setSidAddress(String sidAddress) {
		this.sidAddress = sidAddress;
	}

	public void setSidPort(String sidPort) {
		this.sidPort = sidPort;
	}

	public String getIdCardType() {
		return idCardType;
	}

	public void setIdCardType(final String idCardType) {
		this.idCardType = idCardType;
	}

	String getAcceptBox() {
		return acceptBox;
	}

	void setAcceptBox(String acceptBox) {
		this.acceptBox = acceptBox;
	}

	String getConsentMessage() {
		return consentMessage;
	}

	void setConsentMessage(String consentMessage) {
		this.consentMessage = consentMessage;
	}

	String getIdCardMessage1() {
		return idCardMessage1;
	}

	void setIdCardMessage1(String idCardMessage1) {
		this.idCardMessage1 = idCardMessage1;
	}

	String getIdCardMessage2() {
		return idCardMessage2;
	}

	void setIdCardMessage2(String idCardMessage2) {
		this.idCardMessage2 = idCardMessage2;
	}

	String getIdCardMessage3() {
		return idCardMessage3;
	}

	void setIdCardMessage3(String idCardMessage3) {
		this.idCardMessage3 = idCardMessage3;
	}

	void setFronFacingCamera(boolean isFrontFacingCamera) {
		this.isFrontFacingCamera = isFrontFacingCamera;
	}

	boolean isFrontFacingCamera() {
		return  isFrontFacingCamera;
	}

	int getScalingMinDimen() {
		return scalingMinDimen;
	}

	int getScalingFullCapture() {
		return scalingFullCapture;
	}

	int getScalingIDCard() {
		return scalingIDCard;
	}

	int getToastDelayForSamePrompt() {
		return toastDelayForSamePrompt;
	}

	int getIDCardDelay() {
		return IDCardDelay;
	}

	int getDesiredHeight() {
		return desiredHeight;
	}

	void setDesiredHeight(int desiredHeight) {
		this.desiredHeight = desiredHeight;
	}

	int getDesiredWidth() {
		return desiredWidth;
	}

	boolean isManualCapture() {
		return manualCapture;
	}

	boolean isDisableRestart() {
		return disableRestart;
	}

	boolean isOnPreview() {
		return onPreview;
	}

	int getMaxArcWidth() {
		return maxArcWidth;
	}

	int getMinArcWidth() {
		return minArcWidth;
	}

	boolean isUseEmoticon() {
		return useEmoticon;
	}

	int getToastDelay() {
		return toastDelay;
	}

	int getMaxFPS() {
		return maxFPS;
	}

	boolean isUseArc() {
		return useArc;
	}

	float getMinSmileConfidence() {
		return minSmileConfidence;
	}

	int getMaxFrameTimeout() {
		return maxFrameTimeout;
	}

	int getSuggestedFPS() {
		return suggestedFPS;
	}

	int getMinX() {
		return minX;
	}

	int getMinY() {
		return minY;
	}

	int getNumImagesToCapture() {
		return numImagesToCapture;
	}

	int getImageFormat() {
		return imageFormat;
	}

	/**
	 * Accepts any int; no check is made against the IMAGE_FORMAT constants.
	 */
	void setImageFormat(int imageFormat) {
		this.imageFormat = imageFormat;
	}

	int getScalingOffset() {
		return scalingOffset;
	}

	int getScalingQuality() {
		return scalingQuality;
	}

	ImageProcessingCaps getImageProcessingCaps() {
		return imageProcessingCaps;
	}

	void setImageProcessingCaps(ImageProcessingCaps imageProcessingCaps) {
		this.imageProcessingCaps = imageProcessingCaps;
	}


	/**
	 * Starting values for toastDelay (1000) and toastDelayForSamePrompt (100); both have only
	 * getters here.
	 */
	private static final int DEFAULT_TOAST_DELAY = 1000;
	private static final int DEFAULT_TOAST_DELAY_FOR_SAME_PROMPT =100;
	private static final int DEFAULT_MAX_ARC_WIDTH =10;
	private static final int DEFAULT_MIN_ARC_WIDTH =10;
	/**
	 * Unlike the constants around them these statics are not final, but nothing in this class
	 * assigns them after initialization.
	 */
	private static float DEFAULT_MIN_SMILE_CONFIDENCE=.80f;
	private static int DEFAULT_MIN_X =128;
	private static int DEFAULT_MIN_Y =128;
	private static int DEFAULT_NUM_IMAGES = 8;
	private static int DEFAULT_MAX_FPS = 5;

	/**
	 * Starting value 5 for IDCardDelay, which has only a getter here.
	 */
	private static final int DEFAULT_TOAST_IDCARD_DELAY = 5;

}
