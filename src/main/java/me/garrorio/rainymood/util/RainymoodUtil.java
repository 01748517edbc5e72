/*
 * Process-wide flags in static fields with no locking or reset, so each keeps its value until code
 * changes it.
 */
package me.garrorio.rainymood.util;

public final class RainymoodUtil {

    // whether the last stored-config lookup found a config
    public static boolean romConfigLoaded = false;
    // set when a splash config is refreshed from the service after the stored one was used
    public static boolean splashFromService = false;
}
