// Stand-in for the Bukkit server's API, which no registry serves: the members FilterAI calls.
package org.bukkit.event;

public interface Listener {
}
