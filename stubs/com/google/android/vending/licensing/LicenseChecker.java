/*
 * Stand-in for the licensing library's checker, which no registry serves: only the member that
 * Main calls. The app never starts a licence check, so there is no check here to run.
 */
package com.google.android.vending.licensing;

public class LicenseChecker {
	/** Releases the checker's connection; this stand-in holds none. */
	public synchronized void onDestroy() {
	}
}
