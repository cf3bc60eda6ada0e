/*
 * Holds one process-wide table of developer settings, which is null until it is set. The getter
 * returns the very table the game passed in, so later edits to that table are seen by every
 * reader.
 */
package com.elravik.framework;

import java.util.Hashtable;

/**
 * The developer info that the game sets before it loads a plug-in.
 */
public class Wrapper {
	private static Hashtable<String, String> sDeveloperInfo = null;

	public static void setDeveloperInfo(Hashtable<String, String> info) {
		sDeveloperInfo = info;
	}

	public static Hashtable<String, String> getDeveloperInfo() {
		return sDeveloperInfo;
	}
}
