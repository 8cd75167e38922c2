/*
 * Sends all output to one log4j logger named com.norsavel.isolve, set once when the class loads.
 * Each level has a plain form and a form that takes an exception. Only error with an exception
 * prints exception details, through printStack; debug and info with an exception log the message
 * alone.
 */
package com.norsavel.isolve.api.logging;

import org.apache.log4j.Logger;

public class Audit {
	static Logger logger;
	
	static {
		logger = Logger.getLogger("com.norsavel.isolve");
	}	
	
	public static void debug(String msg)
	{
		logger.debug(msg);
	}
	
	public static void info(String msg)
	{
		logger.info(msg);
	}
	
	public static void error(String msg)
	{
		logger.error(msg);
	}

	public static void debug(String msg,Exception e)
	{
		logger.debug(msg);
	}
	
	public static void info(String msg,Exception e)
	{
		logger.info(msg);
	}
	
	public static void error(String msg,Exception e)
	{
		logger.error(msg);
		printStack(e);
	}
	
	/**
	 * e must be non-null. Logs the message, localized message, cause and each stack frame between
	 * start and end banner lines.
	 */
	private static void printStack(Exception e){
		logger.error("=====================================ERROR START=====================================");
		if(e.getMessage() != null)
			logger.error("Messege: " + e.getMessage());

		if(e.getLocalizedMessage() != null)
			logger.error("LocalizedMessage: " + e.getLocalizedMessage());

		if(e.getCause() != null)
			logger.error("Cause: "+ e.getCause().toString());

		logger.error("Exception: " + e.toString());
		
		if(e.getStackTrace() != null)
			logger.error("getStackTrace: "+e.getStackTrace().toString());
		
		StackTraceElement[] s = e.getStackTrace();
		for(int i=0;i<s.length;i++){			
			logger.error("Stack Trace Element: " +i+" "+s[i].toString());
		}
		logger.error("=====================================ERROR END=====================================");
	}
}
