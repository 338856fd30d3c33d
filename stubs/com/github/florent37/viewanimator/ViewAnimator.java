// Stand-in for com.github.florent37:viewanimator (ViewAnimator), which Maven does not serve.
// Only the members the app calls, on Android's animators: the builders of one ViewAnimator play
// together in an AnimatorSet; thenAnimate chains a second ViewAnimator started when the first ends.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {

    private static final long DEFAULT_DURATION = 3000;

    private final List<AnimationBuilder> animationList = new ArrayList<>();
    private long duration = DEFAULT_DURATION;
    private long startDelay = 0;
    private Interpolator interpolator = null;
    private AnimationListener.Stop stopListener;
    private ViewAnimator prev = null;
    private ViewAnimator next = null;

    public static AnimationBuilder animate(View... view) {
        ViewAnimator viewAnimator = new ViewAnimator();
        return viewAnimator.addAnimationBuilder(view);
    }

    AnimationBuilder thenAnimate(View... views) {
        ViewAnimator nextViewAnimator = new ViewAnimator();
        this.next = nextViewAnimator;
        nextViewAnimator.prev = this;
        return nextViewAnimator.addAnimationBuilder(views);
    }

    AnimationBuilder addAnimationBuilder(View... views) {
        AnimationBuilder animationBuilder = new AnimationBuilder(this, views);
        animationList.add(animationBuilder);
        return animationBuilder;
    }

    private AnimatorSet createAnimatorSet() {
        List<Animator> animators = new ArrayList<>();
        for (AnimationBuilder animationBuilder : animationList) {
            animators.addAll(animationBuilder.createAnimators());
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setDuration(duration);
        animatorSet.setStartDelay(startDelay);
        if (interpolator != null) {
            animatorSet.setInterpolator(interpolator);
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopListener != null) {
                    stopListener.onStop();
                }
                if (next != null) {
                    next.prev = null;
                    next.start();
                }
            }
        });
        return animatorSet;
    }

    /** Starts the first animation of the chain; the later ones follow as each ends. */
    public ViewAnimator start() {
        if (prev != null) {
            prev.start();
        } else {
            // The AnimatorSet is started and not kept here, so unlike the library's ViewAnimator,
            // whose cancel() stops a running animation, this stub gives no way to stop a chain
            // once started.
            createAnimatorSet().start();
        }
        return this;
    }

    ViewAnimator duration(long duration) {
        this.duration = duration;
        return this;
    }

    ViewAnimator startDelay(long startDelay) {
        this.startDelay = startDelay;
        return this;
    }

    ViewAnimator interpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    ViewAnimator onStop(AnimationListener.Stop stopListener) {
        this.stopListener = stopListener;
        return this;
    }
}
