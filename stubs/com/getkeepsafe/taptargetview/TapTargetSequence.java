/*
 * Stand-in for TapTargetView's TapTargetSequence (1.12): shows its targets one after another.
 * Clicking a target moves on; cancelling one ends the sequence.
 */
package com.getkeepsafe.taptargetview;

import android.app.Activity;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Queue;

public class TapTargetSequence {

    private final Activity activity;
    private final Queue<TapTarget> targets = new ArrayDeque<>();
    private Listener listener;

    public TapTargetSequence(Activity activity) {
        this.activity = activity;
    }

    public TapTargetSequence targets(TapTarget... targets) {
        Collections.addAll(this.targets, targets);
        return this;
    }

    public TapTargetSequence listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        TapTarget target = targets.poll();
        if (target == null) {
            if (listener != null) {
                listener.onSequenceFinish();
            }
            return;
        }
        TapTargetView.showFor(activity, target, new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView view) {
                super.onTargetClick(view);
                if (listener != null) {
                    listener.onSequenceStep(target, true);
                }
                start();
            }

            // Cancelling always ends the sequence in this stub; the library's
            // continueOnCancel(true) would instead report a step with targetClicked false and show
            // the next target.
            @Override
            void onTargetCancel(TapTargetView view) {
                super.onTargetCancel(view);
                if (listener != null) {
                    listener.onSequenceCanceled(target);
                }
            }
        });
    }

    public interface Listener {

        void onSequenceFinish();

        void onSequenceStep(TapTarget lastTarget, boolean targetClicked);

        void onSequenceCanceled(TapTarget lastTarget);
    }
}
