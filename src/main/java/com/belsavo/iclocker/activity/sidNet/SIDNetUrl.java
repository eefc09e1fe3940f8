/*
 * Holds shared endpoint constants: relative API paths, two port numbers kept as strings, and base
 * addresses, all implicitly public static final as interface fields.
 */
package com.belsavo.iclocker.activity.sidNet;

public interface SIDNetUrl {
  String AUTH_URL = "api/smile/auth";
  String JOB_STATUS_URL="api/v2/#/job_status/";

  String SID_PORT="8443";
  String PARTNER_PORT="8080";

  String PARTNER_URL = "https://app.example/bc/service-providers/";

  String SID_ADDRESS="melvadex";
  String LAMBDA_URL="https://api-gateway.example/prod/";
}
