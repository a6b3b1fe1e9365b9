// Stand-in for the Bukkit API (stubs/): only the members this project calls.
package org.bukkit.entity;

import org.bukkit.inventory.PlayerInventory;

public interface Player {
	PlayerInventory getInventory();

	void sendMessage(String message);
}
