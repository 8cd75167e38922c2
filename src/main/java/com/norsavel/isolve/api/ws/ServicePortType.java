/*
 * Declares the remote operations of a web service port. Each takes an Axis UnsignedLong session id
 * and throws RemoteException, as every method of a java.rmi.Remote interface must. Most calls
 * return a long, but saveConnectorParam returns an int and loadConnectorParam a String. The calls
 * form start and end pairs for connector operations, shelves, tables and resources, plus single
 * and batch register calls and parameter and log calls.
 */
package com.norsavel.isolve.api.ws;

import org.apache.axis.types.UnsignedLong;

public interface ServicePortType extends java.rmi.Remote {
    /**
     * Name, version and action taken are passed as plain strings.
     */
    public long startConnectorOperation(UnsignedLong sessionId, java.lang.String connectorName, java.lang.String connectorVersion, java.lang.String connectorActionTaken) throws java.rmi.RemoteException;
    /**
     * Takes only the session id, so nothing but the session says which operation it ends.
     */
    public long endConnectorOperation(UnsignedLong sessionId) throws java.rmi.RemoteException;         
    
    /**
     * The shelf id here is a String, while the register calls take shelfId as an UnsignedLong.
     */
    public long startShelf(UnsignedLong sessionId, java.lang.String shelfType, java.lang.String shelfId, java.lang.String[] shelfTags, long shelfTimeStamp) throws java.rmi.RemoteException;
    /**
     * Like endConnectorOperation, it names no shelf, only the session.
     */
    public long endShelf(UnsignedLong sessionId) throws java.rmi.RemoteException;
    /**
     * All flags are passed together as a single int.
     */
    public long setShelfFlags(UnsignedLong sessionId, int shelfFlags) throws java.rmi.RemoteException;
    
    /**
     * Ties a document to a shelf given by UnsignedLong id, with its network path, remote name,
     * type and MIME type.
     */
    public long registerDocument(UnsignedLong sessionId, UnsignedLong shelfId, java.lang.String docPathNet, java.lang.String docNameRemote, java.lang.String docType, java.lang.String docMimeType) throws java.rmi.RemoteException;
    /**
     * Each Ex variant repeats the previous parameter list and adds one String at the end: Ex adds
     * hrefImage, Ex2 adds msg and Ex3 adds msg2.
     */
    public long registerDocumentEx(UnsignedLong sessionId, UnsignedLong shelfId, java.lang.String docPathNet, java.lang.String docNameRemote, java.lang.String docType, java.lang.String docMimeType, java.lang.String hrefImage) throws java.rmi.RemoteException;
    public long registerDocumentEx2(UnsignedLong sessionId, UnsignedLong shelfId, java.lang.String docPathNet, java.lang.String docNameRemote, java.lang.String docType, java.lang.String docMimeType, java.lang.String hrefImage, java.lang.String msg) throws java.rmi.RemoteException;
    public long registerDocumentEx3(UnsignedLong sessionId, UnsignedLong shelfId, java.lang.String docPathNet, java.lang.String docNameRemote, java.lang.String docType, java.lang.String docMimeType, java.lang.String hrefImage, java.lang.String msg, java.lang.String msg2) throws java.rmi.RemoteException;
    /**
     * Batch forms take arrays of DocumentInfo, DocumentInfoEx, DocumentInfoEx2 and DocumentInfoEx3
     * in turn; only this first one has a singular name.
     */
    public long registerMultipleDocument(UnsignedLong sessionId, UnsignedLong shelfId, DocumentInfo[] docInfos) throws java.rmi.RemoteException;
    public long registerMultipleDocuments(UnsignedLong sessionId, UnsignedLong shelfId, DocumentInfoEx[] docInfos) throws java.rmi.RemoteException;
    public long registerMultipleDocuments2(UnsignedLong sessionId, UnsignedLong shelfId, DocumentInfoEx2[] docInfos) throws java.rmi.RemoteException;
    public long registerMultipleDocuments3(UnsignedLong sessionId, UnsignedLong shelfId, DocumentInfoEx3[] docInfos) throws java.rmi.RemoteException;

    /**
     * Attaches a message and its type to a shelf given by UnsignedLong id.
     */
    public long registerMessage(UnsignedLong sessionId, UnsignedLong shelfId, java.lang.String msg, java.lang.String type) throws java.rmi.RemoteException;
    /**
     * Unlike the document calls, infobit, link and record calls take no shelf id, only the
     * session.
     */
    public long registerInfobit(UnsignedLong sessionId, java.lang.String infobitText, java.lang.String infobitHAlign, int infobitNrLetters, long infobitFlags, java.lang.String infobitImage, java.lang.String infobitLink, java.lang.String[] infobitTags, java.lang.String note) throws java.rmi.RemoteException;
    public long registerLink(UnsignedLong sessionId, java.lang.String linkUrl, java.lang.String linkTitle, long linkTimeStamp, java.lang.String linkImageUrl, java.lang.String type, java.lang.String[] tags) throws java.rmi.RemoteException;
    /**
     * Same parameters as registerLink, with altText added before tags.
     */
    public long registerLinkEx(UnsignedLong sessionId, java.lang.String linkUrl, java.lang.String linkTitle, long linkTimeStamp, java.lang.String linkImageUrl, java.lang.String type, java.lang.String altText, java.lang.String[] tags) throws java.rmi.RemoteException;
    public long registerRecord(UnsignedLong sessionId, java.lang.String recordKey, java.lang.String recordName, java.lang.String recordNameCategory, java.lang.String recordValue, long recordTimeStamp, java.lang.String recordType, java.lang.String recordUnit, java.lang.String note, java.lang.String[] tags) throws java.rmi.RemoteException;
    /**
     * Batch form of record registration, taking a RecordInfo array.
     */
    public long registerMultipleRecord(UnsignedLong sessionId, RecordInfo[] recordInfos) throws java.rmi.RemoteException;

    /**
     * The table content is passed as the String array tableTable.
     */
    public long startTable(UnsignedLong sessionId, java.lang.String tableName, java.lang.String tableImageUrl, java.lang.String tableFormat, java.lang.String tableTitle, java.lang.String[] tableTable) throws java.rmi.RemoteException;
    public long endTable(UnsignedLong sessionId) throws java.rmi.RemoteException;
    /**
     * Takes only the session id and a String array; no table is named.
     */
    public long registerTableItems(UnsignedLong sessionId, java.lang.String[] tableItems) throws java.rmi.RemoteException;

    /**
     * fields is passed as an int next to the String array resourceTable.
     */
    public long startResource(UnsignedLong sessionId, java.lang.String resourceTag, java.lang.String resourceDescription, int fields, java.lang.String resourceImageUrl, java.lang.String resourceText, java.lang.String[] resourceTable) throws java.rmi.RemoteException;
    public long endResource(UnsignedLong sessionId) throws java.rmi.RemoteException;
    /**
     * Resource items go in as ResourcePostInfo objects, not strings as table items do.
     */
    public long registerResourceItems(UnsignedLong sessionId, ResourcePostInfo[] resourceItems) throws java.rmi.RemoteException;
    /**
     * encrypt is passed as an int rather than a boolean.
     */
    public int saveConnectorParam(UnsignedLong sessionId, java.lang.String paramName, java.lang.String paramExtra, int encrypt) throws java.rmi.RemoteException;
    /**
     * Reads a parameter back by name and returns it as a String.
     */
    public java.lang.String loadConnectorParam(UnsignedLong sessionId, java.lang.String paramName) throws java.rmi.RemoteException;
    /**
     * msgType is an int code, and no shelf id is passed.
     */
    public long writeLogMessage(UnsignedLong sessionId, int msgType, java.lang.String msg) throws java.rmi.RemoteException;    
}
