// Stand-in for the AdColony SDK's com.jirbo.adcolony.AdColonyAdAvailabilityListener (an ad service, not reachable here).
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {

    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
