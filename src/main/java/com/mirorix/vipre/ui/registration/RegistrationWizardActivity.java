package com.mirorix.vipre.ui.registration;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.mirorix.vipre.VipreApplication;
import com.mirorix.vipre.VipreRESTService;
import com.mirorix.vipre.business.R;
import com.mirorix.vipre.provider.SystemInformationProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.receiver.DeviceAdmin;
import com.mirorix.vipre.ui.BaseFragmentActivity;
import com.mirorix.vipre.ui.home.HomeFragmentActivity;
import com.mirorix.vipre.ui.registration.wizard.account.AccountPage;
import com.mirorix.vipre.ui.wizard.model.ModelCallbacks;
import com.mirorix.vipre.ui.wizard.model.WizardModel;
import com.mirorix.vipre.ui.wizard.model.WizardStep;
import com.mirorix.vipre.ui.wizard.ui.PageFragmentCallbacks;
import com.mirorix.vipre.ui.wizard.ui.StepPagerStrip;

import java.util.List;

/**
 * The RegistrationWizardActivity activity is used to collect values from user
 * needed to complete registration of device with VIPRE Cloud REST service.
 */
public class RegistrationWizardActivity extends BaseFragmentActivity implements
                                                                             ModelCallbacks,
                                                                             PageFragmentCallbacks
{
   /**
    * Package-visible because the handler and service connection classes log under the same tag.
    */
   static final String                LOG_TAG              = RegistrationWizardActivity.class.getCanonicalName();

   /**
    * Created lazily by getModel. Always go through getModel, because onCreate may restore into it
    * before anything else touches it.
    */
   private WizardModel                model;

   /**
    * pager, pagerAdapter, steps and stepStrip are package-visible so the listener classes in this
    * package can reach them.
    */
   ViewPager                          pager;

   RegistrationWizardPagerAdapter     pagerAdapter;

   /** Used to stop the viewpager change from triggering update of navigation bar */
   boolean                            suppressPageChange;

   private Button                     nextButton;

   private Button                    prevButton;

   /** List of pages and their step position */
   List                              steps;

   StepPagerStrip                    stepStrip;

   /**
    * Set in onServiceConnected and cleared in onServiceDisconnected. While it is null, the
    * register and unregister sends do nothing.
    */
   Messenger                         serviceMessenger     = null;

   /**
    * The dialog ids are passed to showDialog, which calls onCreateDialog with them.
    * RegistrationWizardHandler also uses them.
    */
   static final int                  DIALOG_PROGRESS      = 0;

   static final int                  DIALOG_REG_ERROR     = 1;

   static final int                  DIALOG_HTTP_ERROR    = 2;

   /**
    * errorText and errorDetails are filled in by the handler before it shows an error dialog. They
    * are saved in onSaveInstanceState so a recreated activity can rebuild that dialog.
    */
   String                            errorText;

   String                            errorDetails;

   /**
    * Set just before device admin activation is requested, and persisted. A recreated activity
    * therefore resumes into the device admin check instead of binding for registration again.
    */
   private boolean                   deviceAdminShown;

   /**
    * Passed as replyTo on every message to the service, so service replies reach
    * RegistrationWizardHandler.
    */
   private final Messenger           clientMessenger      = new Messenger(new RegistrationWizardHandler(this));

   private ServiceConnection         serviceConnection    = new RegistrationWizardServiceConnection(this);
   /** True after service has been bound for IPC */
   boolean                           serviceBound         = false;

   /**
    * Creates the model on first use. Restore, listener registration and step loading all share
    * this one instance.
    */
   private WizardModel getModel()
   {
      if (model == null) {
         model = new RegistrationWizardModel(this);
      }
      return model;
   }

   /**
    * Get the pages used in the wizard and updates the navigation dots and next
    * and back button text based on page
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // request permissions required by application
      VipreApplication application = (VipreApplication) getApplication();
      // The result arrives in onRequestPermissionsResult, which ends the wizard if any permission
      // is denied.
      application.requestPermissions(this, application.getRequiredPermissions());

      setContentView(R.layout.activity_registration_wizard);
      getActionBarCompat().setHomeTitle(null, 0);

      Intent notifyIntent = new Intent("com.caldabex.vipre.NO_NOTIFY_REG_IN_PROGRESS");
      // Sent on every creation, including recreation after a configuration change.
      this.getApplicationContext().sendBroadcast(notifyIntent);
       // recreating from previous state?
      if (null != savedInstanceState) {
         // Restore value of members from saved state
         getModel().restore(savedInstanceState.getBundle("model"));
         errorText = savedInstanceState.getString("ErrorText");
         errorDetails = savedInstanceState.getString("ErrorDetails");
         deviceAdminShown = savedInstanceState.getBoolean("DeviceAdminScreenDisplayed");
      }

      // Registered after any saved model state is restored. onDestroy unregisters it.
      this.getModel().registerListener(this);

      pagerAdapter = new RegistrationWizardPagerAdapter(this, getSupportFragmentManager());
      pager = (ViewPager) findViewById(R.id.pager);
      pager.setAdapter(pagerAdapter);

      stepStrip = (StepPagerStrip) findViewById(R.id.strip);
      stepStrip.setOnPageSelectedListener(new RegistrationWizardPageSelectListener(this));

      nextButton = (Button) findViewById(R.id.next_button);
      prevButton = (Button) findViewById(R.id.prev_button);

      pager.setOnPageChangeListener(new RegistrationWizardPageChangeListener(this));
      nextButton.setOnClickListener(new RegistrationWizardNextListener(this));
      prevButton.setOnClickListener(new RegistrationWizardPrevListener(this));

      // Must come after pagerAdapter and stepStrip are assigned, because reloadSteps uses both.
      reloadSteps();

      updateNavigation();
      // grab our user provider from the database
      if (savedInstanceState == null && UserProvider.hasLocalUser(this.getContentResolver())) {
         // we have a user
         log(LOG_TAG, "onCreate() - user exists");
         // Runs only on first creation. When state was restored, the stored name is not applied
         // again.
         UserProvider user = UserProvider.getLocal(this.getContentResolver());
         applyUserData(user);
      }
   }

   /**
    * The onResume event handler must be capable of handling either first time
    * execution or an orientation change of the activity.
    */
   @Override
   protected void onResume()
   {
      super.onResume();
      log(LOG_TAG, "onResume()");
      // The root view is hidden only by hideRootView, just before the device admin request. If the
      // view is hidden, or the request was made before the activity was recreated with a visible
      // view, the user is returning from that screen: active means registration is complete, and
      // anything else ends the wizard.
      if (isRootViewHidden() || deviceAdminShown) {
         hideRootView();
         if (DeviceAdmin.isActive(getApplicationContext())) {
            log(LOG_TAG, "onResume() - device admin enabled");
            onRegistrationFinished();
         } else {
            log(LOG_TAG, "onResume() - device admin cancelled: exit");
            finish();
         }
      } else {
         SystemInformationProvider provider = SystemInformationProvider.loadLocal(getContentResolver());
         // If no successful system information is stored, bind to the service so registration can
         // run. Otherwise registration already succeeded and only the device admin step remains.
         if (!(provider != null && provider.isSuccessful())) {
            bindRegistrationService();
         } else {
            registerDeviceAdmin();
         }
      }

   }

   /** {@inheritDoc} */
   @Override
   protected void onPause()
   {
      // Pairs with the bind in onResume, so the service stays bound only while the activity is
      // resumed.
      super.onPause();
      log(LOG_TAG, "onPause()");

      // Unbind from the service
      unbindRegistrationService();
   }

   /** {@inheritDoc} */
   @Override
   protected void onDestroy()
   {
      super.onDestroy();
      log(LOG_TAG, "onDestroy()");
      // Pairs with registerListener in onCreate.
      this.getModel().unregisterListener(this);
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
   {
      // A single denied permission aborts the wizard. An empty grantResults array counts as not
      // denied.
      boolean requestDenied = false;
      // check if we denied any of the permissions requested
      for (int i = 0; i < grantResults.length; i++) {
         if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
            requestDenied = true;
            break;
         }
      }
      // permission was denied, we can't proceed
      if (requestDenied == true) {
         String message = "Required permissions not granted. Unable to continue.";
         Toast.makeText(RegistrationWizardActivity.this, message, Toast.LENGTH_SHORT).show();
         exitWizard();
      }
   }

   /**
    * Shuts down this activity if wizard pages will not properly work if
    * mandatory permissions are not granted.
    */
   private void exitWizard()
   {
      this.finish();
   }

   /** {@inheritDoc} */
   @Override
   protected void onSaveInstanceState(Bundle savedInstanceState)
   {

      super.onSaveInstanceState(savedInstanceState);
      // These keys must match the ones read back in onCreate.
      savedInstanceState.putBundle("model", getModel().save());
      savedInstanceState.putString("ErrorText", errorText);
      savedInstanceState.putString("ErrorDetails", errorDetails);
      savedInstanceState.putBoolean("DeviceAdminScreenDisplayed", deviceAdminShown);

   }

   /**
    * Puts the existing user's name into the first AccountPage only. If there is no AccountPage,
    * nothing changes.
    */
   private void applyUserData(UserProvider user)
   {
      for (int i = 0; i < steps.size(); i++) {
         if (steps.get(i) instanceof AccountPage) {
            ((AccountPage) steps.get(i)).setUsernameWithExisting(user.getName());
            break;
         }
      }
   }

   // enables the next button unless the page limit is reached and hides the
   // back button on the first page
   final void updateNavigation()
   {
      // Next is disabled only when the position equals the limit. Once every required step is
      // complete, the limit is steps.size() + 1, which no position reaches. Previous is hidden on
      // the first page.
      int position = pager.getCurrentItem();
      nextButton.setEnabled(position != pagerAdapter.getLimit());
      prevButton.setVisibility(position <= 0 ? View.INVISIBLE : View.VISIBLE);
   }

   /**
    * Check whether all previous steps are completed. Steps are not required to
    * be completed for the current step to be completed. However all previous
    * steps are required to have been completed by the current step becoming
    * completed.
    * 
    * @return true if the pager limit changed
    */
   private boolean updateStepAvailability()
   {
      // the wizard is limited to current step unless all previous steps are
      // completed
      int currentLimit = steps.size() + 1;
      // The first required incomplete step becomes the limit. Example: with 3 steps where step 1
      // is required and incomplete, the limit is 1 and the pager shows pages 0 and 1. If all are
      // complete, the limit is 4 and all 3 pages show.
      for (int i = 0; i < steps.size(); i++) {
         WizardStep step = (WizardStep) steps.get(i);
         if (step.isRequired() && !step.isCompleted()) {
            currentLimit = i;
            break;
         }
      }
      // Returns true only when the limit changed, so callers skip refreshing the adapter
      // otherwise.
      if (pagerAdapter.getLimit() != currentLimit) {
         pagerAdapter.setLimit(currentLimit);
         return true;
      } else {
         return false;
      }
   }

   @Override
   protected Dialog onCreateDialog(int id)
   {
      Dialog dialog = null;
      // Returns null for any id not listed here.
      switch (id) {
      case DIALOG_PROGRESS:
         dialog = createProgressDialog(R.string.registration_progress_title,
                                       R.string.reg_progress_message);
         break;
      case DIALOG_REG_ERROR:
         dialog = buildErrorDialog(errorText,
                                   errorDetails,
                                   R.string.registration_error_title,
                                   R.string.registration_rest_error);
         break;
      case DIALOG_HTTP_ERROR:
         dialog = createAlertDialog(getString(R.string.registration_error_title), errorText);
         break;
      }
      return dialog;
   }

   private Dialog createProgressDialog(int title,
                                       int content)
   {
      ProgressDialog dlg = new ProgressDialog(new ContextThemeWrapper(this, R.style.ProgressDialog));
      dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      // Not cancelable, so the spinner stays until the handler dismisses it when the registration
      // result arrives.
      dlg.setCancelable(false);
      dlg.setIcon(R.drawable.ic_dialog_vipre);
      dlg.setTitle(title);
      dlg.setMessage(getString(content));
      dlg.setIndeterminate(true);
      return dlg;
   }

   /**
    * Build a dialog for all error types based on the values of error string and
    * error details string.
    * 
    * @param error
    *           Error text to display
    * @param details
    *           Details about the error
    * @param dialogTitle
    *           Error message dialog title
    * @param unknownMsg
    *           Unknown failure error message
    * @return The Dialog box to show
    */
   protected Dialog buildErrorDialog(String error,
                                     String details,
                                     int dialogTitle,
                                     int unknownMsg)
   {
      Dialog dialog;
      // An empty error shows the generic message. Error text alone is shown as is. With details,
      // the message is error, a blank line, then details with a period, e.g. "Name
      // taken\n\nalready used.".
      if (TextUtils.isEmpty(error)) {
         dialog = createAlertDialog(getString(dialogTitle), getString(unknownMsg));
      } else if (TextUtils.isEmpty(details)) {
         dialog = createAlertDialog(getString(dialogTitle), error);
      } else {
         dialog = createAlertDialog(getString(dialogTitle), error + "\n\n" + details + ".");
      }
      return dialog;
   }

   private Dialog createAlertDialog(String title,
                                    String message)
   {
      // The alert is not cancelable by touchscreen or the BACK button.
      AlertDialog dialog = newAlertDialog(title, message);
      // The OK button has a null listener and simply dismisses the dialog.
      dialog.setCancelable(false);
      dialog.setIcon(R.drawable.ic_dialog_vipre);
      dialog.setButton(getString(R.string.alert_dialog_ok), (DialogInterface.OnClickListener) null);
      return dialog;
   }

   public void reloadSteps()
   {
      // Order matters. Steps are loaded first, then the limit is computed from them, and only then
      // are the strip, the adapter and the navigation refreshed.
      steps = this.getModel().getSteps();
      updateStepAvailability();

      stepStrip.setPageCount(steps.size());
      pagerAdapter.notifyDataSetChanged();

      updateNavigation();
   }

   @Override
   public void onStepChanged(WizardStep changedStep)
   {
      // Only required steps affect the limit, so changes to optional steps skip the recompute.
      if (changedStep.isRequired()) {
         boolean removeExistedStep = updateStepAvailability();
         if (removeExistedStep) {
            pagerAdapter.notifyDataSetChanged();
            updateNavigation();
         }
      }
   }

   @Override
   public WizardStep getStep(String key)
   {
      return getModel().findStep(key);
   }

   @Override
   public void onNextRequested()
   {
      // Advances only past a completed step. On the last step it starts registration instead of
      // paging, but only if that step is an AccountPage.
      if (pager.getCurrentItem() < steps.size()) {
         WizardStep step = (WizardStep) steps.get(pager.getCurrentItem());
         if (step.isCompleted()) {
            if (pager.getCurrentItem() == (steps.size() - 1)) {
               step = (WizardStep) steps.get(pager.getCurrentItem());
               if (step instanceof AccountPage) {
                  activateStep((AccountPage) step);
               }
            } else {
               pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
         }
      }
   }

   private void activateStep(AccountPage step)
   {
      log(LOG_TAG, "activate()");
      // An existing account sends only the name; a new account sends the name and the access code.
      // The progress dialog stays up until the handler gets message 3.
      Intent intent = new Intent(VipreRESTService.ACTION_REGISTER);
      intent.setClass(this.getApplicationContext(), VipreRESTService.class);
      if (step.isExisting()) {
         VipreRESTService.putExtraName(intent, step.getUsername());
      } else {
         VipreRESTService.putExtraNameAndCode(intent,
                                              step.getUsername(),
                                              step.getAccessCode());
      }
      this.startService(intent);
      showDialog(DIALOG_PROGRESS);
   }

   final void registerDeviceAdmin()
   {
      // If the app is already a device admin, registration finishes at once. Otherwise the root
      // view is hidden so onResume can tell the activation screen was shown.
      if (DeviceAdmin.isActive(getApplicationContext())) {
         log(LOG_TAG, "registerDeviceAdmin() - already a device admin");
         onRegistrationFinished();
      } else {
         log(LOG_TAG, "registerDeviceAdmin()");
         hideRootView();
         // Set before the request so it is saved if the activity is recreated while the system
         // screen is up.
         deviceAdminShown = true;
         DeviceAdmin.requestActivation(this);
      }

   }

   private void hideRootView()
   {
      // If there is no root view, nothing is hidden and isRootViewHidden stays false.
      View root = findViewById(R.id.root);
      if (root != null) {
         root.setVisibility(View.INVISIBLE);
      }
   }

   private boolean isRootViewHidden()
   {
      View root = findViewById(R.id.root);
      return root != null && root.getVisibility() == View.INVISIBLE;
   }

   /**
    * Starts the home activity once the registration process has finished
    * successfully.
    */
   private void onRegistrationFinished()
   {
      log(LOG_TAG, "registrationFinished()");

      // clear the registration notification lock
      Intent regFin3Intent = new Intent("com.caldabex.vipre.CLEAR_NOTIFICATION_LOCK");
      // The broadcast goes out before this activity starts home and finishes.
      this.getApplicationContext().sendBroadcast(regFin3Intent);

      Intent homeIntent = new Intent(this, HomeFragmentActivity.class);
      // bring an existing home activity to the front
      homeIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      this.startActivity(homeIntent);
      // start animation
      this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
      // Finishing keeps Back on the home screen from returning to the wizard.
      this.finish();
   }

   public void onPreviousRequested()
   {
      // On the first page the Previous button is hidden. ViewPager clamps -1 to 0 in any case.
      pager.setCurrentItem(pager.getCurrentItem() - 1);
   }

   // Registers the client messenger with the service once the connection to
   // the service is established.
   final void sendRegisterMessage()
   {
      if (serviceMessenger != null) {
         try {
            // Code 1 is sent here and code 2 from sendUnregisterMessage. Both carry
            // clientMessenger as replyTo.
            Message msg = Message.obtain(null, 1);
            msg.replyTo = this.clientMessenger;
            serviceMessenger.send(msg);
         } catch (RemoteException e) {
         }
      }
   }

   private void sendUnregisterMessage()
   {
      if (serviceMessenger != null) {
         Message msg = Message.obtain(null, 2);
         msg.replyTo = this.clientMessenger;
         try {
            this.serviceMessenger.send(msg);
         } catch (RemoteException e) {
            logError(LOG_TAG, "unRegisterClientMessengerCallbacks()", e);
         }
      }
   }

   /**
    * Binds to the REST service; the client messenger is registered once the
    * connection is established.
    */
   private void bindRegistrationService()
   {
      // Bind to the service

      bindService(new Intent(this, VipreRESTService.class),
                  this.serviceConnection,
                  Context.BIND_AUTO_CREATE);
      // Set as soon as the bind is requested, not when the connection arrives. It is cleared by
      // unbindRegistrationService or onServiceDisconnected.
      this.serviceBound = true;
   }

   private void unbindRegistrationService()
   {
      // The guard keeps unbindService from running on a connection that is not bound. The
      // unregister message goes out first, while serviceMessenger is still usable.
      if (serviceBound) {
         // Unregister the client messenger with the service
         sendUnregisterMessage();

         unbindService(this.serviceConnection);
         this.serviceBound = false;
      }
   }
}
