package com.belsavo.iclocker.editcodeview;

/**
 * Called by EditCodeView once every box of the code is filled.
 */
public interface EditCodeListener {
    void onCodeReady(String code);
}
