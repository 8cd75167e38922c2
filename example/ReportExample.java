/*
 * Runs one connector session against the server address given as the first argument and prints
 * each call's return value. The address goes to Server before the API object is built. The calls
 * follow the nesting the API checks: start the connector, open a shelf, register content into it,
 * then open, fill and end a table. It then saves and reloads a parameter, ends the shelf and ends
 * the connector.
 */
import com.norsavel.isolve.api.NorsavelISolveAPI;
import com.norsavel.isolve.api.server.Server;

import org.apache.axis.types.UnsignedLong;

/**
 * Reports one connector run to the iSolve Server at the address given as argument, printing
 * each call's result.
 */
public class ReportExample {
	public static void main(String[] args) throws Exception {
		// With no argument, this throws ArrayIndexOutOfBoundsException before any server call.
		Server.setServiceAddress(args[0]);
		NorsavelISolveAPI api = new NorsavelISolveAPI("1001", "example-connector", "1.0", "crawl", true);
		api.startConnector();
		System.out.println("startConnector: done");
		System.out.println("startShelf: " + api.startShelf("Reports", "http://intranet/reports", new String[] { "sales", "2026" }));
		System.out.println("registerDocument: " + api.registerDocument("http://intranet/reports/q1.pdf", "Q1 report", "/tmp/q1.pdf"));
		System.out.println("registerDocumentEx: " + api.registerDocumentEx("Q2 report", "http://intranet/reports/q2.pdf", "/tmp/q2.pdf",
				"1767225600", "sales", new UnsignedLong(1L)));
		System.out.println("registerArticle: " + api.registerArticle("<p>Sales rose.</p>", "Sales news", "http://intranet/news/1"));
		System.out.println("registerInfoBit: " + api.registerInfoBit("<b>42</b>", "Open orders", 1, "1767225600", "ib-1", "sales", "v1"));
		api.registerMessage("Q3 report", "could not read file");
		System.out.println("registerMessage: done");
		System.out.println("startTable: " + api.startTable("Orders", "http://intranet/orders", "1767225600", "id;total", null));
		// Each item is one row, written with the same semicolon layout as the header passed to
		// startTable.
		System.out.println("registerTableItems: " + api.registerTableItems("Orders", new String[] { "1;100", "2;250" }));
		System.out.println("endTable: " + api.endTable("Orders"));
		System.out.println("saveParam: " + api.saveParam("lastRun", "2026-12-12"));
		System.out.println("loadParam: " + api.loadParam("lastRun"));
		System.out.println("endShelf: " + api.endShelf("Reports"));
		api.endConnector();
		System.out.println("endConnector: done");
	}
}
