// Stand-in for the Bukkit API (stubs/): only the members this project calls.
package org.bukkit.inventory;

public enum EquipmentSlot {
	HAND
}
