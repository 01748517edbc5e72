/*
 * Callbacks that report whether an ad request produced a view, with or without its size, or
 * failed.
 */
package me.garrorio.rainymood.itl;

import android.view.ViewGroup;

public interface RainymoodCoreListener {

    void requestAdSuccess(ViewGroup view, int type);

    void requestAdSuccess(ViewGroup view, int type, int width, int height);

    void requestAdFail(ViewGroup view);
}
