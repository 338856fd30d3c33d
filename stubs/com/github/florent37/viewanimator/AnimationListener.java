// Stand-in for com.github.florent37:viewanimator (AnimationListener), which Maven does not serve.
// Only the member the app calls: the Stop callback.
package com.github.florent37.viewanimator;

public class AnimationListener {

    private AnimationListener() {
    }

    /** Called once the animation it is given to has ended. */
    public interface Stop {
        void onStop();
    }
}
