package com.google.ads.mediation.admob;

/*
 * Stand-in for the AdMob SDK's adapter class, which no registry here serves. Its class only names
 * whose network extras a request carries.
 */
public class AdMobAdapter {
}
