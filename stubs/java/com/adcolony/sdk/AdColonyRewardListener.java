package com.adcolony.sdk;

/** Stand-in for AdColony's reward listener (an ad service; see AdColony). */
public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
