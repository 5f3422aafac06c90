/*
 * Defines a public class that declares no fields or methods.
 */
package com.fennotix.sdk.inland.open;

public class OpenHelper {

}
