/*
 * Opens an in-app screen for a URL. A URL that fails the allowlist gets a Failed result carrying
 * the URL in its message. Any other URL goes to the presenter's retrying presentation.
 */
package app.link.internal

import android.app.Activity
import co.gartelor.link.api.InAppScreenResult
import co.gartelor.link.api.InAppScreenType

internal suspend fun openInAppScreen(
    url: String,
    presenter: InAppScreenPresenter,
    activity: Activity,
    screenType: InAppScreenType,
    headers: Map<String, String>,
    onSync: Function0<Unit>,
): InAppScreenResult {
    // Reject URLs outside the allowlist before presenting.
    if (!UrlAllowlist.isAllowedUrl(url)) {
        return InAppScreenResult.Failed("URL not allowed: $url")
    }
    return presenter.presentWithRetry(
        activity,
        screenType,
        url,
        headers,
        onSync,
    )
}
