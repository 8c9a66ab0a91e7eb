/*
 * Receives an asynchronous query result and hands the cursor to the login activity's handler for
 * the provider that was queried. The query URI arrives as the cookie, and it must belong to the
 * same provider as the activity's shared contentProviderUri, which DialogOkListener can clear;
 * otherwise the result is only logged. A null or empty cursor, or a cookie that is not a Uri,
 * removes the activity's current dialog instead.
 */
package com.mirorix.vipre.ui.registration;

import android.database.Cursor;
import android.net.Uri;

import com.mirorix.vipre.provider.BuildInformationProvider;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.SystemInformationProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.ui.utils.QueryListener;

/** Query completed listener used to evaluate results to the query. */
class QueryCompleteListener implements QueryListener
{
   final BizUserLoginActivity activity;

   QueryCompleteListener(BizUserLoginActivity a)
   {
      activity = a;
   }

   @Override
   public void onResult(int token,
                        Object cookie,
                        Cursor cursor)
   {
      // The cookie must be non-null, because its toString() runs before any type check.
      activity.log(BizUserLoginActivity.class.getCanonicalName(), "onQueryComplete() - enter with startQueryUri cookie: " + cookie.toString());
      if (cursor == null) {
         activity.log(BizUserLoginActivity.class.getCanonicalName(), "onQueryComplete() - exit null cursor");
         activity.removeCurrentDialog();
      } else {
         // The finally block closes the cursor on every path after this point, including the early
         // returns for a bad cookie or an empty cursor.
         try {
            if (!(cookie instanceof Uri)) {
               activity.log(BizUserLoginActivity.class.getCanonicalName(), "onQueryComplete() - exit invalid startQueryUri cookie");
               activity.removeCurrentDialog();
               return;
            } else {
               Uri startQueryUri = (Uri) cookie;
               // moveToFirst both checks that there is at least one row and positions the cursor
               // on it, so each on...Changed handler receives the cursor on its first row.
               if (!cursor.moveToFirst()) {
                  activity.log(BizUserLoginActivity.class.getCanonicalName(), "onQueryComplete() - exit empty cursor");
                  activity.removeCurrentDialog();
                  return;
               } else if (activity.contentProviderUri != null) {
                  // Both URIs must match the same provider. The checks run in this order and the
                  // first match wins, so a URI accepted by two checks goes to the earlier handler.
                  if (UserProvider.isKnownUri(activity.contentProviderUri) && UserProvider.isKnownUri(startQueryUri)) {
                     activity.onUserChanged(cursor);
                  } else if (DeviceProvider.matchesUri(activity.contentProviderUri) && DeviceProvider.matchesUri(startQueryUri)) {
                     activity.onDeviceChanged(cursor);
                  } else if (DeviceConfigurationProvider.matchesUri(activity.contentProviderUri) && DeviceConfigurationProvider.matchesUri(startQueryUri)) {
                     activity.onDeviceConfigurationChanged(cursor);
                  } else
                  if (BuildInformationProvider.isValidUri(activity.contentProviderUri) && BuildInformationProvider.isValidUri(startQueryUri)) {
                     activity.onBuildInformationChanged(cursor);
                  } else if (SystemInformationProvider.isKnownUri(activity.contentProviderUri) && SystemInformationProvider.isKnownUri(startQueryUri)) {
                     activity.onSystemInformationChanged(cursor);
                  } else {
                     activity.log(BizUserLoginActivity.class.getCanonicalName(),
                               "onQueryComplete() - _contentProviderUri='" + activity.contentProviderUri + "' unknown or not same provider as startQueryUri='" + startQueryUri +
                                      "'");
                  }
               } else {
                  activity.log(BizUserLoginActivity.class.getCanonicalName(), "onQueryComplete() - _contentProviderUri is null");
               }
            }
         } finally {
            cursor.close();
         }
         // Reached only when the cursor had rows and the cookie was a Uri, since the early returns
         // skip this log.
         activity.log(BizUserLoginActivity.class.getCanonicalName(), "onQueryComplete() - exit");
      }
   }
}
