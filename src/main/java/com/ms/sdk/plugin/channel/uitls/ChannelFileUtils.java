package com.ms.sdk.plugin.channel.uitls;

import java.io.File;

/**
 * File helpers of the channel plugin.
 */
public class ChannelFileUtils {

    /**
     * Free bytes this app may use on the volume that holds dir.
     */
    public static long getAvailableSize(String dir) {
        return new File(dir).getUsableSpace();
    }
}
