// Stand-in for the AdColony SDK's com.jirbo.adcolony.AdColonyAdListener (an ad service, not reachable here).
package com.jirbo.adcolony;

public interface AdColonyAdListener {

    void onAdColonyAdAttemptFinished(AdColonyAd ad);

    void onAdColonyAdStarted(AdColonyAd ad);
}
