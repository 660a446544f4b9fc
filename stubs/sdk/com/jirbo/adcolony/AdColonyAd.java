// Stand-in for the AdColony SDK's com.jirbo.adcolony.AdColonyAd (an ad service, not reachable here).
package com.jirbo.adcolony;

public class AdColonyAd {
}
