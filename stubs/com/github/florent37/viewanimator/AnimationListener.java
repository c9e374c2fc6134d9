// Stand-in for the listeners of the view-animation library the app was built with (not served).
// Written from its callers: Stop.onStop() runs when an animation stops (ends or is cancelled).
package com.github.florent37.viewanimator;

public interface AnimationListener {
    interface Stop {
        void onStop();
    }
}
