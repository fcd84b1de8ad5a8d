package app.link.internal;

import android.adservices.appsetid.AppSetId;
import android.os.OutcomeReceiver;

import h8.s_2;

import kotlinx.coroutines.CancellableContinuationImpl;

/**
 * Turns the callback-based App Set ID API into a coroutine result. Both callbacks resume with an
 * id or null, never with an exception.
 */
public final class AppSetIdReceiver implements OutcomeReceiver {
    public final CancellableContinuationImpl continuation;

    public AppSetIdReceiver(CancellableContinuationImpl cancellableContinuationImpl) {
        this.continuation = cancellableContinuationImpl;
    }

    // A failure to obtain the App Set ID resumes with null instead of an error.
    @Override
    public void onError(Throwable error) {
        // Resuming is skipped once the continuation is no longer active, so a cancelled or already
        // resumed call is left alone. Anything thrown while resuming is caught and dropped.
        if (this.continuation.isActive()) {
            CancellableContinuationImpl cancellableContinuationImpl = this.continuation;
            try {
                cancellableContinuationImpl.resumeWith(s_2.b(null));
                s_2.b(h8.I_2.a);
            } catch (Throwable resumeError) {
                s_2.b(h8.t_2.a(resumeError));
            }
        }
    }

    @Override
    public void onResult(Object obj) {
        AppSetId appSetId = (AppSetId) obj;
        Object idResult;
        // A null id resumes with null, and so does any exception thrown while reading the id.
        try {
            String id = appSetId.getId();
            idResult = s_2.b(id == null || E8.r_2.r0(id) ? null : id);
        } catch (Throwable error) {
            idResult = s_2.b(h8.t_2.a(error));
        }
        String str = (String) (!s_2.g(idResult) ? idResult : null);
        if (this.continuation.isActive()) {
            CancellableContinuationImpl cancellableContinuationImpl = this.continuation;
            try {
                cancellableContinuationImpl.resumeWith(s_2.b(str));
                s_2.b(h8.I_2.a);
            } catch (Throwable resumeError) {
                s_2.b(h8.t_2.a(resumeError));
            }
        }
    }
}
