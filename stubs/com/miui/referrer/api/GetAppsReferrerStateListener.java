// Stand-in for the store referrer library's listener (not served by any registry): AppsFlyer's
// classes link this type on the JVM; an empty interface is enough.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
}
