package com.mirorix.vipre.task;

/**
 * Progress snapshot handed to TaskListener.onStatusChanged: a current and maximum count, ticker
 * text and a title string resource id; only its string form is defined here.
 */
public class ProgressStatus {

    private int currentCount;
    private int maxCount;
    private String tickerText;
    private int titleResourceId;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ProgressStatus");
        sb.append("{currentCount=").append(this.currentCount);
        sb.append(", maxCount=").append(this.maxCount);
        sb.append(", tickerText='").append(this.tickerText).append('\'');
        sb.append(", titleResourceId=").append(this.titleResourceId);
        sb.append('}');
        return sb.toString();
    }
}
