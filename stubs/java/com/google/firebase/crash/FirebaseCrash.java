// Stand-in for Firebase Crash Reporting: the real SDK needs Google Play services and a Firebase
// project, neither exists on this host. Sends nothing.
package com.google.firebase.crash;

public class FirebaseCrash {

    public static void report(Throwable throwable) {
    }
}
