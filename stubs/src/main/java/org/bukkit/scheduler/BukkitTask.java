// Stand-in for the Bukkit server's API, which no registry serves: the members FilterAI calls.
package org.bukkit.scheduler;

public interface BukkitTask {
}
