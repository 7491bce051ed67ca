/*
 * Stand-in for the licensing library's obfuscator, which no registry serves: Main only declares a
 * field of this type and never creates one.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {
}
