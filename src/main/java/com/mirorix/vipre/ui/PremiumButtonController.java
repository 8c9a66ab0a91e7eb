package com.mirorix.vipre.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.Button;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.ui.utils.ActivityContentObserver;
import com.mirorix.vipre.ui.utils.DeviceBanner;
import com.mirorix.vipre.ui.utils.DialogHelper;
import com.mirorix.vipre.ui.utils.ProtectionCallbacks;
import com.mirorix.vipre.ui.utils.UpdateBanner;

/**
 * Mixin for preference controllers to set up and handle ProtectionCallbacks for a preference activity
 *
 */
public class PremiumButtonController extends PreferenceDelegate {
    /**
     * Null when the button is not shown or the layout lacks the pref_premium view; every use
     * checks for this.
     */
    Button premiumButton;
    ProtectionCallbacks updateCallback = new UpdateBanner(new DeviceBanner());
    private ActivityContentObserver contentObserver = null;

    public PremiumButtonController(PreferenceActivity activity) {
        super(activity);
    }

    public PremiumButtonController(PreferenceFragment fragment) {
        super(fragment);
    }

    /**
     * Extends PreferenceDelegate to setup premium button
     *
     * @param preferenceResource resource for preferences
     */
    @Override
    public void addPreferences(int preferenceResource) {
        super.addPreferences(preferenceResource);
        setupPremiumButton();
    }

    /**
     * Extends PreferenceDelegate to perform callback registration and updates
     *
     */
    @Override
    public void onResume() {
        super.onResume();
        // The observer is registered while resumed; onPause unregisters it and resets the field,
        // so each resume registers again.
        if (contentObserver == null) {
            ContentResolver resolver = getActivity().getContentResolver();
            // Assumes at least one device row exists; getFirst's result is dereferenced without a
            // check.
            DeviceProvider provider = DeviceProvider.getFirst(resolver);
            Uri deviceUri = DeviceProvider.detailUri.buildUpon().appendPath(Long.toString(provider.getId())).build();
            contentObserver = ActivityContentObserver.registerForActivity(getActivity(), new ButtonRefreshCallback(this), deviceUri);
        }
        // Refreshes on every resume so changes made while paused still show.
        updatePremiumButton();
    }

    /**
     * Extends PreferenceDelegate for callback deregistration and cleanup
     *
     */
    @Override
    public void onPause() {
        super.onPause();
        if (contentObserver != null) {
            ActivityContentObserver.unregister(contentObserver);
            contentObserver = null;
        }
    }

    /**
     * Update premium button text and visibility
     *
     */
    void updatePremiumButton() {
        if (premiumButton != null && updateCallback != null) {
            // Re-enables the button, which the click listener disables to block repeated taps.
            premiumButton.setEnabled(true);
            if (updateCallback.isEnabled(getActivity().getApplicationContext())) {
                premiumButton.setText(updateCallback.getSummary(getActivity().getApplicationContext()));
                premiumButton.setVisibility(View.VISIBLE);
            } else {
                premiumButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set up premium button
     *
     */
    public void setupPremiumButton() {
        if (shouldShowButton()) {

            Activity activity = getActivity();
            // With headers the button goes in the list footer; otherwise the whole content view is
            // replaced with a layout holding the button.
            if (supportsHeaders()) {
                premiumButton = new Button(activity);
                ((PreferenceActivity) activity).setListFooter(premiumButton);
            } else {
                getActivity().setContentView(R.layout.preferences_not_premium);
                premiumButton = (Button) getActivity().findViewById(R.id.pref_premium);
            }

            if (premiumButton != null && updateCallback != null) {
                premiumButton.setOnClickListener(new PremiumButtonClickListener(this));
            }
        }
    }

    public boolean supportsHeaders() {
        Activity activity = getActivity();
        // Headers exist only on Honeycomb or later and only for a PreferenceActivity host.
        return DialogHelper.isHoneycombOrLater() && activity instanceof PreferenceActivity
                && ((PreferenceActivity) activity).hasHeaders();

    }

    /**
     * Determine if we should show button
     *
     * True unless in a preference fragment
     *
     */
    public boolean shouldShowButton() {
        // False for fragment hosts, since a fragment must not replace its activity's content view.
        return isActivityHost();
    }
}
