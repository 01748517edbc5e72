/*
 * Rebuilds Dimensions values from a Parcel through their Parcel constructor and allocates typed
 * arrays of them for the Parcelable machinery.
 */
package me.garrorio.rainymood.mriad.controller;

import android.os.Parcel;
import android.os.Parcelable;

final class DimensionsCreator implements Parcelable.Creator<RainymoodController.Dimensions>
{
	public final RainymoodController.Dimensions[] newArray(int size)
	{
		return new RainymoodController.Dimensions[size];
	}

	public final RainymoodController.Dimensions createFromParcel(Parcel src)
	{
		return new RainymoodController.Dimensions(src);
	}
}
