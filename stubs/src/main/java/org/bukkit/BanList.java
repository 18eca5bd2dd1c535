// Stand-in for the Bukkit server's API, which no registry serves: the members FilterAI calls.
package org.bukkit;

import java.util.Date;

public interface BanList {

    BanEntry addBan(String target, String reason, Date expires, String source);

    enum Type {
        NAME
    }
}
