// Stand-in for the Bukkit server's API, which no registry serves: the members FilterAI calls.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

    void registerEvents(Listener listener, Plugin plugin);
}
