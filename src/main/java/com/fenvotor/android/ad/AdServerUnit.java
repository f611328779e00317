/*
 * Empty type; AdServer keeps an array of three, one slot per format index.
 */
package com.fenvotor.android.ad;

public class AdServerUnit {

}
