package com.melvadex.libsmileid.core;

import java.io.IOException;

import org.json.JSONException;

/**
 * <p>Interface used by the libs to communicate with the apis and establish the core methods</p>
 */
interface ISIDNetworkRequest {
    /**
     * This method submits an upload using the given configuration.
     *
     * @param config object that contains all the configurations for the upload
     * @throws JSONException
     */
    void submit(SIDConfig config) throws JSONException;

    /**
     * This method submits all pending uploads using the given configuration.
     *
     * @param config object that contains all the configurations for the upload
     * @throws JSONException, IOException
     */
    void submitAll(SIDConfig config) throws JSONException, IOException;
}
