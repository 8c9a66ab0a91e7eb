package com.mirorix.vipre.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.ui.BaseFragmentActivity;
import com.mirorix.vipre.ui.home.HomeFragmentActivity;

/**
 * This activity shows the final screen of the registration process. It also
 * supports up navigation to the HomeFragmentActivity activity.
 */
public class RegistrationFinishedActivity extends BaseFragmentActivity
{
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      log(RegistrationFinishedActivity.class.getCanonicalName(), "onCreate() - enter after super.onCreate");
      setContentView(R.layout.registration_finished);
      // Called with no title text and zero; the action bar therefore shows no screen title.
      getActionBarCompat().setHomeTitle(null, 0);
      // add the OnClickListener to the get started button
      Button getStartedButton = (Button) findViewById(R.id.get_started_button);
      // The listener holds this activity so the button can call navigateToHome, the same exit path
      // as Up.
      getStartedButton.setOnClickListener(new RegistrationFinishedClickListener(this));
      log(RegistrationFinishedActivity.class.getCanonicalName(), "onCreate() - exit");
   }

   /** {@inheritDoc} */
   @Override
   public void onPostCreate(Bundle savedInstanceState)
   {
      log(RegistrationFinishedActivity.class.getCanonicalName(), "onPostCreate() - enter");
      super.onPostCreate(savedInstanceState);
      // Up navigation is set up after super.onPostCreate. The callback routes the Up tap to
      // onHomeSelected, the same path as the home menu item.
      getActionBarCompat().enableUpNavigation();
      getActionBarCompat().setUpAction(new RegistrationFinishedCallback(this));
      log(RegistrationFinishedActivity.class.getCanonicalName(), "onPostCreate() - exit");
   }

   @Override
   public boolean onOptionsItemSelected(final MenuItem item)
   {
      boolean handled = false;
      log(RegistrationFinishedActivity.class.getCanonicalName(), "onOptionsItemSelected() - enter");
      switch (item.getItemId()) {
      // android.R.id.home is the action bar home/up item. It takes the same route as the Up
      // callback.
      case android.R.id.home:
         onHomeSelected();
         handled = true;
         break;
      default:
         log(RegistrationFinishedActivity.class.getCanonicalName(), "onOptionsItemSelected() - exit");
         // All other items go to the superclass, whose result decides whether the item counts as
         // handled.
         handled = super.onOptionsItemSelected(item);
         break;
      }
      return handled;
   }

   /**
    * Called when the up or home action bar button is tapped.
    */
   final void onHomeSelected()
   {
      navigateToHome();
   }

   /**
    * Ends this activity and starts the HomeFragmentActivity activity, bringing
    * an existing instance of it to the front.
    */
   final void navigateToHome()
   {
      Intent homeIntent = new Intent(this, HomeFragmentActivity.class);
      // bring an existing home activity to the front
      homeIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      // overridePendingTransition must follow startActivity directly, or the slide animation does
      // not apply to this transition.
      this.startActivity(homeIntent);
      // start animation
      this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
      // Finishing after starting home removes this screen from the back stack, so Back from home
      // does not return here.
      this.finish();
   }
}
