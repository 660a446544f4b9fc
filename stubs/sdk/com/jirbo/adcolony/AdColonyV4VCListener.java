// Stand-in for the AdColony SDK's com.jirbo.adcolony.AdColonyV4VCListener (an ad service, not reachable here).
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {

    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
