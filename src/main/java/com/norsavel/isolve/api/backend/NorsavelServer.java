/*
 * Holds one JAX-RPC service and its port. loadService builds a ServiceLocator, sets its address
 * and fetches the port; a ServiceException is logged instead of thrown, so ws keeps its earlier
 * value (null on first load).
 */
package com.norsavel.isolve.api.backend;

import com.norsavel.isolve.api.logging.Audit;
import com.norsavel.isolve.api.ws.Service;
import com.norsavel.isolve.api.ws.ServiceLocator;
import com.norsavel.isolve.api.ws.ServicePortType;

import javax.xml.rpc.ServiceException;

public class NorsavelServer implements INorsavelServer{
	Service service = null;
	ServicePortType ws = null;

	public void loadService(String serviceAddress){
		try {
			service = new ServiceLocator();
			service.setServiceAddress(serviceAddress);
			ws = service.getService();	
		} catch (ServiceException ex) {					
			Audit.error("LoadService - Could not create service",ex);
        } 
	}
	
	/**
	 * Needs loadService to have run first, since service is null until then.
	 */
	public void setServiceAddress(String serviceAddress) {
		service.setServiceAddress(serviceAddress);
	}
	
	public ServicePortType getWS(){
		return ws;
	}
}
