// Stand-in for the ironSource ads SDK (not served by any registry here): called members only.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
}
