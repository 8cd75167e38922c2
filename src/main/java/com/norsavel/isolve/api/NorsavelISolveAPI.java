package com.norsavel.isolve.api;

import com.norsavel.isolve.api.enums.ConnectorStatus;
import com.norsavel.isolve.api.logging.Audit;
import com.norsavel.isolve.api.server.Server;
import com.norsavel.isolve.api.utils.Utils;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.axis.types.UnsignedLong;

public class NorsavelISolveAPI {
	boolean doISolveServerCalls;
	UnsignedLong accessToken;
	
	String id;
	String parentID;
	String name;
	
	ConnectorStatus status =  ConnectorStatus.CLOSED;
	boolean aborting = false;
	AtomicInteger shelvesLevel = new AtomicInteger(0);
	AtomicInteger tablesLevel = new AtomicInteger(0);
	
	
	public NorsavelISolveAPI ( String accessToken, String id, String parentID, String name, boolean doISolveServerCalls ) 
	{
		// The token is parsed as an unsigned decimal number. Text that cannot be parsed throws at
		// construction, before any server call is made.
		this.accessToken = new UnsignedLong(accessToken);
		this.id = id;
		this.parentID = parentID;
		this.name = name;
		this.doISolveServerCalls = doISolveServerCalls;
	}
	
	
	/**
     * Start Connector Operation 
     * @throws Exception
     */
	public void startConnector() throws Exception 
	{	
		try {
			Audit.debug("Report Start Connector to iSolveServer");
			// With server calls disabled the state still changes as if the call succeeded, so the
			// open/close bookkeeping runs the same in both modes.
			if ( doISolveServerCalls )
				checkResult( Server.getServer().getWS().startConnectorOperation(accessToken, id, parentID, name) );
			// OPEN is set only after the server call succeeded. A failed start leaves the status
			// CLOSED, so close() will not try to end it.
			status = ConnectorStatus.OPEN;
		}
		catch(Exception ex ) {
			// Only the message of the underlying exception is kept in the new exception's text.
			// There is no retry here, unlike the shelf and table operations.
			throw new Exception("Could not Start Connector: " + ex.getMessage());
		}
	}
	
	/**
     * Start Shelf Operation with no Additional SIDs
     * @param title The shelf title
     * @param url The shelf unique URL
     * @return 0 if the operation succeeded and 1 if it did not
     * @throws InterruptedException
     */
	public int startShelf( String title, String url ) 
			throws InterruptedException {
		return startShelf(title, url, null);
	}
	
	/**
     * Start Shelf Operation
     * @param title The shelf title
     * @param url The shelf unique URL
     * @param sids Additional SIDs
     * @return 0 if the operation succeeded and 1 if it did not
     * @throws InterruptedException
     */
	public int startShelf( String title, String url, String[] sids ) 
			throws InterruptedException {
		return startShelf(title, url, sids, 0l);
	}
	
	/**
     * Start Shelf Operation
     * @param title The shelf title
     * @param url The shelf unique URL
     * @param sids Additional SIDs
     * @param itemsCount The items count (not sent to the server, 0 is always reported)
     * @return 0 if the operation succeeded and 1 if it did not
     * @throws InterruptedException
     */
	public int startShelf( String title, String url, String[] sids, long itemsCount ) 
			throws InterruptedException {
		// Up to 5 attempts, sleeping 1, 2, 3, 4 then 5 seconds after each failure. The sleep also
		// follows the last failure, so a call that never succeeds blocks for 15 seconds before
		// returning 1. An interrupt during the sleep propagates as InterruptedException instead of
		// returning 1.
		for (int i = 0; i < 5; i++) {
			try {
				Audit.debug( String.format("Report to iSolveServer [%s] - Start Shelf: %s URL: %s", Integer.toString(i), title, url) );
				if ( doISolveServerCalls )
					checkResult( Server.getServer().getWS().startShelf(this.accessToken, title, url, sids, 0L) );
				// The level is raised only after the server call succeeded, so a failed start
				// leaves the count unchanged and a later endShelf will not try to close it.
				shelvesLevel.incrementAndGet();
				return 0;
			}
			catch( Exception ex) {
				Audit.error( "Start Shelf Error " + ex.getMessage() );
				Thread.sleep(1000 * (i + 1));
			}
		}
		return 1;
	}
	
	
	/**
     * Set Shelf Flags
     * @param flags The flag
     * @return 0 if the operation succeeded and 1 if it did not
     * @throws InterruptedException
     */
	public int setShelfFlags(int flags) throws InterruptedException {
		
		// No level check is made here, so flags can be set even when no shelf is open.
		// endConnector relies on this when it forces closes.
		for (int i = 0; i < 5; i++) {
			try {
				Audit.debug( String.format("Report to iSolveServer - Shelf Flags: %s", flags) );
				if ( doISolveServerCalls )
					checkResult( Server.getServer().getWS().setShelfFlags(this.accessToken, flags) );
				return 0;
			}
			catch( Exception ex) {
				Audit.error("Set Shelf Flags Error " + ex.getMessage() );
				Thread.sleep(1000 * (i + 1));
			}
		}
		return 1;
	}
	
	/**
     * Start Table Operation
     * @param title The table title
     * @param url The table unique URL
     * @param lastmodified The timestamp of the table
     * @param schema The schema of the table
     * @param sids Additional SIDs
     * @return 0 if the operation succeeded and 1 if it did not
     * @throws InterruptedException
     */
	public int startTable( String title, String url, String lastmodified, String schema, String[] sids ) 
			throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			try {
				Audit.debug( String.format("Report to iSolveServer [%s] - Start Table: %s URL: %s", Integer.toString(i), title, url) );
				if ( doISolveServerCalls )
					checkResult( Server.getServer().getWS().startTable(this.accessToken, url, lastmodified, title, schema, sids) );
				// As with shelves, the table level counts only tables whose start was accepted,
				// and endTable refuses to run while it is zero.
				tablesLevel.incrementAndGet();
				return 0;
			}
			catch( Exception ex) {
				Audit.error( "Start Table Error " + ex.getMessage() );
				Thread.sleep(1000 * (i + 1));
			}
		}
		return 1;
	}

	/**
     * End Shelf Operation
     * @param title The shelf title
     * @return 0 if the operation succeeded and 1 if it did not
     * @throws Exception
     */
	public int endShelf( String title ) 
			throws Exception  {
		// This check runs once, before the retry loop. An unbalanced end throws at once and is
		// never retried.
		if (shelvesLevel.intValue() == 0 )
			throw new Exception("There are no open shelves");
		
		for (int i = 0; i < 5; i++) {
			try {
				Audit.debug( String.format("Report to iSolveServer [%s] - End Shelf: %s", Integer.toString(i), title) );
				if ( doISolveServerCalls )
					checkResult( Server.getServer().getWS().endShelf(this.accessToken) );
				// Decremented only on success, so after 5 failures the shelf is still counted as
				// open and endConnector will try it again.
				shelvesLevel.decrementAndGet();
				return 0;
			}
			catch( Exception ex) {
				Audit.error( "End Shelf Error " + ex.getMessage() );	
				Thread.sleep(1000 * (i + 1));
			}
		}
		return 1;
	}
	
	/**
     * End Table Operation
     * @param title The table title
     * @return 0 if the operation succeeded and 1 if it did not
     * @throws Exception
     */
	public int endTable( String title ) 
			throws Exception  {
		if ( tablesLevel.intValue() == 0)
			throw new Exception("There are no open tables");
		
		for (int i = 0; i < 5; i++) {
			try {
				Audit.debug( String.format("Report to iSolveServer [%s] - End Table: %s", Integer.toString(i), title) );
				if ( doISolveServerCalls )
					checkResult( Server.getServer().getWS().endTable(this.accessToken) );
				tablesLevel.decrementAndGet();
				return 0;
			}
			catch( Exception ex) {
				Audit.error( "End Table Error " + ex.getMessage() );
				Thread.sleep(1000 * (i + 1));
			}
		}
		return 1;
	}
	
	
	/**
     * Register Table Items Operation
     * @param tableTitle The table title
     * @param rows The rows to send to the server
     * @return 0 if the operation succeeded and 1 if it did not
     * @throws Exception
     */
	public int registerTableItems( String tableTitle, String[] rows) 
			throws Exception {
		// Rows may only be sent while at least one table is open. The check uses the count only,
		// not the tableTitle argument.
		if (tablesLevel.intValue() == 0 )
			throw new Exception("There are no open tables");
		for (int i = 0; i < 5; i++) {
			try {
				Audit.debug( String.format("Report to iSolveServer [%s] - Register Table Items For Table: %s", Integer.toString(i), tableTitle) );
				if ( doISolveServerCalls )
					checkResult( Server.getServer().getWS().registerTableItems(this.accessToken, rows ));
				return 0;
			}
			catch( Exception ex) {
				Audit.error( "Register Table Items Error " + ex.getMessage() );
				Thread.sleep(1000 * (i + 1));
			}
		}
		return 1;
	}
	
	
	/**
	 * RegisterDocumentEx Operation
	 * @param title The document title
	 * @param url The document unique URL
	 * @param path The local path of the file
	 * @param lastModifiedDate The last modification date of the document
	 * @param sids Additional SIDs
	 * @param processNonNative The process flag passed to the server
	 * @return 0 if the operation succeeded and 1 if it did not
	 * @throws InterruptedException
	 */
	public int registerDocumentEx( String title, String url, String path, String lastModifiedDate, String sids, UnsignedLong processNonNative ) 
			throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			try {
				Audit.debug( String.format("Report to iSolveServer [%s] - Register File: %s", Integer.toString(i), path) );
				if ( doISolveServerCalls )
					checkResult( Server.getServer().getWS().registerDocumentEx(this.accessToken,processNonNative, title, url, path, lastModifiedDate, sids));
				return 0;
			}
			catch( Exception ex) {
				Audit.error("RegisterDocumentEx Error " + ex.getMessage() );
				Thread.sleep(1000 * (i + 1));
			}
		}
		return 1;	
	}
	
	
	/**
	 * RegisterDocumentEx2 Operation
	 * @param title The document title
	 * @param url The document unique URL
	 * @param path The local path of the file
	 * @param lastModifiedDate The last modification date of the document
	 * @param sids Additional SIDs
	 * @param processNonNative The process flag passed to the server
	 * @param originalId The original id of the document
	 * @return 0 if the operation succeeded and 1 if it did not
	 * @throws InterruptedException
	 */
	public int registerDocumentEx2( String title, String url, String path, String lastModifiedDate, String sids, UnsignedLong processNonNative, String originalId ) 
			throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			try {
				Audit.debug( String.format("Report to iSolveServer [%s] - Register File: %s", Integer.toString(i), path) );
				if ( doISolveServerCalls )
					checkResult( Server.getServer().getWS().registerDocumentEx2(this.accessToken,processNonNative, title, url, path, lastModifiedDate, sids, originalId));
				return 0;
			}
			catch( Exception ex) {
				Audit.error("RegisterDocumentEx2 Error " + ex.getMessage() );
				Thread.sleep(1000 * (i + 1));
			}
		}
		return 1;	
	}
	
	/**
	 * RegisterDocumentEx3 Operation
	 * @param title The document title
	 * @param url The document unique URL
	 * @param path The local path of the file
	 * @param lastModifiedDate The last modification date of the document
	 * @param sids Additional SIDs
	 * @param processNonNative The process flag passed to the server
	 * @param originalId The original id of the document
	 * @param addToIndex  Add the document ids to the index
	 * @return 0 if the operation succeeded and 1 if it did not
	 * @throws InterruptedException
	 */
	public int registerDocumentEx3( String title, String url, String path, String lastModifiedDate, 
			String sids, UnsignedLong processNonNative, String originalId, String addToIndex ) 
			throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			try {
				Audit.debug( String.format("Report to iSolveServer [%s] - Register File: %s", Integer.toString(i), path) );
				if ( doISolveServerCalls )
					checkResult( Server.getServer().getWS().registerDocumentEx3(this.accessToken,processNonNative, title, url, path, lastModifiedDate, 
							sids, originalId, addToIndex));
				return 0;
			}
			catch( Exception ex) {
				Audit.error("RegisterDocumentEx3 Error " + ex.getMessage() );
				Thread.sleep(1000 * (i + 1));
			}
		}
		return 1;	
	}
	
	/**
     * Register Error Message to Norsavel ISolve Server. 
     * @param title The object that is associated with the error
     * @param errMsg The error message
     * @throws Exception
     */
	public void registerMessage ( String title, String errMsg ) 
			throws NumberFormatException, RemoteException, Exception {
		
		// Unlike the register operations, this sends a single request with no retry. Any server
		// exception reaches the caller directly.
		if ( shelvesLevel.intValue() == 0 )
			throw new Exception("There are no open shelves");
		
		Audit.debug( String.format("Register Error Message: %s", errMsg) );
		if ( doISolveServerCalls )
			checkResult( Server.getServer().getWS().registerMessage(this.accessToken, new UnsignedLong(3L), title, errMsg) );
	}
	
	/**
	 * 	RegisterDocument Operation using the title hash as modification flag
	 * @param url The document unique URL
	 * @param docTitle The document title
	 * @param localTempFilePath The temp path previously downloaded
	 * @return 0 if the operation succeeded and 1 if it did not
	 * @throws Exception
	 */
	public int registerDocument ( String url, String docTitle, String localTempFilePath ) 
			throws Exception {
		if ( shelvesLevel.intValue() == 0 )
			throw new Exception("There are no open shelves");
		for (int i = 0; i < 5; i++) {
			try {
				Audit.debug( String.format("Report to iSolveServer [%s] - Register Document: %s URL: %s" , Integer.toString(i), docTitle, url) );
				if ( doISolveServerCalls )
					checkResult( Server.getServer().getWS().registerDocument(this.accessToken, new UnsignedLong(1L), docTitle, url, localTempFilePath, String.valueOf(docTitle.hashCode())));
				return 0;
			}catch( Exception ex) {
				Audit.error( String.format("RegisterDocument Error %s for url: %s", ex.getMessage(), url) );
				Thread.sleep(1000 * (i + 1));
			}
		}
		return 1;
	}
	
	/**
	 * Register Document Operation
	 * @param url The document unique URL
	 * @param docTitle The document title
	 * @param localTempFilePath The temp path previously downloaded
	 * @param modFlag The unique document signature
	 * @return 0 if the operation succeeded and 1 if it did not
	 * @throws Exception
	 */
	public int registerDocument ( String url, String docTitle, String localTempFilePath, String modFlag ) 
			throws Exception {
		if ( shelvesLevel.intValue() == 0 )
			throw new Exception("There are no open shelves");
		for (int i = 0; i < 5; i++) {
			try {
				Audit.debug( String.format("Report to iSolveServer [%s] - Register Document: %s URL: %s" , String.valueOf(i), docTitle, url) );
				if ( doISolveServerCalls )
					checkResult( Server.getServer().getWS().registerDocument(this.accessToken, new UnsignedLong(1L), docTitle, url, localTempFilePath, modFlag));
				return 0;
			}catch( Exception ex) {
				Audit.error( String.format("RegisterDocument Error %s for url: %s", ex.getMessage(), url) );
				Thread.sleep(1000 * (i + 1));
			}
		}
		return 1;
	}
	
	/**
	 * RegisterArticle Operation
	 * @param html The HTML of the article
	 * @param title The title of the article
	 * @param url The url of the article
	 * @param modFlag The unique signature of the article
	 * @return 0 if the operation succeeded and 1 if it did not
	 * @throws Exception
	 */
	public int registerArticle ( String html, String title, String url, String modFlag ) 
			throws Exception {
		if ( shelvesLevel.intValue() == 0 )
			throw new Exception("There are no open shelves");
		for (int i = 0; i < 5; i++) {
			try {
				Audit.debug( String.format("Report to iSolveServer [%s] - Register Article: %s URL: %s" , String.valueOf(i), title, url) );
				if ( doISolveServerCalls )
					checkResult( Server.getServer().getWS().registerLink(this.accessToken, title, url, Utils.ConvertToUnixTimestamp(new Date()),  modFlag , html, null));
				return 0;
			}catch( Exception ex) {
				Audit.error( String.format("RegisterArticle Error %s for url: %s", ex.getMessage(), url) );
				Thread.sleep(1000 * (i + 1));
			}
		}
		return 1;
	}
	
	/**
	 * RegisterArticle Operation using the url as modification flag
	 * @param html The HTML of the article
	 * @param title The title of the article
	 * @param url The url of the article
	 * @return 0 if the operation succeeded and 1 if it did not
	 * @throws Exception
	 */
	public int registerArticle ( String html, String title, String url ) 
			throws Exception {
		if ( shelvesLevel.intValue() == 0 )
			throw new Exception("There are no open shelves");
		for (int i = 0; i < 5; i++) {
			try {
				Audit.debug( String.format("Report to iSolveServer [%s] - Register Article: %s URL: %s" , String.valueOf(i), title, url) );
				if ( doISolveServerCalls )
					checkResult( Server.getServer().getWS().registerLink(this.accessToken, title, url, Utils.ConvertToUnixTimestamp(new Date()),  url , html, null));
				return 0;
			}catch( Exception ex) {
				Audit.error( String.format("RegisterArticle Error %s for url: %s", ex.getMessage(), url) );
				Thread.sleep(1000 * (i + 1));
			}
		}
		return 1;
	}
	
	/**
	 * RegisterInfoBit Operation
	 * @param html The HTML of the infobit
	 * @param title The title of the infobit
	 * @param type The type of the infobit
	 * @param lastModifiedDate The last modification timestamp of the infobit
	 * @param originalId The original id of the infobit
	 * @param owner The owner of the infobit
	 * @param modFlag The unique signature of the infobit
	 * @return 0 if the operation succeeded and 1 if it did not
	 * @throws Exception
	 */
	public int registerInfoBit ( String html, String title, int type, String lastModifiedDate, String originalId, String owner, String modFlag ) 
			throws Exception {
		if ( shelvesLevel.intValue() == 0 )
			throw new Exception("There are no open shelves");
		for (int i = 0; i < 5; i++) {
			try {
				Audit.debug( String.format("Report to iSolveServer [%s] - Register Infobit: %s" , String.valueOf(i), title) );
				if ( doISolveServerCalls )
					checkResult( Server.getServer().getWS().registerInfobit(this.accessToken, originalId, title, type, Long.valueOf(lastModifiedDate), html, owner, null, modFlag));
				return 0;
			}catch( Exception ex) {
				Audit.error( String.format("RegisterInfobit Error %s for title: %s", ex.getMessage(), title) );
				Thread.sleep(1000 * (i + 1));
			}
		}
		return 1;
	}
	
	/**
	 * Register Article Operation + original id
	 * @param html The HTML of the article
	 * @param title The title of the article
	 * @param url The url of the article
	 * @param originalId The original id of the article
	 * @return 0 if the operation succeeded and 1 if it did not
	 * @throws Exception
	 */
	public int registerArticleEx ( String html, String title, String url, String originalId ) 
			throws Exception {
		if ( shelvesLevel.intValue() == 0 )
			throw new Exception("There are no open shelves");
		for (int i = 0; i < 5; i++) {
			try {
				Audit.debug( String.format("Report to iSolveServer [%s] - Register Article: %s URL: %s" , String.valueOf(i), title, url) );
				if ( doISolveServerCalls )
					checkResult( Server.getServer().getWS().registerLinkEx(this.accessToken, title, url, Utils.ConvertToUnixTimestamp(new Date()),  url , html, originalId, null));
				return 0;
			}catch( Exception ex) {
				Audit.error( String.format("RegisterArticle Error %s for url: %s", ex.getMessage(), url) );
				Thread.sleep(1000 * (i + 1));
			}
		}
		return 1;
	}

	
	/**
	 * 	End Connector Operation
	 * @throws Exception
	 */
	public void endConnector() throws Exception 
	{	
		try {
			// Ending a connector that never started, or has already ended, does nothing and
			// contacts no server.
			if ( status == ConnectorStatus.CLOSED )
				return;
			// The count is read once before the loop because each successful endShelf lowers
			// shelvesLevel. Reading it inside the loop condition would close only about half of
			// the open shelves.
			if (shelvesLevel.intValue() > 0) {
				int count = shelvesLevel.intValue();
				Audit.error( String.format( "There are still %s open shelves, closing it now. The hierarchy might be all wrong", Integer.toString(count) ) );
				// Flag 2 is sent before the forced closes. Its return value is not checked, so the
				// closes go ahead even if all 5 attempts failed.
				setShelfFlags(2);
				// Return values are ignored here. A shelf whose end failed 5 times stays counted,
				// and the connector is still reported as ended below.
				for( int i = 0; i < count; i++ )
					this.endShelf("Unknown");
			}
			if (tablesLevel.intValue() > 0) {
				int count = tablesLevel.intValue();
				Audit.error( String.format( "There are still %s open tables, closing it now. The hierarchy might be all wrong", Integer.toString(count) ) );
				setShelfFlags(2);
				// Tables are closed after shelves, using the same snapshot pattern as for shelves.
				for( int i = 0; i < count; i++ )
					this.endTable("Unknown");
			}
			Audit.debug("Report End Connector to iSolveServer");
			if ( doISolveServerCalls )
				checkResult( Server.getServer().getWS().endConnectorOperation(this.accessToken) );
			// Set only after the server accepted the end. If anything above throws, the status
			// stays OPEN, so close() will attempt endConnector again.
			status = ConnectorStatus.CLOSED;
		}
		catch( Exception ex ) {
			throw new Exception("Could not end connector: " + ex.getMessage());
		}
	}
	
	
	/**
	 * 	Close the Connector Operation
	 * @throws Exception
	 */
	public void close()
			throws Exception 
	{
		// Does nothing unless startConnector succeeded and endConnector has not yet completed.
		if ( status == ConnectorStatus.OPEN ) {
			Audit.error("Connector is still open, trying to close it now");
			this.endConnector();
		}
	}
	
	public int saveParam ( String name, String value ) 
			throws Exception {
		Audit.debug( String.format("Report Save Param to iSolveServer name = %s, value = %s", name, value) );
		int eCode = 0;
		if ( doISolveServerCalls )
			eCode = Server.getServer().getWS().saveConnectorParam(this.accessToken, name, value, eCode);
		if ( eCode != 0)
			Audit.debug( String.format("Report Save Param to iSolveServer error code: %s", eCode) );
		return eCode;
	}
	
	public String loadParam ( String name ) 
			throws Exception {
		Audit.debug("Report Load Param to iSolveServer");
		// When server calls are disabled, an empty string is returned rather than null.
		String value = "";
		if ( doISolveServerCalls )
			value = Server.getServer().getWS().loadConnectorParam(this.accessToken, name);
		return value;
	}
	
	/**
	 * Only result 5 is acted on; every other code is logged and treated as success, so callers'
	 * retry loops retry only on exceptions, never on a nonzero code. On 5 the connector is closed
	 * and the JVM exits with status 1, so nothing after this call runs in any caller.
	 */
	public void checkResult(long eCode) throws Exception {
		Audit.debug( String.format( "iSolveServer Result = %s", Long.toString(eCode)));
		// result 5 means the server asked for an abort
		if ( eCode == 5) {  
			Audit.error( "iSolveServer Requested Abort, Closing Connector..");
			// An abort answered to a call made while closing for an earlier abort exits without
			// closing again.
			if ( !aborting ) {
				aborting = true;
				this.close();
			}
			Audit.error( "Exiting Application.");
			System.exit(1);
		}
	}
	
}
