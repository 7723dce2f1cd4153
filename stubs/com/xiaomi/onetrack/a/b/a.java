// Stand-in for the Xiaomi OneTrack analytics SDK: one tracked event record.
package com.xiaomi.onetrack.a.b;

public class a {
}
