// Stand-in for the Bukkit API: only the members the WAI plug-ins call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender
{
    String getName();

    String getDisplayName();

    Location getLocation();

    boolean isOp();

    /** True only for the nodes granted to this player. */
    boolean hasPermission(String node);
}
