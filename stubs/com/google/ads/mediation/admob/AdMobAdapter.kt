// Stand-in for the Google Mobile Ads SDK (com.google.ads.mediation.admob): keys the npa extras.
package com.google.ads.mediation.admob

public class AdMobAdapter
