// Stand-in for the Bukkit API: only the members the WAI plug-ins call.
package org.bukkit.command;

public interface CommandSender
{
    void sendMessage(String message);
}
