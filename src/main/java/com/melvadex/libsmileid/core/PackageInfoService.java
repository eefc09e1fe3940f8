/*
 * Builds the metadata JSON for a capture job and hands it to UploadService, or saves that metadata
 * to disk for later jobs. packAndSend resets the ID-taken flag and calls checkInfoAndSendRequest.
 * That method takes the JSON from the in-memory captured images when there is no tag, or from the
 * saved metadata file when a tag is given. saveCapturedData writes that saved file, reusing any
 * existing one. Failures while packing are not rethrown but broadcast with an error code or a
 * message.
 */
package com.melvadex.libsmileid.core;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvadex.libsmileid.exception.SIDException;
import com.melvadex.libsmileid.model.SIDNetData;
import com.melvadex.libsmileid.upload.UploadService;
import com.melvadex.libsmileid.utils.AppData;
import com.melvadex.libsmileid.utils.JsonUtils;
import com.melvadex.libsmileid.utils.SIDError;
import com.melvadex.libsmileid.utils.SIDLog;

import java.io.IOException;
import java.util.ArrayList;

public class PackageInfoService extends BaseSaveService {

  static final String TAG = "SmileID";
  static final String ACTION_BROADCAST_ON_PACKAGE_FINISHED =
      "com.smile_identity.ACTION_BROADCAST_ON_PACKAGE_FINISHED";
  static final String KEY_ERROR_CODE = "com.melvadex.libsmileid.core.KEY_ERROR_CODE";
  private static final String KEY_ERROR_MSG = "keyErrorMsg";
  /**
   * Empty until packAndSend runs. The private metadata builder also reads it, so direct calls
   * reuse the tag of the last packAndSend.
   */
  private String mTag = "";

  PackageInfoService(Context context) {
    super(context, AppData.getInstance(context));
  }

  public void packAndSend(CoreRequestData coreRequestData) throws IOException {
    mTag = coreRequestData.getTag();
    // no ID was taken, so drop any stored ID card image
    if (!mAppData.isIdTaken()) {
      deleteIdCardImage(referenceID);
    }
    // Cleared after the check, so the next package starts with no ID recorded unless it is set
    // again.
    mAppData.setIdTaken(false);
    checkInfoAndSendRequest(coreRequestData);
  }

  private void checkInfoAndSendRequest(CoreRequestData coreRequestData) {
    try {
      SmileIDSingleton singleton = SmileIDSingleton.getInstance();

      // Written alongside the captures only when the singleton holds such an image.
      byte[] byteArray = singleton.getFBUserImage();
      if (byteArray != null) {
        writeImageAndReturnExif(byteArray, "SID_FBUser.jpg");
      }

      CapturedImagesManager capturedImagesManager = singleton.getCapturedImagesManager();
      String packageInfoJson;

      // No tag means a fresh capture: metadata is built from the images in memory and also stored
      // in app data. A tag means the metadata is read back from what saveCapturedData saved
      // earlier.
      if (TextUtils.isEmpty(coreRequestData.getTag())) {
        if (capturedImagesManager == null) {
          SIDException e = new SIDException(21);
          e.setFailedTag(mTag);
          throw e;
        }
        CaptureConfig captureConfig =
            initCaptureConfig(coreRequestData.getNetworkRequestData(), new CaptureConfig(context));
        packageInfoJson = createImagesMetadata(capturedImagesManager, captureConfig);
        mAppData.setPackageInformation(packageInfoJson);
      } else {
        MetaData metaData = readSavedMetadata();
        packageInfoJson = new JsonUtils().convertObjectToJSONString(metaData);
      }

      // Null, for instance, when createImagesMetadata found no ordinary frame or no full preview
      // frame.
      if (packageInfoJson == null) {
        SIDException e = new SIDException(21);
        e.setFailedTag(mTag);
        throw e;
      }
      new UploadService(context, coreRequestData).start(packageInfoJson);
    } catch (SIDException ex) {
      SIDLog.e(TAG, ex.getMessage());
      broadcastFailure(ex.getErrorCode());
      ex.printStackTrace();
    } catch (Exception e) {
      SIDLog.e(TAG, e.getMessage());
      broadcastFailure(e.getMessage());
      e.printStackTrace();
    }
  }

    @VisibleForTesting
    String createImagesMetadata(CapturedImagesManager capturedImagesManager,
                                CaptureConfig captureConfig) throws SIDException, IOException {

        // A selfie response code of 1 marks the capture as having hit the frame timeout.
        MetaData metaData = createCapturedImagesMetaData(capturedImagesManager,
                captureConfig,
                capturedImagesManager.getCaptureSelfieResponseCode() == 1);

        // A null result becomes error 21 in checkInfoAndSendRequest.
        return metaData != null ? new JsonUtils().convertObjectToJSONString(metaData) : null;
    }

    /**
     * Builds the metadata for the captured images of the current reference ID.
     *
     * @return the metadata object
     * @throws SIDException if there are no captured images
     */
    private MetaData createCapturedImagesMetaData(CapturedImagesManager capturedImagesManager,
                                                  CaptureConfig captureConfig,
                                                  boolean isMaxFrameTimeout) throws SIDException, IOException {
        // After this guard the list has at least one element, which setCameraCharacteristics
        // relies on when it reads element 0.
        if (capturedImagesManager == null ||
                capturedImagesManager.getAllCapturedImages() == null ||
                capturedImagesManager.getAllCapturedImages().isEmpty()) {

            SIDException e = new SIDException(21);
            e.setFailedTag(mTag);
            throw e;
        }

        return createCapturedImagesMetaData(new MetaData(),
                capturedImagesManager,
                SmileIDSingleton.getInstance(),
                referenceID,
                captureConfig,
                isMaxFrameTimeout);
    }

    @VisibleForTesting
    MetaData createCapturedImagesMetaData(MetaData metaData,
                                          CapturedImagesManager capturedImagesManager,
                                          SmileIDSingleton singleton,
                                          String referenceId,
                                          CaptureConfig captureConfig,
                                          boolean isMaxFrameTimeout) throws IOException {
        ArrayList<FullFrameInfo> frameInfo = new ArrayList<>();
        FullFrameInfo frameInfoPreviewFull = null;
        FullFrameInfo frameInfoIDCard = null;
        FullFrameInfo frameInfoCroppedID = null;
        // Ends up as the path of the last image with a non-empty name, whether or not that file
        // exists, and feeds the back-camera caps.
        String cameraFileName = "";
        String folderPath = getFolderPath(referenceId);
        for (int i = 0; i < capturedImagesManager.getAllCapturedImages().size(); i++) {
            CapturedImage capturedImage = capturedImagesManager.getAllCapturedImages().get(i);
            // Null entries and entries without a file name are skipped without error.
            if ((capturedImage != null) && (!TextUtils.isEmpty(capturedImage.getFilename()))) {
                String mImageFilepath = folderPath + capturedImage.getFilename();
                cameraFileName = mImageFilepath;
                if (fileExists(mImageFilepath)) {
                    FullFrameInfo fullFrame = capturedImage.getFrameInfo();
                    // The three dedicated names each fill one slot, and a later image with the
                    // same name overwrites it. Every other image whose file exists is appended to
                    // frameInfo.
                    switch (capturedImage.getFilename()) {
                        case "SID_Preview_Full.jpg":
                            frameInfoPreviewFull = fullFrame;
                            break;
                        case "SID_IDCard.jpg":
                            frameInfoIDCard = fullFrame;
                            break;
                        case "SID_Cropped_ID.jpg":
                            frameInfoCroppedID = fullFrame;
                            break;
                        default:
                            frameInfo.add(fullFrame);
                    }
                }
            }
        }

        // Runs before the validity check, so the passed-in metaData gets both camera caps even
        // when null is returned.
        setCameraCharacteristics(metaData, capturedImagesManager, singleton, folderPath, cameraFileName);

        // Needs at least one ordinary frame and a full preview frame; the ID card and cropped ID
        // slots may stay null. For example, if only SID_Preview_Full.jpg and SID_IDCard.jpg exist
        // on disk, frameInfo is empty and null is returned.
        if (frameInfo.size() != 0 && frameInfoPreviewFull != null) {
            ImageProcessingCaps imageProcessingCaps = new ImageProcessingCaps();
            // These calls also change the caller's captureConfig, which becomes part of the
            // returned metadata.
            captureConfig.setImageProcessingCaps(imageProcessingCaps);
            captureConfig.setIdCardType(mAppData.getSelectedIdType(""));

            metaData.setReferenceId(referenceId);
            metaData.setApiVersion(new APIVersion());
            metaData.setSecurityCaps(new SecurityCaps());
            metaData.setFrameInfo(frameInfo);
            metaData.setFrameInfoPreviewFull(frameInfoPreviewFull);
            metaData.setFrameInfoIDCard(frameInfoIDCard);
            metaData.setCaptureConfig(captureConfig);
            metaData.setFrameInfoCroppedID(frameInfoCroppedID);
            metaData.setMaxFrameTimeout(isMaxFrameTimeout);
            return metaData;
        } else {
            return null;
        }
    }

    private void setCameraCharacteristics(MetaData metaData,
                                          CapturedImagesManager capturedImagesManager,
                                          SmileIDSingleton singleton,
                                          String folderPath,
                                          String cameraFileName) {
        metaData.setVideoCapsBackCam(new VideoCaps(context,
                cameraFileName,
                singleton.getLensCharacteristicsBack(),
                false,
                singleton.getPreviewSizeListBack()));
        // Reads element 0 directly, so the list must not be empty; the private overload checks
        // that before calling in.
        metaData.setVideoCapsFrontCam(new VideoCaps(context,
                folderPath + capturedImagesManager.getAllCapturedImages().get(0).getFilename(),
                singleton.getLensCharacteristicsFront(),
                true,
                singleton.getPreviewSizeListFront()));
    }

  @VisibleForTesting
  CaptureConfig initCaptureConfig(SIDNetData data, CaptureConfig config) {
    config.setLambdaAddress(data.getLambdaUrl());
    config.setPartnerAddress(data.getPartnerUrl());
    config.setPartnerPort(data.getPartnerPort());
    config.setSidAddress(data.getSidAddress());
    config.setSidPort(data.getSidPort());
    return config;
  }

  public void saveCapturedData(String tag, SIDNetData data) throws IOException, SIDException {
    CapturedImagesManager capturedImagesManager = smileIDSingleton.getCapturedImagesManager();
    MetaData metaData = readSavedMetadata();

    // Throws error 28 when there is neither saved metadata nor a captured images manager.
    checkMetadataValid(tag, capturedImagesManager, metaData);

    // Existing saved metadata is written back unchanged. Only when none exists is it built from
    // the captured images, which throws error 21 if the manager holds no images.
    if (metaData == null) {
      boolean isMaxFrames = false;
      if (capturedImagesManager != null) {
        isMaxFrames = capturedImagesManager.getCaptureSelfieResponseCode() == 1;
      }

      CaptureConfig captureConfig = initCaptureConfig(data, new CaptureConfig(context));
      metaData = createCapturedImagesMetaData(smileIDSingleton.getCapturedImagesManager(),
              captureConfig,
              isMaxFrames);
    }

    // Written to the meta file for the base class's reference ID, not to a path built from tag.
    new JsonUtils().jsonWrite(getMetaFullFilename(referenceID), new Gson().toJson(metaData));
  }

  private void checkMetadataValid(String tag,
                                  CapturedImagesManager capturedImagesManager,
                                  MetaData metaData) throws IOException, SIDException {
    // Before throwing, clears the stored metadata and deletes the meta folder named from the fixed
    // prefix plus the tag.
    if (capturedImagesManager == null && metaData == null) {
      clearMetadata();
      deleteMetaFolder("D10_C101_T" + tag);
      throwException(28, tag);
    }
  }

  /**
   * Throws SIDException with the error message for the given code.
   *
   * @param error the error int value
   * @param tag   the tag of the failed job
   * @throws SIDException always thrown when called
   */
  public void throwException(int error, String tag) throws SIDException {
    SIDException e = new SIDException(SIDError.getErrorMessage(context, error) + " " + tag);
    e.setErrorCode(error);
    e.setFailedTag(tag);
    throw e;
  }

  /**
   * Message-only failure; the code extra is -1.
   */
  private void broadcastFailure(String error) {
    broadcastOnServiceFinished(ACTION_BROADCAST_ON_PACKAGE_FINISHED, error);
  }


  /**
   * Code-only failure; the message extra is an empty string.
   */
  private void broadcastFailure(int errorCode) {
    broadcastOnServiceFinished(ACTION_BROADCAST_ON_PACKAGE_FINISHED, "", errorCode);
  }

  private void broadcastOnServiceFinished(String action, String errorMsg) {
    broadcastOnServiceFinished(action, errorMsg, -1);
  }

  /**
   * Receivers filter on the action and read the message under keyErrorMsg and the code under
   * KEY_ERROR_CODE.
   */
  private void broadcastOnServiceFinished(String action, String errorMsg, int errorCode) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(action);
    broadcastIntent.putExtra(KEY_ERROR_MSG, errorMsg);
    broadcastIntent.putExtra(KEY_ERROR_CODE, errorCode);
    context.sendBroadcast(broadcastIntent);
  }
}
