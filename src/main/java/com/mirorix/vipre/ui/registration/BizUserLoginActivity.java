package com.mirorix.vipre.ui.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.provider.BuildInformationProvider;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.SystemInformationProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.receiver.DeviceAdmin;
import com.mirorix.vipre.ui.BaseFragmentActivity;
import com.mirorix.vipre.ui.home.HomeFragmentActivity;
import com.mirorix.vipre.ui.utils.ActivityContentObserver;
import com.mirorix.vipre.ui.utils.ObserverCallback;
import com.mirorix.vipre.ui.utils.QueryHandler;
import com.mirorix.vipre.ui.utils.TextUtilsHelper;
import com.mirorix.vipre.utils.DeviceUtil;
import com.mirorix.vipre.utils.ErrorReportHelper;

import org.apache.http.HttpStatus;

import java.security.InvalidParameterException;

/**
 * Registration screen that runs sign-up as a chain of REST-backed content provider requests: user,
 * device, device configuration, build information, system information, then device admin
 * activation and the next screen. Only one request is pending at a time; its URI is kept in
 * contentProviderUri, in the saved instance state and in a preference so the chain can resume
 * after the activity is recreated.
 */
public class BizUserLoginActivity extends BaseFragmentActivity implements ObserverCallback
{
    // The identity of the current pending Content Provider URI for REST operation completion
    Uri contentProviderUri;
    
    // REST error details' text.
    private String restErrorText, restErrorDetails;
    
    // Preference key prefixes
    private static final String preferencesClassName = "com.mirorix.vipre.ui.registration.BizUserLoginActivity";
    /**
     * Full preference keys are preferencesClassName + "." + this suffix. This flag is present only
     * after a registration has reached the end once; it decides between the home screen and the
     * finished screen.
     */
    private static final String registrationCompletedPreferenceKey = "RegistrationCompleted";
    /**
     * Holds the pending request URI as a string. It is written when each step starts and cleared
     * when that step completes, so a non-empty value at launch means a request was still in
     * flight.
     */
    private static final String contentProviderUriPreferenceKey = "ResumingContentProviderUri";
    
    //
    //
    //
    // - Dialog related
    //
    //
    //
    private static final int DIALOG_ENTER_USERNAME = 0;
    private static final int DIALOG_ENTER_ACCESSCODE = 1;
    private static final int DIALOG_REST_ERROR = 2;
    private static final int DIALOG_REGISTRATION_PROGRESS = 3;
    private static final int DIALOG_REMOTE_SECURITY = 4;
    /**
     * Id of the dialog most recently created through onCreateDialog, or -1 when none. It is set in
     * onCreateDialog and reset by removeCurrentDialog, and is saved across recreation so
     * removeCurrentDialog can still dismiss it.
     */
    private int dialogId = -1;
    
    // Fields
    private EditText usernameEdit;
    private TextView accessCodeText;
    private EditText accessCodeEdit;
    private Button nextButton;
    
    // Remote Security
    private boolean registerDevAdmin;
    /**
     * Set just before the activation screen is requested and cleared in onPause. The next onResume
     * therefore shows the remote security dialog if admin is still inactive, rather than assuming
     * the system screen is still up.
     */
    private boolean deviceAdminDialogShowing;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        logDebug(preferencesClassName, "onCreate() - enter after super.onCreate");
        setContentView(R.layout.biz_user_login);
        getActionBarCompat().setHomeTitle(null, 0);
        
        // Sent before any registration work so a listener can suppress its
        // registration-in-progress notification. It is paired with CLEAR_NOTIFICATION_LOCK in
        // gotoRegistrationFinished.
        Intent notifySetupInProgerss = new Intent("com.caldabex.vipre.NO_NOTIFY_REG_IN_PROGRESS");
        getApplicationContext().sendBroadcast(notifySetupInProgerss);
        
        // Initialize our views
        usernameEdit = (EditText)findViewById(R.id.enter_username_edittext);
        accessCodeText = (TextView)findViewById(R.id.enter_accesscode_text);
        accessCodeEdit = (EditText)findViewById(R.id.enter_accesscode_edittext);
        accessCodeEdit.setOnEditorActionListener(new OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_GO)
                {
                    startRegistration();
                    return true;
                }
                return false;
            }
        });
        nextButton = (Button)findViewById(R.id.next_button);
        nextButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startRegistration();
            }
        });
        
        // Make the EULA link clickable
        TextView eulaLink = (TextView)findViewById(R.id.eula_link_txt);
        com.mirorix.vipre.utils.WebServiceUtils.linkify(eulaLink, getString(R.string.eula_url));
        
        // If a user is already registered, then prefill that data for this screen.
        if(UserProvider.hasLocalUser(getContentResolver()))
        {
            logDebug(preferencesClassName, "onCreate() - user exists");
            UserProvider user = UserProvider.getLocal(getContentResolver());
            populateUsername(user);
        }
        
        // Detect if we are resuming
        if(savedInstanceState != null)
        {
            this.restoreInstanceState(savedInstanceState);
        }
        else
        {
            // When this resumes, the rest of onCreate is skipped; the observer, or
            // startRegistration, drives what happens next.
            if((contentProviderUri == null) && resumeRegistration())
            {
                logDebug(preferencesClassName, "onCreate() - exit: resumingRegistration");
                return;
            }
        }
        logDebug(preferencesClassName, "onCreate() - exit");
    }
    
    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        logDebug(preferencesClassName, "onPostCreate() - enter");
        super.onPostCreate(savedInstanceState);
        
        getActionBarCompat().onStart();
        getActionBarCompat().setUpAction(new ActionBarCallback(this));
        
        logDebug(preferencesClassName, "onPostCreate() - exit");
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        logDebug(preferencesClassName, "onSaveInstanceState() - enter");
        super.onSaveInstanceState(outState);
        
        // Keep the pending URI in the saved state
        if(contentProviderUri != null)
        {
            logDebug(preferencesClassName, "onSaveInstanceState() - saving uri=" + contentProviderUri);
            outState.putParcelable("ContentProviderUri", contentProviderUri);
        }
        
        // REST error details
        outState.putString("RESTErrorText", restErrorText);
        outState.putString("RESTErrorDetails", restErrorDetails);
        
        // Current dialog id
        outState.putInt("DialogId", dialogId);
        
        // Special scenarios
        outState.putBoolean("RegisterDevAdmin", registerDevAdmin);
        // Keeps the root view hidden across recreation while the device admin screen is up, so the
        // form does not flash back into view.
        outState.putBoolean("RootViewInvisible", this.isRootViewInvisible());
        
        logDebug(preferencesClassName, "onSaveInstanceState() - exit");
    }
    
    private void restoreInstanceState(Bundle savedInstanceState)
    {
        // Load state of fields if we are restarting
        if(savedInstanceState != null)
        {
            // contentProviderUri
            contentProviderUri = savedInstanceState.getParcelable("ContentProviderUri");
            logDebug(preferencesClassName, "restoreInstanceState() - uri=" + contentProviderUri);
            
            // REST error details
            restErrorText = savedInstanceState.getString("RESTErrorText");
            restErrorDetails = savedInstanceState.getString("RESTErrorDetails");
            
            // dialogId
            dialogId = savedInstanceState.getInt("DialogId");
            
            // Special Scenarios
            registerDevAdmin = savedInstanceState.getBoolean("RegisterDevAdmin");
            
            // Should we restore the root view visibility?
            boolean rootViewInvisible = savedInstanceState.getBoolean("RootViewInvisible", false);
            if(rootViewInvisible)
            {
                hideRootView();
            }
        }
    }
    
    @Override
    public void onResume()
    {
        logDebug(preferencesClassName, "onResume() - enter");
        super.onResume();
        
        // A pending request takes priority over the device admin flow. Registering here pairs with
        // the unregister in onPause, so the observer is only active while the activity is in the
        // foreground.
        if(contentProviderUri != null)
        {
            // Register an observer to monitor the progress of the pending REST request
            registerContentObserver(contentProviderUri);
        }
        else if(registerDevAdmin)
        {
            // The user came back from the system activation screen. If admin is now active,
            // registration is finished; if not, the user is asked again through
            // DIALOG_REMOTE_SECURITY.
            if(DeviceAdmin.isActive(getApplicationContext()))
            {
                // The device admin was enabled, continue registration.
                gotoRegistrationFinished();
            }
            else
            {
                if(deviceAdminDialogShowing)
                {
                    logDebug(preferencesClassName, "onResume() - device admin dlg is currently being displayed");
                    
                    deviceAdminDialogShowing = false;
                }
                else
                {
                    logDebug(preferencesClassName, "onResume() - showDialog(DIALOG_REMOTE_SECURITY)");
                    showDialog(DIALOG_REMOTE_SECURITY);
                }
            }
        }
        logDebug(preferencesClassName, "onResume() - exit");
    }
    
    @Override
    public void onPause()
    {
        logDebug(preferencesClassName, "onPause() - enter");
        super.onPause();
        
        unregisterContentObserver2();
        
        if(deviceAdminDialogShowing)
        {
            deviceAdminDialogShowing = false;
        }
        
        // The remote security dialog is removed here because onResume shows it again when
        // activation is still needed, which avoids stacking a second copy.
        if(registerDevAdmin)
        {
            removeCurrentDialog();
        }
        logDebug(preferencesClassName, "onPause() - exit");
    }
    
    @Override
    public void onDestroy()
    {
        logDebug(preferencesClassName, "onDestroy");
        
        super.onDestroy();
    }
    
    @Override
    public Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        logDebug(preferencesClassName, "onCreateDialog() - id=" + id);
        // Records the dialog being created so removeCurrentDialog knows which dialog to dismiss
        // later.
        dialogId = id;
        switch(id)
        {
            case DIALOG_ENTER_USERNAME:
                dialog = createErrorDialog(R.string.registration_invalid_input_title, R.string.registration_username_blank_or_empty);
                break;
            
            case DIALOG_ENTER_ACCESSCODE:
                dialog = createErrorDialog(R.string.registration_invalid_input_title, R.string.registration_accesscode_blank_or_empty);
                break;
            
            case DIALOG_REST_ERROR:
                dialog = createErrorDialog(restErrorText, restErrorDetails, R.string.registration_error_title, R.string.registration_rest_error);
                break;
            
            case DIALOG_REGISTRATION_PROGRESS:
                dialog = createProgressDialog(R.string.registration_progress_title, R.string.reg_progress_message);
                break;
            
            case DIALOG_REMOTE_SECURITY:
                dialog =
                    com.mirorix.vipre.ui.utils.DialogHelper.createOkCancelDialog(this, R.string.remote_sec_admin_title, R.string.remote_sec_admin_msg,
                        new DeviceAdminDialogListener(this));
                break;
            
            default:
                break;
        }
        return dialog;
    }
    
    final void removeCurrentDialog()
    {
        if(dialogId != -1)
        {
            try
            {
                // removeDialog throws IllegalArgumentException for an id that was never shown or
                // was already removed. That case is ignored, and the id is cleared either way.
                removeDialog(dialogId);
            }
            catch(IllegalArgumentException e1)
            {
                // Happens, when dialog wasn't there
            }
            dialogId = -1;
        }
    }
    
    /**
     * @param titleId
     * @param msgId
     * @return an indeterminate, non-cancelable progress dialog
     */
    private Dialog createProgressDialog(int titleId, int msgId)
    {
        ProgressDialog progressdialog =
            new ProgressDialog(new ContextThemeWrapper(BizUserLoginActivity.this, R.style.ProgressDialog));
        progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressdialog.setCancelable(false);
        progressdialog.setIcon(R.drawable.ic_dialog_vipre);
        progressdialog.setTitle(titleId);
        progressdialog.setMessage(getString(msgId));
        progressdialog.setIndeterminate(true);
        
        return progressdialog;
    }
    
    /**
     * Called from onCreateDialog(id) for the blank username and access code dialogs.
     */
    protected Dialog createErrorDialog(int titleId, int msgId)
    {
        return createAlertDialog(getString(titleId), getString(msgId));
    }
    
    /**
     * Called from onCreateDialog(id) when the id == DIALOG_REST_ERROR.
     * Falls back to the generic message when no error text is available.
     */
    protected Dialog createErrorDialog(String errorText, String errorDetails, int titleId, int msgId)
    {
        Dialog dialog;
        // Example: errorText "Bad request" with details "Name taken" becomes "Bad request\n\nName
        // taken.". With no errorText, the generic title and message resource are shown instead.
        if(TextUtils.isEmpty(errorText))
        {
            dialog = createAlertDialog(getString(titleId), getString(msgId));
        }
        else
        {
            String details = "";
            if(TextUtils.isEmpty(errorDetails))
            {
                details = errorText;
            }
            else
            {
                details = errorText + "\n\n" + errorDetails + ".";
            }
            dialog = createAlertDialog(getString(titleId), details);
        }
        return dialog;
    }
    
    /**
     * User must explicitly push OK - no cancelling
     */
    private Dialog createAlertDialog(String title, String message)
    {
        AlertDialog alertDialog = newAlertDialog(title, message);
        alertDialog.setCancelable(false);
        alertDialog.setIcon(R.drawable.ic_dialog_vipre);
        alertDialog.setButton(getString(R.string.alert_dialog_ok), new DialogOkListener(this));
        return alertDialog;
    }
    
    /**
     * Hides the Android Soft Keyboard window.
     */
    private void hideSoftKeyboard(EditText editView)
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
    }
    
    /**
     * Register content observer
     */
    private ActivityContentObserver contentObserver;
    
    private void registerContentObserver(Uri contentUri)
    {
        // At most one observer is kept. A second call while one is registered does nothing, so
        // callers must unregister before switching to a new URI.
        if((contentUri != null) && (contentObserver == null))
        {
            logDebug(preferencesClassName, "registerAndNotifyContentObserver() - registering content observer");
            
            // Register an observer to monitor the progress of the pending REST request
            contentObserver = ActivityContentObserver.registerForActivity(this, this, contentUri);
            logDebug(preferencesClassName, "registerAndNotifyContentObserver() - notifying content observer");
            
            // Trigger the observer once so an already finished request is processed
            getContentResolver().notifyChange(contentUri, null);
        }
    }
    
    private void unregisterContentObserver2()
    {
        if(contentObserver != null)
        {
            logDebug(preferencesClassName, "unregisterContentObserver() - UNregistering content observer");
            getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }
    
    private boolean hasPreference(String key)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return settings.contains(key);
    }
    
    private String getPreference(String key)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String value = settings.getString(key, null);
        return value;
    }
    
    private void setFlagPreference(String key)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        
        // The flag is written only once; later calls leave the existing preference untouched.
        if(!settings.contains(key))
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(key, true);
            editor.commit();
            
            logDebug(preferencesClassName, "setPreference: " + key);
        }
    }
    
    private void setPreference(String key, String value)
    {
        SharedPreferences.Editor settingsEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        
        settingsEditor.putString(key, value);
        settingsEditor.commit();
        
        logDebug(preferencesClassName, "setPreference:" + key + ", " + value);
    }
    
    private void clearPreference(String key)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Empty keys and keys that are absent are skipped, so no commit is made for them.
        if(!TextUtils.isEmpty(key) && preferences.contains(key))
        {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(key);
            editor.commit();
            logDebug(preferencesClassName, "clearPreference: " + key);
        }
    }
    
    private void populateUsername(UserProvider user)
    {
        usernameEdit.setText(user.getName());
        lockInputFields();
    }
    
    private void lockInputFields()
    {
        usernameEdit.setEnabled(false);
        accessCodeText.setVisibility(View.GONE);
        accessCodeEdit.setVisibility(View.GONE);
    }
    
    final void startRegistration()
    {
        logDebug(preferencesClassName, "registration() - enter");
        
        // Inputs and the button are disabled before any request starts, so a second tap cannot
        // start a parallel registration. Error handlers turn them back on for a retry.
        hideSoftKeyboard(usernameEdit);
        hideSoftKeyboard(accessCodeEdit);
        
        // Disable the input widget/button editing to avoid data entry mishaps with the current transaction.
        usernameEdit.setEnabled(false);
        accessCodeEdit.setEnabled(false);
        nextButton.setEnabled(false);
        
        ContentResolver contentResolver = getContentResolver();
        
        // Starts from the first step whose data is missing locally, so a partly finished
        // registration continues from where it stopped. Any missing step clears the completed
        // flag, which makes the finished screen show again at the end.
        if(!UserProvider.hasLocalUser(contentResolver))
        {
            // Transition from no user to having a user
            clearPreference(preferencesClassName + "." + registrationCompletedPreferenceKey);
            registerUser();
        }
        else if(!DeviceProvider.hasDeviceId(contentResolver))
        {
            clearPreference(preferencesClassName + "." + registrationCompletedPreferenceKey);
            registerDevice();
        }
        else if(!DeviceConfigurationProvider.hasDevice(contentResolver))
        {
            clearPreference(preferencesClassName + "." + registrationCompletedPreferenceKey);
            fetchDeviceConfiguration();
        }
        else
        {
            // All local data is present, so only the device admin step and navigation remain.
            registerDeviceAdmin();
            logDebug(preferencesClassName, "registration() - exit");
        }
    }
    
    /**
     * Determines if this activity was recreated during a pending REST request
     * (user/device/deviceconfiguration/buildinfo/systeminfo) and resumes observing it.
     *
     * @return true if a pending request or an existing user caused registration to resume.
     */
    private boolean resumeRegistration()
    {
        logDebug(preferencesClassName, "resumingRegistration() - enter");
        // Returns true when a pending URI was found, in which case observing resumes, or when a
        // user already exists, in which case startRegistration runs again. Returns false only when
        // the empty form should simply be shown.
        boolean resuming;
        
        String registrationUriString = null;
        
        // Attempt to read the contentProviderUri preference
        if(hasPreference(preferencesClassName + "." + contentProviderUriPreferenceKey))
        {
            registrationUriString = getPreference(preferencesClassName + "." + contentProviderUriPreferenceKey);
        }
        
        // No pending request: continue the registration if a user already exists
        if(TextUtils.isEmpty(registrationUriString))
        {
            // Removes a stored empty string so it does not count as present next time.
            clearPreference(preferencesClassName + "." + contentProviderUriPreferenceKey);
            
            ContentResolver contentResolver = getContentResolver();
            if(UserProvider.hasLocalUser(contentResolver))
            {
                logDebug(preferencesClassName, "resumingRegistration() - user exists");
                startRegistration();
                resuming = true;
            }
            else
            {
                resuming = false;
            }
        }
        else
        {
            // Start registering our interest to observe the Content Provider
            contentProviderUri = Uri.parse(registrationUriString);
            
            registerContentObserver(contentProviderUri);
            
            logDebug(preferencesClassName, "resumingRegistration() - exit");
            resuming = true;
        }
        
        return resuming;
    }
    
    private void registerUser()
    {
        logDebug(preferencesClassName, "userRegistration() - enter");
        
        // Trim surrounding whitespace if present, update UI and get the result
        TextUtilsHelper.trimText(usernameEdit);
        String username = usernameEdit.getText().toString();
        // A blank username or access code, after trimming, shows an input dialog and starts no
        // request. Example: an input of "  " trims to empty.
        if(TextUtils.isEmpty(username))
        {
            showDialog(DIALOG_ENTER_USERNAME);
            // Enable the input widget/button editing, so the user can retry
            usernameEdit.setEnabled(true);
            accessCodeEdit.setEnabled(true);
            nextButton.setEnabled(true);
            usernameEdit.requestFocus();
        }
        else
        {
            // Trim surrounding whitespace if present, update UI and get the result
            TextUtilsHelper.trimText(accessCodeEdit);
            String accesscode = accessCodeEdit.getText().toString();
            if(TextUtils.isEmpty(accesscode))
            {
                showDialog(DIALOG_ENTER_ACCESSCODE);
                // Enable the input widget/button editing, so the user can retry
                usernameEdit.setEnabled(true);
                accessCodeEdit.setEnabled(true);
                nextButton.setEnabled(true);
                accessCodeEdit.requestFocus();
            }
            else
            {
                // Perform the user insert
                contentProviderUri = UserProvider.registerSignup(this.getBaseContext(), username, accesscode);
                
                // Update the global and set a preference for resuming
                setPreference(preferencesClassName + "." + contentProviderUriPreferenceKey, contentProviderUri.toString());
                registerContentObserver(contentProviderUri);
                
                // Notify the user
                if(dialogId != DIALOG_REGISTRATION_PROGRESS)
                {
                    removeCurrentDialog();
                    showDialog(DIALOG_REGISTRATION_PROGRESS);
                }
                
                logDebug(preferencesClassName, "userRegistration() - exit: create user uri=" + contentProviderUri.toString());
            }
        }
    }
    
    private void registerDevice()
    {
        logDebug(preferencesClassName, "deviceRegistration() - enter");
        
        // get the local user context
        UserProvider user = UserProvider.getLocal(getContentResolver());
        
        String userName = user.getName();
        // Example: user "Ann" gives "Ann device"; an empty or null name gives "my device".
        String deviceName = (TextUtils.isEmpty(userName) ? "my" : userName) + " device";
        
        contentProviderUri = DeviceProvider.registerDevice(this.getBaseContext(), deviceName, user.getGroupId(), DeviceUtil.hasPlayServicesOrAccount(this));
        
        // Update the global and set a preference for resuming
        setPreference(preferencesClassName + "." + contentProviderUriPreferenceKey, contentProviderUri.toString());
        registerContentObserver(contentProviderUri);
        
        // Notify the user
        if(dialogId != DIALOG_REGISTRATION_PROGRESS)
        {
            removeCurrentDialog();
            showDialog(DIALOG_REGISTRATION_PROGRESS);
        }
        logDebug(preferencesClassName, "deviceRegistration() - exit: create device uri=" + contentProviderUri.toString());
    }
    
    /**
     * Requests the device configuration
     */
    private void fetchDeviceConfiguration()
    {
        logDebug(preferencesClassName, "getDeviceConfiguration() - enter");
        
        // Unlike the other steps, this uses the provider's fixed content URI rather than a
        // per-request URI.
        contentProviderUri = DeviceConfigurationProvider.contentUri;
        
        // Update the global and set a preference for resuming
        setPreference(preferencesClassName + "." + contentProviderUriPreferenceKey, contentProviderUri.toString());
        
        // The query starts the request; the cursor itself is not needed
        ContentResolver contentResolver = getContentResolver();
        // Only the query call is needed to start the request, so the cursor is closed immediately.
        // The request's progress is then followed through the observer.
        Cursor cursor = contentResolver.query(contentProviderUri, null, null, null, null);
        if(cursor != null)
        {
            cursor.close();
        }
        
        // Register an observer to monitor the progress of the pending REST request
        registerContentObserver(contentProviderUri);
        
        // Notify the user
        if(dialogId != DIALOG_REGISTRATION_PROGRESS)
        {
            removeCurrentDialog();
            showDialog(DIALOG_REGISTRATION_PROGRESS);
        }
        logDebug(preferencesClassName, "getDeviceConfiguration() - exit: get device config uri=" + contentProviderUri.toString());
    }
    
    /**
     * Uploads the build information of the device
     */
    private void putBuildInformation()
    {
        logDebug(preferencesClassName, "putBuildInformation() - enter");
        
        BuildInformationProvider build = BuildInformationProvider.create();
        
        // The insert returns the URI of the pending row, which is then observed for completion.
        contentProviderUri = getContentResolver().insert(BuildInformationProvider.contentUri, build.getValues());
        
        // Update the global and set a preference for resuming
        setPreference(preferencesClassName + "." + contentProviderUriPreferenceKey, contentProviderUri.toString());
        
        // Register an observer to monitor the progress of the REST insert
        registerContentObserver(contentProviderUri);
        
        // Notify the user
        if(dialogId != DIALOG_REGISTRATION_PROGRESS)
        {
            removeCurrentDialog();
            showDialog(DIALOG_REGISTRATION_PROGRESS);
        }
        logDebug(preferencesClassName, "putBuildInformation() - exit: uri=" + contentProviderUri.toString());
    }
    
    
    /**
     * Uploads the system information of the device
     */
    private void putSystemInformation()
    {
        logDebug(preferencesClassName, "putSystemInformation() - enter");
        
        SystemInformationProvider systemInfo = SystemInformationProvider.createEmpty();
        
        contentProviderUri = getContentResolver().insert(SystemInformationProvider.CONTENT_URI, systemInfo.getValues());
        
        // Update the global and set a preference for resuming
        setPreference(preferencesClassName + "." + contentProviderUriPreferenceKey, contentProviderUri.toString());
        
        // Register an observer to monitor the progress of the REST insert
        registerContentObserver(contentProviderUri);
        
        // Notify the user
        if(dialogId != DIALOG_REGISTRATION_PROGRESS)
        {
            removeCurrentDialog();
            showDialog(DIALOG_REGISTRATION_PROGRESS);
        }
        logDebug(preferencesClassName, "putSystemInformation() - exit: uri=" + contentProviderUri.toString());
    }
    
    /**
     * Requests device admin activation if it is not active yet, else finishes registration
     */
    private void registerDeviceAdmin()
    {
        logDebug(preferencesClassName, "registerDeviceAdmin()");
        
        // Update the dialog state
        removeCurrentDialog();
        
        // Restart the content and resume preferences
        unregisterContentObserver2();
        contentProviderUri = null;
        clearPreference(preferencesClassName + "." + contentProviderUriPreferenceKey);
        
        if(DeviceAdmin.isActive(getApplicationContext()))
        {
            // Device admin already active, just go on ahead and finish
            gotoRegistrationFinished();
        }
        else
        {
            // From here on, onResume handles what happens when the user comes back from the system
            // activation screen.
            registerDevAdmin = true;
            deviceAdminDialogShowing = true;
            hideRootView(); // this is needed to prevent the admin screen from flashing when to home screen
            enableDeviceAdmin(this);
        }
    }
    
    /**
     * Requests activation of the device admin.
     */
    void enableDeviceAdmin(Activity activity)
    {
        DeviceAdmin.requestActivation(activity);
    }
    
    /**
     * Finishes registration and moves on to the next screen.
     */
    private void gotoRegistrationFinished()
    {
        logDebug(preferencesClassName, "gotoRegistrationFinished()");
        
        Intent notifySetupInProgerss = new Intent("com.caldabex.vipre.CLEAR_NOTIFICATION_LOCK");
        getApplicationContext().sendBroadcast(notifySetupInProgerss);
        
        // Next screen navigation
        if(hasPreference(preferencesClassName + "." + registrationCompletedPreferenceKey))
        {
            Intent homeScreen = new Intent(this, HomeFragmentActivity.class);
            homeScreen.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(homeScreen);
        }
        else
        {
            // First completed registration: remember it and show the finished screen.
            setFlagPreference(preferencesClassName + "." + registrationCompletedPreferenceKey);
            Intent next = new Intent(this, RegistrationFinishedActivity.class);
            startActivity(next);
        }
        
        // Animate from the right to the left
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        
        // Finish the registration activity.
        finish();
    }
    
    private boolean isRootViewInvisible()
    {
        View view = findViewById(R.id.root);
        return (view != null) && (view.getVisibility() == View.INVISIBLE);
    }
    
    private void hideRootView()
    {
        View view = findViewById(R.id.root);
        if(view != null)
        {
            view.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Finishes this activity.
     */
    final void exitActivity()
    {
        finish();
    }
    
    /**
     * Stores the REST error details
     * @param item - the entity containing the rest error and details
     */
    private void storeRestError(DbBase item)
    {
        restErrorText = item.getError();
        restErrorDetails = item.getDetailsFirstValue();
    }
    
    //
    //
    // - Callback for async operations. We will get called back when the Content Provider changes
    //
    //
    
    /**
     * Received User changed callback
     * 
     * @param cursor
     */
    void onUserChanged(Cursor cursor)
    {
        logDebug(preferencesClassName, "onUserChangedCallback() - enter");
        
        // Reporting happens before the pending check, so each notification is reported, including
        // those that arrive while the request is still running.
        ErrorReportHelper.reportUserCursor(cursor);
        
        // Read the pending status to determine interesting scenarios
        if(!DbBase.isPendingRequest(cursor))
        {
            // Transaction is now Complete.
            // Restart the content and resume preferences
            unregisterContentObserver2();
            contentProviderUri = null;
            clearPreference(preferencesClassName + "." + contentProviderUriPreferenceKey);
            
            boolean success = handleUserRestResult(cursor);
            if(success)
            {
                registerDevice();
            }
        }
        else
        {
            logDebug(preferencesClassName, "onUserChangedCallback() called but User REST transaction still in progress.");
        }
        logDebug(preferencesClassName, "onUserChangedCallback() - exit");
    }
    
    /**
     *
     * @param cursor - a user cursor with row data
     * @return a bool determining if it is safe to move on to device registration
     */
    private boolean handleUserRestResult(Cursor cursor)
    {
        logDebug(preferencesClassName, "onCreateUserRESTCompleted() - enter");
        
        // Both 201 and 200 count as success, for example a created or an already existing user.
        if(DbBase.isStatus(cursor, HttpStatus.SC_CREATED) || DbBase.isStatus(cursor, HttpStatus.SC_OK))
        {
            logDebug(preferencesClassName, "onCreateUserRESTCompleted() - exit: User REST Transaction Successfully Completed!");
            lockInputFields();
            
            // All is good, ready to register device
            return true;
        }
        else
        {
            // A non-success result with no row means the observed record does not exist, and this
            // is raised as an exception rather than shown as an error dialog.
            if(cursor.getCount() == 0)
            {
                throw new InvalidParameterException("User NOT Found for Cursor=" + cursor.toString());
            }
            
            // Notify the user of the error
            removeCurrentDialog();
            storeRestError(UserProvider.populateFromCursor(cursor));
            showDialog(DIALOG_REST_ERROR);
            
            // Enable the input widget/button editing, so the user can retry
            usernameEdit.setEnabled(true);
            accessCodeEdit.setEnabled(true);
            nextButton.setEnabled(true);
            accessCodeEdit.requestFocus();
            logDebug(preferencesClassName, "onCreateUserRESTCompleted() - exit: User REST Transaction Error Occurred: REST Status="
                + DbBase.readRestStatus(cursor));
            
            return false;
        }
    }
    
    void onDeviceChanged(Cursor cursor)
    {
        logDebug(preferencesClassName, "onDeviceChangedCallback() - enter");
        
        ErrorReportHelper.reportDeviceCursor(cursor);
        
        // Read the pending status to determine interesting scenarios
        if(!DbBase.isPendingRequest(cursor))
        {
            // Transaction is now Complete.
            // Restart the content and resume preferences
            unregisterContentObserver2();
            contentProviderUri = null;
            clearPreference(preferencesClassName + "." + contentProviderUriPreferenceKey);
            
            boolean success = handleDeviceRestResult(cursor);
            if(success)
            {
                fetchDeviceConfiguration();
            }
        }
        else
        {
            logDebug(preferencesClassName, "onDeviceChangedCallback() called but Device(s) REST transaction still in progress.");
        }
        logDebug(preferencesClassName, "onDeviceChangedCallback() - exit");
    }
    
    /**
     *
     * @param cursor
     * @return a bool determining if it is safe to move on to DeviceConfiguration
     */
    private boolean handleDeviceRestResult(Cursor cursor)
    {
        logDebug(preferencesClassName, "onCreateOrUpdateDeviceRESTCompleted() - enter");
        // Success here leads on to fetching the device configuration.
        if(DbBase.isStatus(cursor, HttpStatus.SC_CREATED) || DbBase.isStatus(cursor, HttpStatus.SC_OK))
        {
            logDebug(preferencesClassName, "onCreateOrUpdateDeviceRESTCompleted() - exit: Device REST Transaction Successfully Completed!");
            return true;
        }
        else
        {
            if(cursor.getCount() == 0)
            {
                throw new InvalidParameterException("Device NOT Found for Cursor=" + cursor.toString());
            }
            
            // Notify the user of the error
            removeCurrentDialog();
            storeRestError(DeviceProvider.populateFromCursor(cursor));
            showDialog(DIALOG_REST_ERROR);
            
            // Enable the button, so the user can retry
            nextButton.setEnabled(true);
            nextButton.requestFocus();
            logDebug(preferencesClassName, "onCreateOrUpdateDeviceRESTCompleted() - exit: Device REST Transaction Error Occurred: REST Status="
                + DbBase.readRestStatus(cursor));
            
            return false;
        }
    }
    
    void onDeviceConfigurationChanged(Cursor cursor)
    {
        logDebug(preferencesClassName, "onDeviceConfigurationChangedCallback() - enter");
        
        ErrorReportHelper.reportDeviceConfigurationCursor(cursor);
        
        // Read the pending status to determine interesting scenarios
        if(!DbBase.isPendingRequest(cursor))
        {
            // Transaction is now Complete.
            // Restart the content and resume preferences
            unregisterContentObserver2();
            contentProviderUri = null;
            clearPreference(preferencesClassName + "." + contentProviderUriPreferenceKey);
            
            boolean success = handleDeviceConfigurationRestResult(cursor);
            if(success)
            {
                // Upload the build information
                putBuildInformation();
            }
        }
        else
        {
            logDebug(preferencesClassName, "onDeviceConfigurationChangedCallback() called but DeviceConfiguration REST transaction still in progress.");
        }
        logDebug(preferencesClassName, "onDeviceConfigurationChangedCallback() - exit");
    }
    
    /**
     *
     * @param cursor
     * @return a bool determining if it is safe to move on to BuildInformation
     */
    private boolean handleDeviceConfigurationRestResult(Cursor cursor)
    {
        logDebug(preferencesClassName, "onGetDeviceConfigurationRESTCompleted() - enter");
        if(DbBase.isStatus(cursor, HttpStatus.SC_CREATED) || DbBase.isStatus(cursor, HttpStatus.SC_OK))
        {
            logDebug(preferencesClassName, "onGetDeviceConfigurationRESTCompleted() - exit: DeviceConfiguration REST Transaction Successfully Completed!");
            
            return true;
        }
        else
        {
            if(cursor.getCount() == 0)
            {
                throw new InvalidParameterException("DeviceConfiguration NOT Found for Cursor=" + cursor.toString());
            }
            
            // Notify the user of the error
            removeCurrentDialog();
            storeRestError(DeviceProvider.populateFromCursor(cursor));
            showDialog(DIALOG_REST_ERROR);
            
            // Enable the button, so the user can retry
            nextButton.setEnabled(true);
            nextButton.requestFocus();
            logDebug(preferencesClassName, "onGetDeviceConfigurationRESTCompleted() - exit: DeviceConfiguration REST Transaction Error Occurred: REST Status="
                + DbBase.readRestStatus(cursor));
            
            return false;
        }
    }
    
    final void onBuildInformationChanged(Cursor cursor)
    {
        logDebug(preferencesClassName, "onBuildInformationChangedCallback() - enter");
        
        // Read the pending status to determine interesting scenarios
        if(!DbBase.isPendingRequest(cursor))
        {
            // Transaction is now Complete.
            // Restart the content and resume preferences
            unregisterContentObserver2();
            contentProviderUri = null;
            clearPreference(preferencesClassName + "." + contentProviderUriPreferenceKey);
            
            // Failures of the build and system information uploads are only logged. The chain
            // still continues, so these steps never block registration.
            if(DbBase.isStatus(cursor, HttpStatus.SC_CREATED) || DbBase.isStatus(cursor, HttpStatus.SC_OK))
            {
                logDebug(preferencesClassName, "onBuildInformationChangedCallback(): BuildInformation REST Transaction Successfully Completed!");
            }
            else
            {
                logDebug(preferencesClassName, "onBuildInformationChangedCallback(): BuildInformation REST Transaction Error Occurred: REST Status="
                    + DbBase.readRestStatus(cursor));
            }
            
            // Update the system information on the REST Server
            putSystemInformation();
        }
        else
        {
            logDebug(preferencesClassName, "onBuildInformationChangedCallback() called but BuildInformation REST transaction still in progress.");
        }
        logDebug(preferencesClassName, "onBuildInformationChangedCallback() - exit");
    }
    
    final void onSystemInformationChanged(Cursor cursor)
    {
        logDebug(preferencesClassName, "onSystemInformationChangedCallback() - enter");
        
        // Read the pending status to determine interesting scenarios
        if(!DbBase.isPendingRequest(cursor))
        {
            // Transaction is now Complete.
            // Restart the content and resume preferences
            unregisterContentObserver2();
            contentProviderUri = null;
            clearPreference(preferencesClassName + "." + contentProviderUriPreferenceKey);
            
            // Whatever the result, the flow moves on to the device admin step.
            if(DbBase.isStatus(cursor, HttpStatus.SC_CREATED) || DbBase.isStatus(cursor, HttpStatus.SC_OK))
            {
                logDebug(preferencesClassName, "onSystemInformationChangedCallback(): SystemInformation REST Transaction Successfully Completed!");
            }
            else
            {
                logDebug(preferencesClassName, "onSystemInformationChangedCallback(): SystemInformation REST Transaction Error Occurred: REST Status="
                    + DbBase.readRestStatus(cursor));
            }
            
            // Request install of remote security feature
            registerDeviceAdmin();
        }
        else
        {
            logDebug(preferencesClassName, "onSystemInformationChangedCallback() called but SystemInformation REST transaction still in progress.");
        }
        logDebug(preferencesClassName, "onSystemInformationChangedCallback() - exit");
    }
    
    @Override
    public void onChanged(boolean selfChange)
    {
        logDebug(preferencesClassName, "onChange()");
        // A late notification after the chain has cleared the URI is ignored.
        if(contentProviderUri == null)
        {
            logDebug(preferencesClassName, "onChange(): contentProviderUri == null - exit");
            
        }
        else
        {
            // Launch an async query on the pending URI
            ContentResolver resolver = getContentResolver();
            QueryHandler queryHandler = new QueryHandler(resolver);
            queryHandler.setListener(new QueryCompleteListener(this));
            
            // Picks the provider that owns the pending URI and queries its local form
            // asynchronously. The pending URI is passed as the cookie so the completion listener
            // can route the result. A URI that matches none of these is not queried.
            if(UserProvider.isKnownUri(contentProviderUri))
            {
                logDebug(preferencesClassName, "onChange() - start async query on user: " + contentProviderUri.toString());
                
                queryHandler.startQuery(0, contentProviderUri, UserProvider.normalizeUri(contentProviderUri), null, null, null, null);
            }
            else if(DeviceProvider.matchesUri(contentProviderUri))
            {
                logDebug(preferencesClassName, "onChange() - start async query on device: " + contentProviderUri.toString());
                
                queryHandler.startQuery(0, contentProviderUri, DeviceProvider.toLocalUri(contentProviderUri), null, null, null, null);
            }
            else if(DeviceConfigurationProvider.matchesUri(contentProviderUri))
            {
                logDebug(preferencesClassName, "onChange() - start async query on device configuration: " + contentProviderUri.toString());
                
                queryHandler.startQuery(0, contentProviderUri,
                    DeviceConfigurationProvider.normalizeUri(contentProviderUri), null, null, null, null);
            }
            else if(BuildInformationProvider.isValidUri(contentProviderUri))
            {
                logDebug(preferencesClassName, "onChange() - start async query on build information: " + contentProviderUri.toString());
                
                queryHandler.startQuery(0, contentProviderUri, BuildInformationProvider.toLocalUri(contentProviderUri), null, null, null, null);
            }
            else if(SystemInformationProvider.isKnownUri(contentProviderUri))
            {
                logDebug(preferencesClassName, "onChange() - start async query on system information: " + contentProviderUri.toString());
                
                queryHandler.startQuery(0, contentProviderUri, SystemInformationProvider.toLocalUri(contentProviderUri), null, null, null, null);
            }
        }
    }
}
