/*
 * Rebuilds Properties values from a Parcel through their Parcel constructor and allocates typed
 * arrays of them for the Parcelable machinery.
 */
package me.garrorio.rainymood.mriad.controller;

import android.os.Parcel;
import android.os.Parcelable;

final class PropertiesCreator implements Parcelable.Creator<RainymoodController.Properties>
{
	public final RainymoodController.Properties[] newArray(int size)
	{
		return new RainymoodController.Properties[size];
	}

	public final RainymoodController.Properties createFromParcel(Parcel src)
	{
		return new RainymoodController.Properties(src);
	}
}
