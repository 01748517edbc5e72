/*
 * Rebuilds PlayerProperties values from a Parcel through their Parcel constructor and allocates
 * typed arrays of them for the Parcelable machinery.
 */
package me.garrorio.rainymood.mriad.controller;

import android.os.Parcel;
import android.os.Parcelable;

final class PlayerPropertiesCreator implements Parcelable.Creator<RainymoodController.PlayerProperties>
{
	public final RainymoodController.PlayerProperties[] newArray(int size)
	{
		return new RainymoodController.PlayerProperties[size];
	}

	public final RainymoodController.PlayerProperties createFromParcel(Parcel src)
	{
		return new RainymoodController.PlayerProperties(src);
	}
}
