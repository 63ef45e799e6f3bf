// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2), which no registry here serves: only what the app calls.
package com.tbruyelle.rxpermissions2;

public class Permission {
    public final String name;
    /**
     * The library's Permission also has shouldShowRequestPermissionRationale; this stub lacks it.
     */
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
