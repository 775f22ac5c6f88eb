/*
 * Web chrome client that answers a web view's storage and location requests: it grows the database
 * quota on demand and grants geolocation only when the owner's geolocationEnabled flag is set.
 */
package com.mivorio.dev133737.app131212;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class FacebookChromeClient extends WebChromeClient {

    final Facebook20406 facebook;

    FacebookChromeClient(Facebook20406 facebook) {
        this.facebook = facebook;
    }

    @Override
    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Grants twice the estimated size; for example, an estimate of 5 MB yields a 10 MB quota.
        quotaUpdater.updateQuota(2 * estimatedDatabaseSize);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // When the flag is off, the callback is left uninvoked, so no grant is given.
        if (facebook.geolocationEnabled) {
            // true allows access; false means the grant is not retained for later requests.
            callback.invoke(origin, true, false);
        }
    }
}
