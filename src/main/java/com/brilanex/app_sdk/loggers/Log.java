/*
 * Sends each call to android.util.Log only when the shared static level is at or below that call's
 * severity, so raising the level silences the less severe methods. The default level is Disabled,
 * so nothing is printed until a caller assigns a lower level.
 */
package com.brilanex.app_sdk.loggers;

import androidx.annotation.Keep;

@Keep
public class Log
{
	/**
	 * Shared by every method. Each check compares enum ordinals, so the order of the Level
	 * constants decides the threshold.
	 */
	public static Level level = Level.Disabled;	 
	public static void w(String vTag, String vMessage)
	{  
		if (level.ordinal() <= Level.Warn.ordinal())
			android.util.Log.w(vTag, vMessage);
		 
	}
	public static void w(String vTag, String vMessage, Throwable exception)
	{  
		if (level.ordinal() <= Level.Warn.ordinal())
			android.util.Log.w(vTag, vMessage, exception);
		 
	}
	public static void i(String vTag, String vMessage)
	{  
		if (level.ordinal() <= Level.Info.ordinal())
			android.util.Log.i(vTag, vMessage);
		 
	}
	public static void d(String vTag, String vMessage, Throwable exception)
	{  
		if (level.ordinal() <= Level.Debug.ordinal())
			android.util.Log.d(vTag, vMessage, exception);
		 
	}
	public static void i(String vTag, String vMessage, Throwable exception)
	{  
		if (level.ordinal() <= Level.Info.ordinal())
			android.util.Log.i(vTag, vMessage, exception);
		 
	} 
	public static void e(String vTag, String vMessage)
	{  
		if (level.ordinal() <= Level.Error.ordinal())
			android.util.Log.e(vTag, vMessage);
		 
	} 
	public static void e(String vTag, String vMessage, Throwable ex)
	{  
		if (level.ordinal() <= Level.Error.ordinal())
			android.util.Log.e(vTag, vMessage, ex);
		 
	} 
	public static void d(String vTag, String vMessage)
	{  
		if (level.ordinal() <= Level.Debug.ordinal())
			android.util.Log.d(vTag, vMessage);
		 
	}
	public static void v(String vTag, String vMessage, Throwable exception)
	{  
		if (level.ordinal() <= Level.Verbose.ordinal())
			android.util.Log.v(vTag, vMessage, exception); 
	}
	public static void v(String vTag, String vMessage)
	{  
		if (level.ordinal() <= Level.Verbose.ordinal())
			android.util.Log.v(vTag, vMessage); 
	} 
	/**
	 * The declaration order sets the severity ordinals, from Verbose as 0 up to Disabled as 6.
	 * Reordering the constants changes which calls print.
	 */
	public enum Level
	{
		Verbose,
		Debug,
		Info,
		Warn,
		Error,  
		/**
		 * No method checks Assert. Because its ordinal (5) is above Error's (4), setting Assert
		 * also silences every method here.
		 */
		Assert,
		Disabled
	}
}
