package com.mirorix.vipre.ui.registration;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.mirorix.vipre.ui.wizard.model.WizardStep;

/** A simple pager adapter that represents Wizard steps, in sequence. */
public class RegistrationWizardPagerAdapter extends FragmentStatePagerAdapter
{

   final RegistrationWizardActivity activity;
   /**
    * The current primary page
    */
   private Fragment                 primaryItem;
                                    /** The current limit of cycling through the pager */
                                    private int                      limit;

   public RegistrationWizardPagerAdapter(final RegistrationWizardActivity activity, FragmentManager fm)
   {
      super(fm);
      this.activity = activity;
   }

   @Override
   public Fragment getItem(int position)
   {
      // Positions past the end of the steps get no fragment.
      return position < activity.steps.size() ? ((WizardStep) activity.steps.get(position)).createFragment()
             : null;
   }

   @Override
   public int getItemPosition(Object object)
   {
      // Only the visible fragment survives notifyDataSetChanged. All other pages are recreated and
      // read their step state again.
      return (object == primaryItem) ? POSITION_UNCHANGED : POSITION_NONE;
   }

   @Override
   public void setPrimaryItem(ViewGroup container,
                              int position,
                              Object object)
   {
      super.setPrimaryItem(container, position, object);
      // Tracked so getItemPosition can tell the visible page from the rest.
      primaryItem = (Fragment) object;
   }

   @Override
   public int getCount()
   {
      int count = activity.steps != null ? activity.steps.size() : 0;
      // Shows pages 0 to limit, capped at the step count. Example: limit 1 with 3 steps gives 2
      // pages, and limit 4 gives 3. Before any setLimit the limit is 0, so at most one page shows.
      return (int) Math.min(limit + 1L, count);
   }

   /**
    * Changing the limit will also require a dataSetChanged to make sure the
    * screen cycles appropriately
    * 
    * @param limit
    *           The index of the last page the pager may show; a negative
    *           value removes the limit
    */
   public void setLimit(int limit)
   {
      // A negative limit is stored as Integer.MAX_VALUE.
      this.limit = limit < 0 ? Integer.MAX_VALUE : limit;
   }

   public int getLimit()
   {
      return this.limit;
   }
}
