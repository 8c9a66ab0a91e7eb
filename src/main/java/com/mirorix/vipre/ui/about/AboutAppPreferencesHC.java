/*
 * Subclass with no members of its own; it behaves exactly like AboutAppPreferences.
 */
package com.mirorix.vipre.ui.about;

public class AboutAppPreferencesHC extends AboutAppPreferences {
}
