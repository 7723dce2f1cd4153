// Stand-in for the Xiaomi OneTrack analytics SDK (com.xiaomi.onetrack, inside the channel SDK): the
// base type of an event source handed to the tracker's worker (com.xiaomi.onetrack.a.b_2).
package com.xiaomi.onetrack.f;

public class b {
}
