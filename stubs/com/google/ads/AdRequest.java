/*
 * Stand-in for an AdMob ad request: the stand-in banner needs no targeting.
 */
package com.google.ads;

public class AdRequest {
}
