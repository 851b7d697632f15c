/*
 * Stand-in for the WindMill ad SDK: the reward of a reward video watched to its end.
 */
package com.windmill.sdk.reward;

public class WMRewardInfo {
}
