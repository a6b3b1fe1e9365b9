// Stand-in for the Bukkit API (stubs/): only the members this project calls.
package org.bukkit.event.block;

public enum Action {
	LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK
}
