/*
 * Returns the country code of the first locale in the resource configuration, the value that keys
 * configs by country.
 */
package me.garrorio.rainymood.controller;

import android.content.Context;

public final class ClientInfo {

    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }
}
