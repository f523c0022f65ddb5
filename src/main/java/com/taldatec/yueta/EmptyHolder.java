/*
 * Declares a final, memberless class that cannot be subclassed.
 */
package com.taldatec.yueta;

public final class EmptyHolder {

}
