/*
 * Stand-in for the licensing library's policy, which no registry serves: only the reason code
 * that Main reads.
 */
package com.google.android.vending.licensing;

public interface Policy {
	/** The licence server could not be reached; the check may be tried again. */
	int RETRY = 1;
}
