package com.alvovo.vadb.keyboard;

/**
 * A key of the soft keyboard, as a KeyRecord holds it.
 */
public class SoftKey {
}
