/*
 * Base for the controllers a web view exposes to script. Each controller holds its view and
 * context and must release, in stopAllListeners, whatever listeners it registered. The nested
 * Parcelable types carry a rectangle, view display properties and player options between
 * components. Each type reads its fields back in the order writeToParcel wrote them.
 */
package me.garrorio.rainymood.mriad.controller;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import me.garrorio.rainymood.mriad.view.RainymoodRMWebView;

public abstract class RainymoodController
{
	protected RainymoodRMWebView view;
	protected Context context;

	public RainymoodController(final RainymoodRMWebView view, final Context context)
	{
		this.view = view;
		this.context = context;
	}

	public abstract void stopAllListeners();

	public static class Dimensions implements Parcelable
	{
		/**
		 * Android rebuilds instances through a static field named exactly CREATOR.
		 */
		public static final Parcelable.Creator<Dimensions> CREATOR = new DimensionsCreator();

		public int x, y, width, height;

		public Dimensions()
		{
		}

		/**
		 * Reads must follow the write order exactly; reordering either side shifts every later
		 * value.
		 */
		public Dimensions(final Parcel in)
		{
			x = in.readInt();
			y = in.readInt();
			width = in.readInt();
			height = in.readInt();
		}

		public void writeToParcel(final Parcel out, final int flags)
		{
			out.writeInt(x);
			out.writeInt(y);
			out.writeInt(width);
			out.writeInt(height);
		}

		public int describeContents()
		{
			// Zero because no file descriptors are written.
			return 0;
		}
	}

	public static class Properties implements Parcelable
	{
		public static final Parcelable.Creator<Properties> CREATOR = new PropertiesCreator();

		public boolean useBackground;
		public int backgroundColor;
		public float backgroundOpacity;
		public boolean isModal;

		public Properties()
		{
		}

		public Properties(final Parcel in)
		{
			// Booleans travel as ints, 1 or 0, so any other int reads back as false.
			useBackground = in.readInt() == 1;
			backgroundColor = in.readInt();
			backgroundOpacity = in.readFloat();
			isModal = in.readInt() == 1;
		}

		public void writeToParcel(final Parcel out, final int flags)
		{
			out.writeInt(useBackground ? 1 : 0);
			out.writeInt(backgroundColor);
			out.writeFloat(backgroundOpacity);
			out.writeInt(isModal ? 1 : 0);
		}

		public int describeContents()
		{
			return 0;
		}
	}

	public static class PlayerProperties implements Parcelable
	{
		public static final Parcelable.Creator<PlayerProperties> CREATOR = new PlayerPropertiesCreator();

		public boolean autoPlay, showControl, doLoop, audioMuted;
		public String startStyle, stopStyle;

		public PlayerProperties()
		{
		}

		public PlayerProperties(final Parcel in)
		{
			// The array must have the four slots that writeToParcel writes; readBooleanArray fails
			// when the lengths differ.
			boolean[] flags = new boolean[4];
			in.readBooleanArray(flags);
			autoPlay = flags[0];
			showControl = flags[1];
			doLoop = flags[2];
			audioMuted = flags[3];
			// writeString keeps null, so a null style reads back as null.
			startStyle = in.readString();
			stopStyle = in.readString();
		}

		public void writeToParcel(final Parcel out, final int flags)
		{
			out.writeBooleanArray(new boolean[] { autoPlay, showControl, doLoop, audioMuted });
			out.writeString(startStyle);
			out.writeString(stopStyle);
		}

		public int describeContents()
		{
			return 0;
		}
	}
}
