/*
 * Stand-in for the WindMill ad SDK: the small splash view left after a splash ad. This stand-in
 * never leaves one.
 */
package com.windmill.sdk.splash;

public interface IWMSplashEyeAd {
}
