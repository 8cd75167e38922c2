/*
 * Drives the API as a connector would, over SOAP to an in-process server that records every call
 * per session token. Each test compares those records with exact expected strings. The server
 * starts once for the class, and each api() call takes a new numeric token so that calls() shows
 * only that object's session. Tests that point Server elsewhere restore the shared address in a
 * finally block.
 */
package com.norsavel.isolve.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.axis.types.UnsignedLong;
import org.junit.BeforeClass;
import org.junit.Test;

import com.norsavel.isolve.api.server.Server;
import com.norsavel.isolve.stub.ISolveServerStub;

/**
 * Runs each job as a connector does, through Server and Axis to the stand-in iSolve server.
 */
public class NorsavelISolveAPITest {
	/**
	 * URL of the shared in-process server, which is put back after any test that switches Server
	 * to another address.
	 */
	static String address;
	/**
	 * Bumped by api() so every API object gets its own session; it stays numeric because the
	 * constructor rejects non-numeric tokens.
	 */
	static int lastToken = 0;
	String token;

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Port 0 takes a free port, Integer.MAX_VALUE keeps every session below the abort
		// threshold, and daemon keeps the server from holding the JVM open.
		address = url(ISolveServerStub.start(0, Integer.MAX_VALUE, true).getServerSocket().getLocalPort());
		Server.setServiceAddress(address);
	}

	static String url(int port) {
		return "http://localhost:" + port + "/axis/services/iSolve";
	}

	NorsavelISolveAPI api(boolean doISolveServerCalls) {
		token = String.valueOf(++lastToken);
		return new NorsavelISolveAPI(token, "connector", "1.0", "crawl", doISolveServerCalls);
	}

	/** A connector with one shelf open; callsAfterShelf() lists what follows it. */
	NorsavelISolveAPI openShelf() throws Exception {
		NorsavelISolveAPI api = api(true);
		api.startConnector();
		api.startShelf("Shelf", "http://shelf");
		return api;
	}

	List<String> calls() {
		return ISolveServerStub.calls(token);
	}

	List<String> callsAfterShelf() {
		// Drops the first two calls, startConnectorOperation and startShelf, which openShelf
		// makes.
		return calls().subList(2, calls().size());
	}

	static void assertThrowsMessage(String message, org.junit.function.ThrowingRunnable call) {
		assertEquals(message, assertThrows(Exception.class, call).getMessage());
	}

	@Test
	public void connectorRunReportsItsEndOnce() throws Exception {
		NorsavelISolveAPI api = api(true);
		// Closing before a start sends nothing, and closing after endConnector sends no second
		// end; only the last close, which follows a start, sends endConnectorOperation.
		api.close();
		assertEquals(Collections.emptyList(), calls());
		api.startConnector();
		api.endConnector();
		api.close();
		api.startConnector();
		api.close();
		assertEquals(Arrays.asList("startConnectorOperation [connector, 1.0, crawl]", "endConnectorOperation []",
				"startConnectorOperation [connector, 1.0, crawl]", "endConnectorOperation []"), calls());
	}

	@Test
	public void endConnectorEndsAllThatIsStillOpen() throws Exception {
		NorsavelISolveAPI api = openShelf();
		api.startShelf("Inner", "http://inner");
		api.startTable("Table", "http://table", "0", "id", null);
		api.startTable("Inner table", "http://inner-table", "0", "id", null);
		api.endConnector();
		// subList(5) skips the connector start, the two shelf starts and the two table starts;
		// endConnector then sends the rest in exactly this order.
		assertEquals(Arrays.asList("setShelfFlags [2]", "endShelf []", "endShelf []", "setShelfFlags [2]", "endTable []", "endTable []",
				"endConnectorOperation []"), calls().subList(5, calls().size()));
		// The local shelf count is cleared as well, so a later endShelf fails with the local
		// message.
		assertThrowsMessage("There are no open shelves", () -> api.endShelf("Shelf"));
	}

	@Test
	public void shelves() throws Exception {
		NorsavelISolveAPI api = api(true);
		api.startConnector();
		// startShelf with tags records a trailing 0 as its timestamp.
		assertEquals(0, api.startShelf("Reports", "http://reports", new String[] { "sales", "2026" }));
		assertEquals(0, api.setShelfFlags(1));
		assertEquals(0, api.endShelf("Reports"));
		assertEquals(Arrays.asList("startShelf [Reports, http://reports, [sales, 2026], 0]", "setShelfFlags [1]", "endShelf []"),
				calls().subList(1, 4));
		assertThrowsMessage("There are no open shelves", () -> api.endShelf("Reports"));
	}

	@Test
	public void tables() throws Exception {
		NorsavelISolveAPI api = api(true);
		api.startConnector();
		// This throws before any call is sent, which is why the later subList(1, 4) begins at
		// startTable.
		assertThrowsMessage("There are no open tables", () -> api.registerTableItems("Orders", new String[] { "1;100" }));
		assertEquals(0, api.startTable("Orders", "http://orders", "100", "id;total", new String[] { "sales" }));
		assertEquals(0, api.registerTableItems("Orders", new String[] { "1;100", "2;250" }));
		assertEquals(0, api.endTable("Orders"));
		assertEquals(Arrays.asList("startTable [http://orders, 100, Orders, id;total, [sales]]", "registerTableItems [[1;100, 2;250]]",
				"endTable []"), calls().subList(1, 4));
		assertThrowsMessage("There are no open tables", () -> api.endTable("Orders"));
	}

	@Test
	public void documents() throws Exception {
		// A fresh API with no connector or shelf open rejects documents locally.
		assertThrowsMessage("There are no open shelves", () -> api(true).registerDocument("http://doc", "Doc", "/tmp/doc"));
		NorsavelISolveAPI api = openShelf();
		UnsignedLong process = new UnsignedLong(2L);
		assertEquals(0, api.registerDocument("http://doc/1", "Doc one", "/tmp/1"));
		assertEquals(0, api.registerDocument("http://doc/2", "Doc two", "/tmp/2", "sig"));
		assertEquals(0, api.registerDocumentEx("Doc", "http://doc/3", "/tmp/3", "100", "sid", process));
		assertEquals(0, api.registerDocumentEx2("Doc", "http://doc/3", "/tmp/3", "100", "sid", process, "orig"));
		assertEquals(0, api.registerDocumentEx3("Doc", "http://doc/3", "/tmp/3", "100", "sid", process, "orig", "index"));
		// Without a signature, the name's hashCode is sent in its place; the first field is 1 for
		// registerDocument and the given process value, 2, for the Ex forms.
		assertEquals(Arrays.asList("registerDocument [1, Doc one, http://doc/1, /tmp/1, " + "Doc one".hashCode() + "]",
				"registerDocument [1, Doc two, http://doc/2, /tmp/2, sig]",
				"registerDocumentEx [2, Doc, http://doc/3, /tmp/3, 100, sid]",
				"registerDocumentEx2 [2, Doc, http://doc/3, /tmp/3, 100, sid, orig]",
				"registerDocumentEx3 [2, Doc, http://doc/3, /tmp/3, 100, sid, orig, index]"), callsAfterShelf());
	}

	@Test
	public void articlesAreStampedInSeconds() throws Exception {
		NorsavelISolveAPI api = openShelf();
		// Whole-second bounds, because the sent stamps are in seconds.
		long before = System.currentTimeMillis() / 1000;
		assertEquals(0, api.registerArticle("<p>A</p>", "Article", "http://a", "sig"));
		assertEquals(0, api.registerArticle("<p>A</p>", "Article", "http://a"));
		assertEquals(0, api.registerArticleEx("<p>A</p>", "Article", "http://a", "orig"));
		long after = System.currentTimeMillis() / 1000;
		List<String> calls = callsAfterShelf();
		long[] stamps = new long[3];
		for (int i = 0; i < 3; i++) {
			// Splitting the recorded line on ", " leaves the operation and title at index 0, the
			// URL at 1 and the stamp at 2.
			stamps[i] = Long.parseLong(calls.get(i).split(", ")[2]);
			assertTrue(stamps[i] >= before && stamps[i] <= after);
		}
		// The forms without a signature send the URL again in the signature's place, and tags go
		// as null.
		assertEquals(Arrays.asList("registerLink [Article, http://a, " + stamps[0] + ", sig, <p>A</p>, null]",
				"registerLink [Article, http://a, " + stamps[1] + ", http://a, <p>A</p>, null]",
				"registerLinkEx [Article, http://a, " + stamps[2] + ", http://a, <p>A</p>, orig, null]"), calls);
	}

	@Test
	public void infobits() throws Exception {
		NorsavelISolveAPI api = openShelf();
		assertEquals(0, api.registerInfoBit("<b>42</b>", "Orders", 1, "100", "ib-1", "sales", "v1"));
		assertEquals(Arrays.asList("registerInfobit [ib-1, Orders, 1, 100, <b>42</b>, sales, null, v1]"), callsAfterShelf());
	}

	@Test
	public void messages() throws Exception {
		assertThrowsMessage("There are no open shelves", () -> api(true).registerMessage("Doc", "unreadable"));
		NorsavelISolveAPI api = openShelf();
		api.registerMessage("Doc", "unreadable");
		assertEquals(Arrays.asList("registerMessage [3, Doc, unreadable]"), callsAfterShelf());
	}

	@Test
	public void connectorParameters() throws Exception {
		NorsavelISolveAPI api = api(true);
		// Before startConnector the server session is not open, so the save returns 1 instead of
		// throwing.
		assertEquals(1, api.saveParam("lastRun", "2026-01-01"));
		api.startConnector();
		assertEquals(0, api.saveParam("lastRun", "2026-12-12"));
		assertEquals("2026-12-12", api.loadParam("lastRun"));
	}

	@Test
	public void serverAbortClosesTheConnectorAndExits() throws Exception {
		// The abort setting needs its own JVM, because only the first server start in a JVM takes
		// effect.
		int port = freePort();
		File printed = new File("target", "abort-stand-in.log");
		Process standIn = java("com.norsavel.isolve.stub.ISolveServerStub", String.valueOf(port), "--abort-after", "3").redirectOutput(printed).start();
		// Polls the child's log for its startup line and stops early if the process dies.
		while (standIn.isAlive() && !new String(Files.readAllBytes(printed.toPath())).contains("iSolve stand-in at"))
			Thread.sleep(100);
		ProcessBuilder example = java("ReportExample", url(port)).redirectErrorStream(true);
		assertEquals(1, example.redirectOutput(new File("target", "abort-example.log")).start().waitFor());
		standIn.destroy();
		List<String> calls = new ArrayList<String>();
		for (String line : Files.readAllLines(printed.toPath()))
			if (line.startsWith("[1001] "))
				calls.add(line.substring(7));
		// With --abort-after 3, the fourth call, registerDocumentEx, is the first made while its
		// session holds more than 3 calls, so it gets 5; the shelf is then ended with flag 2,
		// followed by the connector.
		assertTrue(calls.get(3).startsWith("registerDocumentEx "));
		assertEquals(Arrays.asList("setShelfFlags [2]", "endShelf []", "endConnectorOperation []"), calls.subList(4, calls.size()));
	}

	static ProcessBuilder java(String... mainAndArguments) {
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(mainAndArguments));
		return new ProcessBuilder(command);
	}

	static int freePort() throws Exception {
		ServerSocket free = new ServerSocket(0);
		free.close();
		return free.getLocalPort();
	}

	@Test
	public void callsRetryThenFailWithNoServer() throws Exception {
		// A port nothing listens on, so every call fails to connect.
		Server.setServiceAddress(url(freePort()));
		Server.loadServer();
		try {
			NorsavelISolveAPI api = api(true);
			Exception e = assertThrows(Exception.class, api::startConnector);
			assertTrue(e.getMessage().startsWith("Could not Start Connector: "));
			// A register call reports this failure as the return value 1 rather than as an
			// exception.
			assertEquals(1, api.registerDocumentEx("Doc", "http://doc", "/tmp/doc", "100", "sid", new UnsignedLong(1L)));
		} finally {
			Server.setServiceAddress(address);
			Server.loadServer();
		}
	}

	@Test
	public void aServerThatFailedToLoadIsLoadedAgain() throws Exception {
		// An address that is not a URL makes this load fail.
		Server.setServiceAddress("no address");
		Server.loadServer();
		// No loadServer() follows, so startConnector must load the server again from the new
		// address by itself.
		Server.setServiceAddress(address);
		try {
			api(true).startConnector();
			assertEquals(Arrays.asList("startConnectorOperation [connector, 1.0, crawl]"), calls());
		} finally {
			Server.loadServer();
		}
	}

	@Test
	public void offlineKeepsBookkeepingAndContactsNoServer() throws Exception {
		// With false, the API keeps its own shelf, table and connector bookkeeping but sends
		// nothing to the server.
		NorsavelISolveAPI api = api(false);
		api.startConnector();
		assertEquals(0, api.startShelf("Reports", "http://reports"));
		assertEquals(0, api.registerDocument("http://doc", "Doc", "/tmp/doc"));
		assertEquals(0, api.startTable("Orders", "http://orders", "100", "id", null));
		assertEquals(0, api.saveParam("lastRun", "2026-12-12"));
		assertEquals("", api.loadParam("lastRun"));
		api.endConnector();
		assertThrowsMessage("There are no open shelves", () -> api.endShelf("Reports"));
		assertThrowsMessage("There are no open tables", () -> api.endTable("Orders"));
		// Empty because the server never received this token.
		assertEquals(Collections.emptyList(), calls());
	}

	@Test
	public void accessTokenMustBeAnUnsignedNumber() {
		// The constructor parses tokens as unsigned numbers, so a non-numeric one fails at once.
		assertThrows(NumberFormatException.class, () -> new NorsavelISolveAPI("abc", "connector", "1.0", "crawl", true));
	}
}
