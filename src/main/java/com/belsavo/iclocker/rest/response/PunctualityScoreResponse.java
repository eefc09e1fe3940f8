/*
 * Adds a punctuality score, 0 when absent, to Response.
 */
package com.belsavo.iclocker.rest.response;

public class PunctualityScoreResponse extends Response {

    private int punctualityScore;

    public int getPunctualityScore() {
        return punctualityScore;
    }
}
