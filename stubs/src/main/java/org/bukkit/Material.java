// Stand-in for the Bukkit API (stubs/): only the members this project calls.
package org.bukkit;

public enum Material {
	AIR, LEVER, REPEATER, REDSTONE_BLOCK, REDSTONE_LAMP, GOLDEN_SWORD, DIAMOND_SWORD, NETHERITE_SWORD,
	WHITE_CONCRETE, ORANGE_CONCRETE, MAGENTA_CONCRETE, LIGHT_BLUE_CONCRETE, YELLOW_CONCRETE, LIME_CONCRETE,
	PINK_CONCRETE, GRAY_CONCRETE, LIGHT_GRAY_CONCRETE, CYAN_CONCRETE, PURPLE_CONCRETE, BLUE_CONCRETE,
	BROWN_CONCRETE, GREEN_CONCRETE, RED_CONCRETE, BLACK_CONCRETE;

	public static Material getMaterial(String name) {
		for (Material m : values())
			if (m.name().equals(name))
				return m;
		return null;
	}
}
