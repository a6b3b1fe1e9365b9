// Stand-in for the Bukkit API (stubs/): only the members this project calls.
package org.bukkit;

public final class Bukkit {
	private static Server server;

	public static Server getServer() {
		return server;
	}

	/**
	 * Overwrites an earlier server; Bukkit refuses a second one.
	 */
	public static void setServer(Server s) {
		server = s;
	}
}
