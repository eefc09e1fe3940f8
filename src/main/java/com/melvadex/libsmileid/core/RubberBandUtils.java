package com.melvadex.libsmileid.core;

import com.melvadex.libsmileid.utils.SIDLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provides the index of a captured frame which needs to be replaced.
 * The kept frame numbers must be divisible by every rule; each new rule doubles the previous one.
 */
class RubberBandUtils {
    /**
     * Returns -1 when every captured frame number is in the kept list.
     */
    private static final String TAG = "Selfie";
    private List<Integer> mainGetFrameList = new ArrayList<>();
    private boolean isRuleBreaker = false;
    /**
     * Divisors which the kept frame numbers must satisfy.
     */
    private List<Integer> rulesArray = new ArrayList<>();
    private int nextFrame = 0;
    private int rules = 1;
    private static final int NEXT_RULE_VALUE = 2;

    RubberBandUtils() {
        mainGetFrameList = null;
    }

    /**
     * It will provide the index of selected frame which need to be replaced.
     *
     * @param allFramesData  the captured frames
     * @param noOfFrames     number of frames to keep
     * @param currentFrameNo current successfully captured frame, which want to get replace
     * @return index in allFramesData of the first frame not kept, or -1
     */
    int getIndexToReplace(List<FrameData> allFramesData, int noOfFrames, int currentFrameNo) {
        mainGetFrameList = getCurrentFrames(noOfFrames, currentFrameNo);
        SIDLog.e("rubberBand::", mainGetFrameList.toString() + "-----------" + currentFrameNo);

        // Returns -1 when every captured frame number is in the kept list.
        for (FrameData frameData2 : allFramesData) {
            if (!mainGetFrameList.contains(frameData2.getFrameNum())) {
                return allFramesData.indexOf(frameData2);
            }
        }
        return -1;
    }

    /**
     * Create the main list of all frames and call rubberband function to correct the list of frames to keep.
     *
     * @param noOfFrames   number of frames to keep
     * @param currentFrame current captured frame number
     * @return the frame numbers to keep
     */
    private List<Integer> getCurrentFrames(int noOfFrames, int currentFrame) {
        List<Integer> spinnerFrame = new ArrayList<>();
        for (int i = 0; i < noOfFrames; i++) {
            // add(i++) followed by i-- leaves i as it was, so the list is 0 to noOfFrames - 1; 4
            // frames give [0, 1, 2, 3].
            spinnerFrame.add(i++);
            i--;
        }
        rules = 1;
        nextFrame = 0;
        // Replacement numbers continue after the highest starting number, so a new number never
        // duplicates one already in the list.
        nextFrame = spinnerFrame.size() - 1;
        rulesArray.add(rules);
        // currentFrame must be at least noOfFrames - 1: nextFrame only grows, and the only way out
        // of rubberBand is nextFrame reaching currentFrame.
        return rubberBand(spinnerFrame, currentFrame);
    }

    /**
     * It will return list of frame number which should be in sequence to each other and could be successfully divided by all rules.
     *
     * @param spinnerFrame the frame numbers to adjust
     * @param currentFrame current captured frame number
     * @return the adjusted frame numbers
     */
    private List<Integer> rubberBand(List<Integer> spinnerFrame, int currentFrame) {
        for (int rule = 0; rule < rulesArray.size(); rule++) {
            for (int frame = 0; frame < spinnerFrame.size(); frame++) {
                isRuleBreaker = false;
                /**
                 * rule :- Current rule which is used for checking frame
                 * frame :- Current frame which is to be checked for rule apply.
                 * Frame Checking: if frame is not divisible by current rules.
                 * if its not divisible ,update the frames which is next to nextFrame.
                 * Set current frame as rule breaker.
                 */
                if (spinnerFrame.get(frame) % rulesArray.get(rule) == 0) {
                    // Frame already satisfies this rule.
                } else {
                    nextFrame++;// Not to replace same Frame
                    spinnerFrame.set(frame, nextFrame);
                    isRuleBreaker = true;
                    // Only the first breaking frame is replaced per pass; sorting afterwards keeps
                    // the list ascending for the next check.
                    break;
                }
            }
            Collections.sort(spinnerFrame);
            // With 4 frames and currentFrame 5, rule 2 turns [0, 1, 2, 3] into [0, 2, 3, 4], then
            // [0, 2, 4, 5], which is returned.
            if (currentFrame == nextFrame) {
                isRuleBreaker = false;
                return spinnerFrame;
            } else if (!(currentFrame != nextFrame && isRuleBreaker)) {
                /**
                 * This is the condition that this rule, with the already detect frame is OK. It
                 * is time to add another rule.
                 */
                if (!isRuleBreaker && rule == rulesArray.size() - 1) {
                    // Rules go 1, 2, 4, 8, so the kept numbers spread further apart as capture
                    // goes on.
                    rules = rules * NEXT_RULE_VALUE;
                    rulesArray.add(rules);
                    break;
                }
            } else {
                /**
                 * A frame was replaced, check all rules again from the first one.
                 */
                rule = -1;
            }
        }

        // A new rule was added; check all rules again unless the current frame is reached.
        if (currentFrame == nextFrame) {
            isRuleBreaker = false;
            return spinnerFrame;
        }
        isRuleBreaker = false;
        return rubberBand(spinnerFrame, currentFrame);
    }
}
