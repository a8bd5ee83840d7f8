/*
 * Declares an empty final class with no fields or methods.
 */
package com.talderex.radio.offline;

public final class PackageInfo {

}
