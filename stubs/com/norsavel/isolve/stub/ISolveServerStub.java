/*
 * Stand-in iSolve Server, for the tests and the README's example; it is not the real server.
 * Axis's SimpleAxisServer serves it as SOAP at http://localhost:PORT/axis/services/iSolve, with
 * the operations that NorsavelISolveAPI calls. It keeps each session's state, prints every call
 * it receives, and answers 0 when a call fits that state and 1 when it does not. Started with
 * --abort-after N, it answers 5 (abort) to a session's start and register calls and to the end
 * of its connector operation once that session has made N calls; the shelf and table ends are
 * still answered so that the connector can close them.
 * Start: ISolveServerStub PORT [--abort-after N]
 */
package com.norsavel.isolve.stub;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.axis.MessageContext;
import org.apache.axis.configuration.BasicServerConfig;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.providers.java.RPCProvider;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.apache.axis.types.UnsignedLong;

public class ISolveServerStub {
	static class Session {
		boolean open;
		int shelves;
		int tables;
		List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		Map<String, String> params = new HashMap<String, String>();
	}

	static Map<String, Session> sessions = Collections.synchronizedMap(new HashMap<String, Session>());

	/**
	 * The calls received for a session, each as its operation name and its arguments.
	 */
	public static List<String> calls(String sessionId) {
		Session s = sessions.get(sessionId);
		return s == null ? Collections.<String>emptyList() : s.calls;
	}

	private static Session call(UnsignedLong sessionId, String operation, Object... args) {
		String line = operation + " " + Arrays.deepToString(args);
		System.out.println("[" + sessionId + "] " + line);
		Session s = sessions.get(sessionId.toString());
		if (s == null) {
			s = new Session();
			sessions.put(sessionId.toString(), s);
		}
		s.calls.add(line);
		return s;
	}

	private static boolean aborting(Session s) {
		return s.calls.size() > (Integer) MessageContext.getCurrentContext().getService().getOption("abortAfter");
	}

	/**
	 * The answer to a start or register call: 5 when aborting, else 0 while the connector is open.
	 */
	private static long answer(Session s) {
		if (aborting(s))
			return 5;
		return s.open ? 0 : 1;
	}

	public long startConnectorOperation(UnsignedLong sessionId, String connectorName, String connectorVersion, String connectorActionTaken) {
		Session s = call(sessionId, "startConnectorOperation", connectorName, connectorVersion, connectorActionTaken);
		if (aborting(s))
			return 5;
		if (s.open)
			return 1;
		s.open = true;
		return 0;
	}

	public long endConnectorOperation(UnsignedLong sessionId) {
		Session s = call(sessionId, "endConnectorOperation");
		if (aborting(s))
			return 5;
		if (!s.open)
			return 1;
		s.open = false;
		return 0;
	}

	public long startShelf(UnsignedLong sessionId, String shelfType, String shelfId, String[] shelfTags, long shelfTimeStamp) {
		Session s = call(sessionId, "startShelf", shelfType, shelfId, shelfTags, shelfTimeStamp);
		long result = answer(s);
		if (result == 0)
			s.shelves++;
		return result;
	}

	public long setShelfFlags(UnsignedLong sessionId, int shelfFlags) {
		return call(sessionId, "setShelfFlags", shelfFlags).open ? 0 : 1;
	}

	public long endShelf(UnsignedLong sessionId) {
		Session s = call(sessionId, "endShelf");
		if (s.shelves == 0)
			return 1;
		s.shelves--;
		return 0;
	}

	public long startTable(UnsignedLong sessionId, String tableName, String tableImageUrl, String tableFormat, String tableTitle, String[] tableTable) {
		Session s = call(sessionId, "startTable", tableName, tableImageUrl, tableFormat, tableTitle, tableTable);
		long result = answer(s);
		if (result == 0)
			s.tables++;
		return result;
	}

	public long registerTableItems(UnsignedLong sessionId, String[] tableItems) {
		Session s = call(sessionId, "registerTableItems", (Object) tableItems);
		long result = answer(s);
		return result == 0 && s.tables == 0 ? 1 : result;
	}

	public long endTable(UnsignedLong sessionId) {
		Session s = call(sessionId, "endTable");
		if (s.tables == 0)
			return 1;
		s.tables--;
		return 0;
	}

	public long registerDocument(UnsignedLong sessionId, UnsignedLong shelfId, String docPathNet, String docNameRemote, String docType, String docMimeType) {
		return answer(call(sessionId, "registerDocument", shelfId, docPathNet, docNameRemote, docType, docMimeType));
	}

	public long registerDocumentEx(UnsignedLong sessionId, UnsignedLong shelfId, String docPathNet, String docNameRemote, String docType, String docMimeType, String hrefImage) {
		return answer(call(sessionId, "registerDocumentEx", shelfId, docPathNet, docNameRemote, docType, docMimeType, hrefImage));
	}

	public long registerDocumentEx2(UnsignedLong sessionId, UnsignedLong shelfId, String docPathNet, String docNameRemote, String docType, String docMimeType, String hrefImage, String msg) {
		return answer(call(sessionId, "registerDocumentEx2", shelfId, docPathNet, docNameRemote, docType, docMimeType, hrefImage, msg));
	}

	public long registerDocumentEx3(UnsignedLong sessionId, UnsignedLong shelfId, String docPathNet, String docNameRemote, String docType, String docMimeType, String hrefImage, String msg, String msg2) {
		return answer(call(sessionId, "registerDocumentEx3", shelfId, docPathNet, docNameRemote, docType, docMimeType, hrefImage, msg, msg2));
	}

	public long registerLink(UnsignedLong sessionId, String linkUrl, String linkTitle, long linkTimeStamp, String linkImageUrl, String type, String[] tags) {
		return answer(call(sessionId, "registerLink", linkUrl, linkTitle, linkTimeStamp, linkImageUrl, type, tags));
	}

	public long registerLinkEx(UnsignedLong sessionId, String linkUrl, String linkTitle, long linkTimeStamp, String linkImageUrl, String type, String altText, String[] tags) {
		return answer(call(sessionId, "registerLinkEx", linkUrl, linkTitle, linkTimeStamp, linkImageUrl, type, altText, tags));
	}

	public long registerInfobit(UnsignedLong sessionId, String infobitText, String infobitHAlign, int infobitNrLetters, long infobitFlags, String infobitImage, String infobitLink, String[] infobitTags, String note) {
		return answer(call(sessionId, "registerInfobit", infobitText, infobitHAlign, infobitNrLetters, infobitFlags, infobitImage, infobitLink, infobitTags, note));
	}

	public long registerMessage(UnsignedLong sessionId, UnsignedLong shelfId, String msg, String type) {
		return answer(call(sessionId, "registerMessage", shelfId, msg, type));
	}

	public int saveConnectorParam(UnsignedLong sessionId, String paramName, String paramExtra, int encrypt) {
		Session s = call(sessionId, "saveConnectorParam", paramName, paramExtra, encrypt);
		if (!s.open)
			return 1;
		s.params.put(paramName, paramExtra);
		return 0;
	}

	public String loadConnectorParam(UnsignedLong sessionId, String paramName) {
		return call(sessionId, "loadConnectorParam", paramName).params.get(paramName);
	}

	/**
	 * Serves the stand-in on localhost; port 0 takes a free port. A daemon server does not keep
	 * the process alive. SimpleAxisServer keeps one engine per JVM, so only the first start's
	 * service and abort setting take effect there; another setting needs its own process.
	 */
	public static SimpleAxisServer start(int port, int abortAfter, boolean daemon) throws Exception {
		SOAPService service = new SOAPService(new RPCProvider());
		service.setOption("className", ISolveServerStub.class.getName());
		service.setOption("allowedMethods", "startConnectorOperation endConnectorOperation startShelf setShelfFlags endShelf"
				+ " startTable registerTableItems endTable registerDocument registerDocumentEx registerDocumentEx2 registerDocumentEx3"
				+ " registerLink registerLinkEx registerInfobit registerMessage saveConnectorParam loadConnectorParam");
		service.setOption("abortAfter", abortAfter);
		SimpleProvider config = new SimpleProvider(new BasicServerConfig());
		config.deployService("iSolve", service);
		SimpleAxisServer server = new SimpleAxisServer();
		server.setMyConfig(config);
		server.setServerSocket(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
		server.start(daemon);
		return server;
	}

	public static void main(String[] args) throws Exception {
		int abortAfter = args.length > 2 && args[1].equals("--abort-after") ? Integer.parseInt(args[2]) : Integer.MAX_VALUE;
		SimpleAxisServer server = start(Integer.parseInt(args[0]), abortAfter, false);
		System.out.println("iSolve stand-in at http://localhost:" + server.getServerSocket().getLocalPort() + "/axis/services/iSolve");
	}
}
