package com.norsavel.isolve.api.utils;

import java.util.Date;

public class Utils {

	/**
	 * Returns seconds since the epoch; a null date throws NullPointerException.
	 */
	public static long ConvertToUnixTimestamp(Date date)
	{
		return date.getTime() / 1000;
	}
	
}
