/*
 * Bridges the App Set ID callback into a coroutine continuation that receives the ID string or
 * null. Success and failure both end in a resume that is guarded by isActive.
 */
package app.link.internal;

import android.adservices.appsetid.AppSetId;
import android.os.OutcomeReceiver;

import kotlin.text.StringsKt;

import kotlinx.coroutines.CancellableContinuation;

public final class AppSetIdReceiver implements OutcomeReceiver<AppSetId, Exception> {
    public final CancellableContinuation<String> continuation;

    public AppSetIdReceiver(CancellableContinuation<String> continuation) {
        this.continuation = continuation;
    }

    // A failure to obtain the App Set ID resumes with null instead of an error.
    @Override
    public void onError(Exception error) {
        if (this.continuation.isActive()) {
            try {
                this.continuation.resumeWith(null);
            } catch (Throwable resumeError) {
            }
        }
    }

    @Override
    public void onResult(AppSetId appSetId) {
        String result;
        // Any exception while reading the ID is caught and reported as null.
        try {
            String id = appSetId.getId();
            // A null, empty or whitespace-only ID also becomes null, so callers deal with a single
            // "no ID" value.
            result = id == null || StringsKt.isBlank(id) ? null : id;
        } catch (Throwable error) {
            result = null;
        }
        // Skips the resume once the continuation is cancelled or already resumed, and ignores
        // exceptions thrown by the resume itself.
        if (this.continuation.isActive()) {
            try {
                this.continuation.resumeWith(result);
            } catch (Throwable resumeError) {
            }
        }
    }
}
