// Stand-in for the Bukkit API: only the members the WAI plug-ins call.
package org.bukkit;

public final class Bukkit
{
    private static Server server;

    public static Server getServer()
    {
        return server;
    }

    public static void setServer(Server server)
    {
        Bukkit.server = server;
    }
}
