// Stand-in for the Bukkit API (stubs/): only the members this project calls.
package org.bukkit.plugin;

public interface Plugin {
	void onEnable();

	void onDisable();
}
