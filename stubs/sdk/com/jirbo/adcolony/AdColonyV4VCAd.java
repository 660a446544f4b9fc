// Stand-in for the AdColony SDK's com.jirbo.adcolony.AdColonyV4VCAd (an ad service, not reachable here):
// the rewarded video ad, which is never ready, so showing it plays nothing.
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {

    public AdColonyV4VCAd() {
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
    }
}
