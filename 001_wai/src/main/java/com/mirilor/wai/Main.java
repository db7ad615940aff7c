/*
 * This Bukkit plugin tells players the block coordinates and facing angles of themselves or of
 * other players, and keeps a list of player names that others may not locate. onEnable writes any
 * missing default config keys, makes sure locator.yml exists and loads the hidden-name list into a
 * ListStore, and onDisable saves that list back. onCommand dispatches on the typed alias: /wai
 * gives ops help, reload and rebuild, /locate reports positions, and /tl or /ToggleLocator edits
 * the hidden list. Every check reads the config field, which onReload and onRebuild replace, and
 * /locate and /tl share the locator store. Options are compared as the exact text "true" or
 * "false", so a missing key matches neither.
 */
package com.mirilor.wai;

import com.mirilor.wai.util.ListStore;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin
{
    public static Main plugin;
    /**
     * Uses the shared logger named "Minecraft" rather than the plugin's own logger, so each
     * message adds the plugin name in brackets by hand from the description file.
     */
    public final Logger logger = Logger.getLogger("Minecraft");
    // names of players whose location is hidden from /locate
    protected ListStore locator;
    /**
     * Every command check reads this configuration. onEnable sets it to getConfig(), but onReload
     * and onRebuild replace it with a fresh YamlConfiguration read from cfile, which is a
     * different object from the one getConfig() returns.
     */
    FileConfiguration config;
    /**
     * cfile and lfile are set only in onEnable, so onReload, onRebuild and the locator store all
     * depend on onEnable having run first.
     */
    File cfile;
    File lfile;

    @Override
    public void onDisable()
    {
        PluginDescriptionFile pdfFile = this.getDescription();
        // Writes whatever the store built in onEnable holds back to locator.yml before shutdown.
        locator.save();
        logger.info("[" + pdfFile.getName() + "] Disabled.");
    }

    @Override
    public void onEnable()
    {
        PluginDescriptionFile pdfFile = this.getDescription();
        String pluginFolder = getDataFolder().getAbsolutePath();
        config = getConfig();
        // copyDefaults(true) makes saveConfig write the bundled default value for any key the file
        // lacks, while keeping values already present.
        this.config.options().copyDefaults(true);
        saveConfig();
        cfile = new File (pluginFolder, "config.yml");
        lfile = new File (pluginFolder, "locator.yml");
        try
        {
            lfile = new File (pluginFolder + File.separator + "locator.yml");
            // createNewFile returns false when the file already exists, so the failure message is
            // logged only when it returns false and the file is still absent. An exception is
            // printed, and startup goes on to build the store anyway.
            if (lfile.createNewFile())
            {
                logger.info("[" + pdfFile.getName() + "] Locator File Built!");
            }
            else if (!lfile.exists())
            {
                logger.info("[" + pdfFile.getName() + "] Locator File Build Failed!");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The store is built after the file is known to exist or its creation has failed, then
        // filled from lfile.
        locator = new ListStore(lfile);
        locator.load();
        logger.info("[" + pdfFile.getName() + "] Enabled.");
    }
    
    private void onRebuild()
    {
        PluginDescriptionFile pdfFile = this.getDescription();
        String pluginFolder = getDataFolder().getAbsolutePath();
        // The file is read again first, so edits made since startup are kept in the rewrite.
        reloadConfig();
        config = getConfig();
        try
        {
            File file = new File (pluginFolder, "config.yml");
            // Deleting config.yml lets saveConfig below write a fresh file from the in-memory
            // values plus defaults. If the delete fails, the log says so, but saveConfig still
            // runs and overwrites the file.
            if (file.delete())
            {
                logger.info("[" + pdfFile.getName() + " " + pdfFile.getVersion() + "] Configuration Rebuilding...");
            }
            else
            {
                logger.info("[" + pdfFile.getName() + " " + pdfFile.getVersion() + "] Configuration Rebuild Failed!");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        this.config.options().copyDefaults(true);
        saveConfig();
        // The config field is then re-read from cfile, the same file saveConfig has just written.
        config = YamlConfiguration.loadConfiguration(cfile);
        logger.info("[" + pdfFile.getName() + " " + pdfFile.getVersion() + "] Configuration Rebuilt!");
    }
    
    private void onReload()
    {
        PluginDescriptionFile pdfFile = this.getDescription();
        // Only the config field is replaced. The loaded YamlConfiguration has no defaults
        // attached, so a key removed from the file reads as null and every "true" or "false" check
        // on it fails.
        config = YamlConfiguration.loadConfiguration(cfile);
        logger.info("[" + pdfFile.getName() + " " + pdfFile.getVersion() + "] Configuration Reloaded.");
    }

    /**
     * label is the alias the player typed, so each branch below matches on
     * alias text. A label not listed here falls through to the final return true.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
    {

        PluginDescriptionFile pdfFile = this.getDescription();
        // Console and other non-player senders are refused before the alias is checked, since
        // every branch needs the sender's location.
        if (!(sender instanceof Player))
        {
            sender.sendMessage(ChatColor.RED + "You can not use " + ChatColor.DARK_AQUA + pdfFile.getName() + " " + pdfFile.getVersion() + ChatColor.RED + " commands from the console!");
            return true;
        }
        
        Player p = (Player) sender;
        double xd = p.getLocation().getX();
        double yd = p.getLocation().getY();
        double zd = p.getLocation().getZ();
        double pitchd = p.getLocation().getPitch();
        double yawd = p.getLocation().getYaw();
        // Coordinates are rounded down to the block they lie in: x = -3.7 shows as -4, and 5.9 as 5.
        int x = (int) Math.floor(xd);
        int y = (int) Math.floor(yd);
        int z = (int) Math.floor(zd);
        // Pitch and yaw are cast rather than floored, so they truncate toward zero: a pitch of
        // -12.7 becomes -12, and 12.7 becomes 12.
        int pitch = (int) pitchd;
        int yaw = (int) yawd;

        if (label.equalsIgnoreCase("wai"))
        {
            // /wai depends on op status alone; no permission node is consulted.
            if (!p.isOp())
            {
                p.sendMessage(ChatColor.RED + "Sorry, you are not permitted to do this!");
                return true;
            }
            if (args.length == 0)
            {
                p.sendMessage(ChatColor.GOLD + "==[" + ChatColor.AQUA + pdfFile.getName() + " " + pdfFile.getVersion() + ChatColor.GOLD + "]==");
                p.sendMessage(ChatColor.GRAY + "Available Commands");
                p.sendMessage(ChatColor.GREEN + "/wai rebuild" + ChatColor.WHITE + " - " + ChatColor.BLUE + "Rebuild the Config File");
                p.sendMessage(ChatColor.GREEN + "/wai reload" + ChatColor.WHITE + " - " + ChatColor.BLUE + "Reload the Config File");
                p.sendMessage(ChatColor.GREEN + "/tl list" + ChatColor.WHITE + " - " + ChatColor.BLUE + "Shows players with toggled location");
                p.sendMessage(ChatColor.GREEN + "/tl clear" + ChatColor.WHITE + " - " + ChatColor.BLUE + "Clears players with toggled location");
                return true;
            }
            else if (args.length == 1)
            {
                if (args[0].equalsIgnoreCase("reload"))
                {
                    onReload();
                    p.sendMessage("[" + ChatColor.AQUA + pdfFile.getName() + " " + pdfFile.getVersion() + ChatColor.RESET + "] " + ChatColor.GREEN + "Configuration Reloaded.");
                    return true;
                }
                else if (args[0].equalsIgnoreCase("rebuild"))
                {
                    onRebuild();
                    p.sendMessage("[" + ChatColor.AQUA + pdfFile.getName() + " " + pdfFile.getVersion() + ChatColor.RESET + "] " + ChatColor.GREEN + "Configuration Rebuilt.");
                    return true;
                }
            }
            // Any other argument count or unknown subcommand reaches this return with no message.
            return true;
        }
        else if (label.equalsIgnoreCase("locate"))
        {

            if (args.length == 0)
            {
                // For a self lookup, either wai.locate or wai.locate.self is enough. Without them
                // an op passes unless AllowOpAll is exactly "false", so a missing AllowOpAll key
                // lets ops through.
                if (!p.hasPermission("wai.locate") && !p.hasPermission("wai.locate.self"))
                {
                    if (!p.isOp())
                    {
                        p.sendMessage(ChatColor.RED + "Sorry, you are not permitted to do this!");
                        return true;
                    }
                    else if ("false".equals(config.getString("AllowOpAll")))
                    {
                        p.sendMessage(ChatColor.RED + "Sorry, you are not permitted to do this!");
                        return true;
                    }
                }
                // Each value is shown only when its key is exactly "true", so with all three keys
                // off or missing the command replies with nothing.
                if ("true".equals(config.getString("ShowXYZ")))
                {
                    p.sendMessage(ChatColor.GREEN + "Your location is " + x + ", " + y + ", " + z);
                }
                if ("true".equals(config.getString("ShowPitch")))
                {
                    p.sendMessage(ChatColor.GREEN + "Your pitch is " + pitch);
                }
                if ("true".equals(config.getString("ShowYaw")))
                {
                    p.sendMessage(ChatColor.GREEN + "Your yaw is " + yaw);
                }
                return true;
            }
            else
            {
                // Any first argument is taken as a player name, and extra arguments are ignored.
                Player t = Bukkit.getServer().getPlayer(args[0]);
                if (t == null)
                {
                    p.sendMessage(ChatColor.RED + "Specified player " + ChatColor.GOLD + args[0] + ChatColor.RED + " was not found!");
                    return true;
                }
                // wai.locate.bypass skips both the permission tests and the hidden-list check, so
                // a holder of it can locate hidden players.
                if (!p.hasPermission("wai.locate.bypass"))
                {
                    // wai.locate grants locating others; without it an op needs AllowOpAll.
                    if (!p.hasPermission("wai.locate") && !p.isOp())
                    {
                        p.sendMessage(ChatColor.RED + "Sorry, you are not permitted to do this!");
                        return true;
                    }
                    else if (!p.hasPermission("wai.locate") && "false".equals(config.getString("AllowOpAll")))
                    {
                        p.sendMessage(ChatColor.RED + "Sorry, you are not permitted to do this!");
                        return true;
                    }
                    else if (locator.contains(t.getName()))
                    {
                        p.sendMessage(ChatColor.RED + config.getString("LocatorFailed"));
                        return true;
                    }
                }
                double txd = t.getLocation().getX();
                double tyd = t.getLocation().getY();
                double tzd = t.getLocation().getZ();
                double tpitchd = t.getLocation().getPitch();
                double tyawd = t.getLocation().getYaw();
                // Target coordinates are floored and the angles truncated in the same way as the
                // caller's above.
                int tx = (int) Math.floor(txd);
                int ty = (int) Math.floor(tyd);
                int tz = (int) Math.floor(tzd);
                int tpitch = (int) tpitchd;
                int tyaw = (int) tyawd;
                if ("true".equals(config.getString("ShowTargetXYZ")))
                {
                    p.sendMessage(ChatColor.GOLD + t.getDisplayName() + "'s" + ChatColor.GREEN + " location is " + tx + ", " + ty + ", " + tz);
                }
                if ("true".equals(config.getString("ShowTargetPitch")))
                {
                    p.sendMessage(ChatColor.GOLD + t.getDisplayName() + "'s" + ChatColor.GREEN + " pitch is " + tpitch);
                }
                if ("true".equals(config.getString("ShowTargetYaw")))
                {
                    p.sendMessage(ChatColor.GOLD + t.getDisplayName() + "'s" + ChatColor.GREEN + " yaw is " + tyaw);
                }
                return true;
            }
        }
        else if (label.equalsIgnoreCase("ToggleLocator") || label.equalsIgnoreCase("tl"))
        {
            if (args.length == 0)
            {
                // Toggling oneself accepts wai.locate.toggle or wai.locate.toggle.self, with the
                // same op and AllowOpAll fallback as /locate.
                if (!p.hasPermission("wai.locate.toggle") && !p.hasPermission("wai.locate.toggle.self"))
                {
                    if (!p.isOp())
                    {
                        p.sendMessage(ChatColor.RED + "Sorry, you are not permitted to do this!");
                        return true;
                    }
                    else if ("false".equals(config.getString("AllowOpAll")))
                    {
                        p.sendMessage(ChatColor.RED + "Sorry, you are not permitted to do this!");
                        return true;
                    }
                }
                // Membership is flipped: a name absent from the store is added, which hides it,
                // and a name already present is removed.
                if (!locator.contains(p.getName()))
                {
                    locator.add(p.getName());
                    p.sendMessage(ChatColor.GREEN + "You have been hidden!");
                    return true;
                }
                else
                {
                    locator.remove(p.getName());
                    p.sendMessage(ChatColor.GREEN + "You are now visible again!");
                    return true;
                }
            }
            else
            {
                // The list text is built before the subcommand is known, from the store's
                // getValues() as printed by toString.
                String locatorList = locator.getValues().toString();
                if (args.length == 1)
                {
                    if (args[0].equalsIgnoreCase("list"))
                    {
                        // Listing and clearing use nodes under wai.toggle, not wai.locate.toggle.
                        if (!p.hasPermission("wai.toggle.list"))
                        {
                            if (!p.isOp())
                            {
                                p.sendMessage(ChatColor.RED + "Sorry, you are not permitted to do this!");
                                return true;
                            }
                            else if ("false".equals(config.getString("AllowOpAll")))
                            {
                                p.sendMessage(ChatColor.RED + "Sorry, you are not permitted to do this!");
                                return true;
                            }
                        }
                        // An empty store gets its own message, so the caller never sees an empty
                        // list printed.
                        if (locator.getValues().isEmpty())
                        {
                            p.sendMessage(ChatColor.RED + "There are no players in this list!");
                            return true;
                        }
                        p.sendMessage(ChatColor.BLUE + "Players with toggled locations: " + ChatColor.GOLD + locatorList);
                        return true;
                    }
                    else if (args[0].equalsIgnoreCase("clear"))
                    {
                        if (!p.hasPermission("wai.toggle.clear"))
                        {
                            if (!p.isOp())
                            {
                                p.sendMessage(ChatColor.RED + "Sorry, you are not permitted to do this!");
                                return true;
                            }
                            else if ("false".equals(config.getString("AllowOpAll")))
                            {
                                p.sendMessage(ChatColor.RED + "Sorry, you are not permitted to do this!");
                                return true;
                            }
                        }
                        if (locator.getValues().isEmpty())
                        {
                            p.sendMessage(ChatColor.RED + "There are no players in this list!");
                            return true;
                        }
                        // Empties the store. onDisable's save later writes whatever the store then
                        // holds to locator.yml.
                        locator.clearValues();
                        p.sendMessage(ChatColor.BLUE + "Location Toggles cleared!");
                        return true;
                    }
                }

                // This is reached with one argument that is neither list nor clear, or with two or
                // more arguments; args[0] is then used as a player name, so a lone list or clear
                // never reaches this lookup.
                Player t = Bukkit.getServer().getPlayer(args[0]);
                if (t == null)
                {
                    p.sendMessage(ChatColor.RED + "Specified player " + ChatColor.GOLD + args[0] + ChatColor.RED + " was not found!");
                    return true;
                }
                else
                {
                    // Toggling someone else needs both wai.locate.toggle.others and
                    // wai.locate.toggle. Lacking either, only an op passes, and only while
                    // AllowOpAll is not "false".
                    if (!p.hasPermission("wai.locate.toggle.others") || !p.hasPermission("wai.locate.toggle"))
                    {
                        if (!p.isOp())
                        {
                            p.sendMessage(ChatColor.RED + "Sorry, you are not permitted to do this!");
                            return true;
                        }
                        else if ("false".equals(config.getString("AllowOpAll")))
                        {
                            p.sendMessage(ChatColor.RED + "Sorry, you are not permitted to do this!");
                            return true;
                        }
                    }
                }
                // The name is stored by getName(), the same name /locate checks, so the change
                // applies to the next lookup of that player.
                if (!locator.contains(t.getName()))
                {
                    locator.add(t.getName());
                    p.sendMessage(ChatColor.GOLD + t.getName() + ChatColor.GREEN + " has been hidden!");
                    return true;
                }
                else
                {
                    locator.remove(t.getName());
                    p.sendMessage(ChatColor.GOLD + t.getName() + ChatColor.GREEN + " is now visible!");
                    return true;
                }
            }
        }
        // Aliases not matched above also return true, so Bukkit never shows the command's usage
        // text.
        return true;
    }
}
