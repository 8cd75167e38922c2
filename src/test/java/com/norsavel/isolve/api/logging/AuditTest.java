/*
 * Checks that Audit.error leaves a logged exception's stack trace unchanged, comparing it with a
 * copy taken beforehand.
 */
package com.norsavel.isolve.api.logging;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class AuditTest {
	@Test
	public void errorKeepsTheExceptionsOwnStack() {
		Exception e = new IllegalStateException("failed here");
		StackTraceElement[] stack = e.getStackTrace().clone();
		Audit.error("Logged", e);
		assertArrayEquals(stack, e.getStackTrace());
	}
}
