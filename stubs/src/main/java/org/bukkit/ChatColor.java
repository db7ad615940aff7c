// Stand-in for the Bukkit API: only the colours the WAI plug-ins use.
package org.bukkit;

public enum ChatColor
{
    DARK_AQUA('3'), GRAY('7'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), GOLD('6'), WHITE('f'), RESET('r');

    private final char code;

    ChatColor(char code)
    {
        this.code = code;
    }

    @Override
    public String toString()
    {
        return "\u00a7" + code;
    }
}
