/*
 * Alert kinds, each with notifies and logged flags; constants declared without arguments get both
 * flags true through the no-argument constructor.
 */
package com.mirorix.vipre.db;

public enum AlertType {
    Alert(true, false), Activity(false, true), Firewall, Monitoring, Bullying, AntiSexting, Unknown(false, false);

    private boolean notifies = true;
    private boolean logged = true;

    AlertType() {
        this(true, true);
    }

    AlertType(boolean notifies, boolean logged) {
        this.notifies = notifies;
        this.logged = logged;
    }


}
