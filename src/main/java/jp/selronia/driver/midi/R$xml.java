/*
 * Declares a single compile-time int constant, device_filter, for other code.
 */
package jp.selronia.driver.midi;

public final class R$xml {

    public static final int device_filter = 2131951617;
}
