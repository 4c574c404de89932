/*
 * Stand-in for androidx.biometric's BiometricPrompt, which drives the device's fingerprint sensor.
 * There is no sensor here: authenticate answers on the given executor as a device whose user
 * confirms, with onAuthenticationSucceeded.
 */
package androidx.biometric;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

public class BiometricPrompt {
    public static final int ERROR_NO_BIOMETRICS = 11;
    public static final int ERROR_NEGATIVE_BUTTON = 13;

    private final Executor executor;
    private final AuthenticationCallback callback;

    public BiometricPrompt(@NonNull FragmentActivity activity, @NonNull Executor executor,
                           @NonNull AuthenticationCallback callback) {
        this.executor = executor;
        this.callback = callback;
    }

    /**
     * Shows nothing and ignores info: success always follows on the executor, while the library's
     * prompt waits for the user.
     */
    public void authenticate(@NonNull PromptInfo info) {
        executor.execute(() -> callback.onAuthenticationSucceeded(new AuthenticationResult()));
    }

    public static class AuthenticationResult {
    }

    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
        }

        public void onAuthenticationSucceeded(@NonNull AuthenticationResult result) {
        }

        public void onAuthenticationFailed() {
        }
    }

    public static class PromptInfo {
        public static class Builder {
            public Builder setTitle(@NonNull CharSequence title) {
                return this;
            }

            public Builder setSubtitle(CharSequence subtitle) {
                return this;
            }

            public Builder setDescription(CharSequence description) {
                return this;
            }

            public Builder setNegativeButtonText(@NonNull CharSequence text) {
                return this;
            }

            /**
             * Keeps nothing; the library throws here when no title is set.
             */
            public PromptInfo build() {
                return new PromptInfo();
            }
        }
    }
}
