/*
 * Stand-in for appcompat's AppCompatActivity. appcompat is served only as an AAR that needs its own
 * compiled resources, and its AAR dependencies do not resolve under Maven, so this is a plain
 * subclass of the FragmentActivity stand-in (BiometricUtils hands one to BiometricPrompt as the
 * other).
 */
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
