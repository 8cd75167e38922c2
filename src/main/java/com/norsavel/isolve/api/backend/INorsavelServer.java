/*
 * Contract for a backend that loads a service by address and exposes its web service port.
 */
package com.norsavel.isolve.api.backend;

import com.norsavel.isolve.api.ws.ServicePortType;

public interface INorsavelServer {
	public  void loadService(String serviceAddress);
	public ServicePortType getWS();
}
