// Stand-in for the Bukkit API: only the members the WAI plug-ins call.
package org.bukkit;

import org.bukkit.entity.Player;

public interface Server
{
    /** The online player of that name, ignoring case, else null. */
    Player getPlayer(String name);
}
