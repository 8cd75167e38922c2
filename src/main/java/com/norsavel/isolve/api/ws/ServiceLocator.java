package com.norsavel.isolve.api.ws;

import javax.xml.rpc.ServiceException;

/**
 * Hands out ServicePortType ports whose calls go as SOAP requests to the service address.
 */
public class ServiceLocator extends org.apache.axis.client.Service implements Service {
	private String serviceAddress;

	public String getServiceAddress() {
		return serviceAddress;
	}

	public void setServiceAddress(String serviceaddress) {
		serviceAddress = serviceaddress;
	}

	/**
	 * Uses the address last passed to setServiceAddress, so that must be called first.
	 */
	public ServicePortType getService() throws ServiceException {
		return (ServicePortType) getPort(serviceAddress, ServicePortType.class);
	}

	/**
	 * Ignores the stored address and leaves this locator's own setting unchanged.
	 */
	public ServicePortType getService(java.net.URL portAddress) throws ServiceException {
		return (ServicePortType) getPort(portAddress.toString(), ServicePortType.class);
	}
}
