package com.ms.sdk.plugin.channel.policy;

/**
 * One day of a player's play time and pay amount.
 */
public class PlaytimeEveryday {
    private String date;
    private long playBegin;
    private long playTime;
    private Double amount = 0d;

    public PlaytimeEveryday(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public long getPlayBegin() {
        return playBegin;
    }

    public void setPlayBegin(long playBegin) {
        this.playBegin = playBegin;
    }

    /**
     * Adds the time since the last begin to the day's play time.
     */
    public void setPlayEnd(long playEnd) {
        playTime += playEnd - playBegin;
    }

    public long getPlayTime() {
        return playTime;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }
}
