// Stand-in for the Bukkit server's API, which no registry serves: the members FilterAI calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

    UUID getUniqueId();

    void kickPlayer(String message);
}
