// Stand-in for the Bukkit API (stubs/): only the members this project calls.
package org.bukkit.scheduler;

public interface BukkitTask {
}
