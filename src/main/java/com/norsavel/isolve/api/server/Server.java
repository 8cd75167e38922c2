package com.norsavel.isolve.api.server;

import com.norsavel.isolve.api.backend.INorsavelServer;
import com.norsavel.isolve.api.backend.NorsavelServerFactory;

public class Server {

	private static INorsavelServer server = null;
	private static String serviceAddress = null;
	

	/**
	 * Loads lazily on first call. Not synchronized, so concurrent first calls may each build a
	 * server. If loading failed or left the server without a port, every call retries.
	 */
	public static INorsavelServer getServer() {
		if(server == null || server.getWS() == null) {
			loadServer();
		}
		
		return server;
	}
	
	/**
	 * Never loads; returns null until getServer() or loadServer() has run, whatever the flag.
	 */
	public static INorsavelServer getServer(boolean connect) {
		return server;
	}

	/**
	 * Only affects servers loaded afterward; an existing server keeps its address.
	 */
	public static void setServiceAddress(String address) {
		serviceAddress = address;
	}
    
	
	public static String getServiceAddress() {
		return serviceAddress;
	}
	
	
	/**
	 * Replaces any current server, and may set it to null if the factory fails.
	 */
	public static void loadServer() {
		String implementation = "com.norsavel.isolve.api.backend.NorsavelServer";
		server = NorsavelServerFactory.getNorsavelServer(implementation,serviceAddress);
	}
}
