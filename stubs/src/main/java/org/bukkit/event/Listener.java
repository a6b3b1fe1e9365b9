// Stand-in for the Bukkit API (stubs/): only the members this project calls.
package org.bukkit.event;

public interface Listener {
}
