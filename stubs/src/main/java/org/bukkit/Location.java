// Stand-in for the Bukkit API (stubs/): only the members this project calls.
package org.bukkit;

public class Location {
	private final double x, y, z;

	/**
	 * The world is dropped; Bukkit's Location keeps it.
	 */
	public Location(World world, double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getBlockX() {
		return (int) Math.floor(x);
	}

	public int getBlockY() {
		return (int) Math.floor(y);
	}

	public int getBlockZ() {
		return (int) Math.floor(z);
	}
}
