package com.belsavo.iclocker.utils;

import android.app.Activity;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * The tap-target prompt builder of the onboarding tour.
 */
public class CustomPromptBuilder extends MaterialTapTargetPrompt.Builder {

    public CustomPromptBuilder(Activity activity) {
        super(activity);
    }
}
