// Stand-in for the on-stop callback of the view-animation library the app was built with
// (not served). Written from its callers: a() runs when an animation stops (ends or is cancelled).
package com.github.a.a.b_2;

public interface b_3 {
    void a();
}
