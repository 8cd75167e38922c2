/*
 * A JAX-RPC Service with a settable address that hands out the ServicePortType port, from that
 * address or from a given URL.
 */
package com.norsavel.isolve.api.ws;

public interface Service extends javax.xml.rpc.Service {
    public String getServiceAddress();

    public void setServiceAddress(String serviceaddress);
    
    public ServicePortType getService() throws javax.xml.rpc.ServiceException;

    public ServicePortType getService(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
