// Stand-in for the AdColony SDK's com.jirbo.adcolony.AdColonyV4VCReward (an ad service, not reachable here).
// The stand-in plays no video, so no reward is ever a success.
package com.jirbo.adcolony;

public class AdColonyV4VCReward {

    public boolean success() {
        return false;
    }
}
