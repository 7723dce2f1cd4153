/*
 * The two login channels ChannelTypeMgr picks between from the config's loginType.
 */
package com.solravik.androidplayer;

public enum ChannelType {
    LD_JUHE,
    LD_QINGTIANZHU,
}
