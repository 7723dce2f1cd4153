package com.ms.sdk.plugin.channel.manager;

import com.ms.sdk.plugin.channel.base.IChannel;

/**
 * Holds the one channel that registered itself when it was loaded.
 */
public class MsChannelManager {

    private static final MsChannelManager instance = new MsChannelManager();

    private IChannel channel;

    public static MsChannelManager get() {
        return instance;
    }

    public void register(IChannel channel) {
        this.channel = channel;
    }

    /**
     * null while no channel is registered.
     */
    public IChannel getIChannel() {
        return channel;
    }
}
