// Stand-in for the AdMob mediation adapter (play-services-ads), not served here: only its class names the request's extras.
package com.google.ads.mediation.admob

class AdMobAdapter
