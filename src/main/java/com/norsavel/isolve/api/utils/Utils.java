package com.norsavel.isolve.api.utils;

import java.util.Date;

public class Utils {

	/**
	 * Returns milliseconds since the epoch, not seconds; a null date throws NullPointerException.
	 */
	public static long ConvertToUnixTimestamp(Date date)
	{
		return date.getTime();
	}
	
}
