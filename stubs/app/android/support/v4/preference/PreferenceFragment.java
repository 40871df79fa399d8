/*
 * Stand-in: android.support.v4.preference.PreferenceFragment, which fragments/Preferences
 * extends, is served by nobody under this name; it hands on to the served
 * com.github.machinarius.preferencefragment.PreferenceFragment, the same fragment.
 */
package android.support.v4.preference;

public abstract class PreferenceFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {
}
