/*
 * Content observer that, on any change it is registered for, logs the change. It then reports the
 * current user record to ErrorReportHelper through the content resolver.
 */
package com.mirorix.vipre;

import android.content.Context;
import android.os.Handler;

import com.mirorix.vipre.utils.ErrorReportHelper;

public class UserDataObserver extends BaseObserver {
    public UserDataObserver(Context context, Handler handler) {
        super(context, handler, "com.mirorix.vipre.UserObserver");
    }

    @Override
    public final void onChange(boolean selfChange) {
        log("onChange() - selfChange=" + selfChange);
        ErrorReportHelper.reportUser(context.getContentResolver());
    }
}
