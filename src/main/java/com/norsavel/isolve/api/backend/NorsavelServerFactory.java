/*
 * Creates an INorsavelServer by reflection from a class name, then loads it with the given
 * address.
 */
package com.norsavel.isolve.api.backend;

import com.norsavel.isolve.api.logging.Audit;

public class NorsavelServerFactory {

	/**
	 * The class needs an accessible no-arg constructor for newInstance. Returns null after logging
	 * when the class is missing, cannot be instantiated or is inaccessible. It may also return a
	 * NorsavelServer whose getWS() is null, because that loadService logs a ServiceException
	 * rather than throwing it.
	 */
	public static INorsavelServer getNorsavelServer(String implementation,String serviceAddress) {
		INorsavelServer instance = null;
         try {
        	 Audit.debug("getting class");
			Class<?> s = Class.forName(implementation);
			Audit.debug("create new instance");
			// The cast throws ClassCastException, which is not caught, if the class does not
			// implement INorsavelServer.
			instance = (INorsavelServer) s.newInstance();
			Audit.debug("loading service");		
			instance.loadService(serviceAddress);
			Audit.debug("done");
		} catch (ClassNotFoundException e) {
			Audit.error("Error - class not found",e);
		} catch (InstantiationException e) {
			Audit.error("Error - Instaniation Exception",e);
		} catch (IllegalAccessException e) {
			Audit.error("Error - Illegal Access Exception",e);
		}
		
		return instance;
	}

}
