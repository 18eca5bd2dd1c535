// Stand-in for the Bukkit server's API, which no registry serves: the members FilterAI calls.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String msg) {
        super(msg);
    }
}
