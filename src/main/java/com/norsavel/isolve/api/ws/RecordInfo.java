/*
 * An empty class that declares no fields, constructors or methods.
 */
package com.norsavel.isolve.api.ws;

public class RecordInfo {
}
