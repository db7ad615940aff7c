/*
 * Runs a Bukkit plugin that tells a player the block coordinates, pitch and yaw of themselves or
 * of another online player, with config keys choosing which of those parts are shown. onCommand
 * dispatches on the typed label: "wai" rebuilds or reloads the config for ops, "locate" reports
 * positions, and "ToggleLocator" adds or removes names in the locator list. That list is the only
 * state shared between commands and is held only in memory, never written to the config.
 */
package com.mirilor.wai;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	/**
	 * Logging through the logger named "Minecraft" puts these lines in the server's main log.
	 */
	public final Logger logger = Logger.getLogger("Minecraft");
	public static Main plugin;
	/**
	 * Names of players hidden from /locate. /ToggleLocator adds a name only when it is absent, so
	 * each name appears at most once, and /locate checks it unless the sender has
	 * wai.locate.bypass.
	 */
	ArrayList<String> locator = new ArrayList<String>();

	@Override
	public void onDisable(){
		PluginDescriptionFile pdfFile = this.getDescription();
		
		logger.info(pdfFile.getName() + " " + pdfFile.getVersion() + " has been disabled.");
	}
	
	@Override
	public void onEnable(){
		// Config
		PluginDescriptionFile pdfFile = this.getDescription();
			// copyDefaults merges keys from the bundled config into the loaded one, and saveConfig
			// then writes the merged result to disk, so newly added keys reach an existing file.
			getConfig().options().copyDefaults(true);
			saveConfig();
		
		logger.info(pdfFile.getName() + " " + pdfFile.getVersion() + " has been enabled.");
	}
	
	public void onRebuild(){
		// Config
				PluginDescriptionFile pdfFile = this.getDescription();
					// saveDefaultConfig writes the bundled file only when none exists, and
					// reloadConfig then reads from disk, so a file that has just been written is
					// picked up.
					saveDefaultConfig();
					reloadConfig();
				
				logger.info("[" + pdfFile.getName() + " " + pdfFile.getVersion() + "] Configuration Rebuilt.");
	}
	
	public void onReload(){
		// Config
				PluginDescriptionFile pdfFile = this.getDescription();
					reloadConfig();
				
				logger.info("[" + pdfFile.getName() + " " + pdfFile.getVersion() + "] Configuration Reloaded.");
	}
	
	/**
	 * label is the alias the sender typed; every branch below compares it
	 * case-insensitively.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Config and Descriptions
		PluginDescriptionFile pdfFile = this.getDescription();
		
		// Console
		if (sender instanceof Player) {  
			}
		else {
			// Rejecting non-players here is what makes the later cast to Player safe.
			sender.sendMessage(ChatColor.RED + "You can not use " + ChatColor.DARK_AQUA + pdfFile.getName() + " " + pdfFile.getVersion() + ChatColor.RED + " commands from the console!");
			return true;
		}
				
		
		// Player
		Player p = (Player) sender;
		
		// Strings
		String np = ChatColor.RED + "Sorry, you are not permitted to do this!";
		
		// Localized Numerical Variables of actual player.
		double xd = p.getLocation().getX();
		double yd = p.getLocation().getY();
		double zd = p.getLocation().getZ();
		double pitchd = p.getLocation().getPitch();
		double yawd = p.getLocation().getYaw();
		// Coordinates are rounded down to their block, so an X of -3.7 is shown as -4 and 3.7 as 3.
		int x = (int)Math.floor(xd);
		int y = (int)Math.floor(yd);
		int z = (int)Math.floor(zd);
		// Pitch and yaw are truncated toward zero rather than floored, so -12.9 becomes -12 while
		// X -12.9 becomes -13.
		int pitch = (int)pitchd;
		int yaw = (int)yawd;
		
		// Composite Main Command
		if (label.equalsIgnoreCase("wai")){
			if (!(p.isOp())){
				p.sendMessage(np);
				return true;
			}
			// After printing help this does not return; the later label checks fail and the method
			// ends at the final return true. An unknown subcommand also falls through with no
			// message.
			if (args.length == 0){
				p.sendMessage(ChatColor.GOLD + "==[" + ChatColor.AQUA + pdfFile.getName() + " " + pdfFile.getVersion() + ChatColor.GOLD + "]==");
				p.sendMessage(ChatColor.GRAY + "Available Commands");
				p.sendMessage(ChatColor.GREEN + "/wai rebuild" + ChatColor.WHITE + " - " + ChatColor.BLUE + "Rebuild the Config File");
				p.sendMessage(ChatColor.GREEN + "/wai reload" + ChatColor.WHITE + " - " + ChatColor.BLUE + "Reload the Config File");
			}
			if (args.length > 0 && args[0].equalsIgnoreCase("rebuild")){
				onRebuild();
				return true;
			}
			if (args.length > 0 && args[0].equalsIgnoreCase("reload")){
				onReload();
				return true;
			}
		}
		
		// /Locate Command
			if (label.equalsIgnoreCase("locate")){
				if (args.length == 0){
					// Self-locating needs both wai.locate.self and wai.locate. Without them, an op
					// is still allowed unless AllowOpAll is exactly "false"; a missing key gives
					// null, which is not "false", so the op passes.
					if (!(p.hasPermission("wai.locate.self")) || !(p.hasPermission("wai.locate"))){
						if (!(p.isOp())){
							p.sendMessage(np);
							return true;
						}
						if ("false".equals(getConfig().getString("AllowOpAll"))){
							p.sendMessage(np);
							return true;
						}
					}
					
					// Flags are compared as the string "true", so a missing key shows nothing for
					// that part.
					if ("true".equals(getConfig().getString("ShowXYZ"))){
						p.sendMessage(ChatColor.GREEN + "Your location is " + x + ", " + y + ", " + z);
					}
					if ("true".equals(getConfig().getString("ShowPitch"))){
						p.sendMessage(ChatColor.GREEN + "Your pitch is " + pitch);
					}
					if ("true".equals(getConfig().getString("ShowYaw"))){
						p.sendMessage(ChatColor.GREEN + "Your yaw is " + yaw);
					}
					// The error appears only when all three keys are exactly "false"; if they are
					// missing, the player gets no output at all.
					if ("false".equals(getConfig().getString("ShowXYZ")) && "false".equals(getConfig().getString("ShowPitch")) && "false".equals(getConfig().getString("ShowYaw"))){
						p.sendMessage(ChatColor.RED + "An error occured. Please contact an administrator. [" + pdfFile.getName() + "] Error: 141");
					}
					return true;
					}
				else {
					if (!(p.hasPermission("wai.locate"))){
						if (!(p.isOp())){
							p.sendMessage(np);
							return true;
						}
						if ("false".equals(getConfig().getString("AllowOpAll"))){
							p.sendMessage(np);
							return true;
						}
					}
					// getPlayer returns null when no online player matches, and that case is
					// handled next.
					Player t = Bukkit.getServer().getPlayer(args[0]);
					if (t==null) {
						p.sendMessage(ChatColor.RED + "Specified player " + ChatColor.GOLD + args[0] + ChatColor.RED + " was not found!");
						return true;
					}
					if (!(p.hasPermission("wai.locate.bypass"))){
						// Hidden status is keyed on getName(), the same value that /ToggleLocator
						// stores.
						if (locator.contains(t.getName())){
							p.sendMessage(ChatColor.RED + getConfig().getString("LocatorFailed"));
							return true;
						}
					}
			// Localized Numerical Variables of target player.
					double txd = t.getLocation().getX();
					double tyd = t.getLocation().getY();
					double tzd = t.getLocation().getZ();
					double tpitchd = t.getLocation().getPitch();
					double tyawd = t.getLocation().getYaw();
					int tx = (int)Math.floor(txd);
					int ty = (int)Math.floor(tyd);
					int tz = (int)Math.floor(tzd);
					int tpitch = (int)tpitchd;
					int tyaw = (int)tyawd;
					if ("true".equals(getConfig().getString("ShowTargetXYZ"))){
						p.sendMessage(ChatColor.GOLD + t.getDisplayName() + "'s" + ChatColor.GREEN + " location is " + tx + ", " + ty + ", " + tz);
					}
					if ("true".equals(getConfig().getString("ShowTargetPitch"))){
						p.sendMessage(ChatColor.GOLD + t.getDisplayName() + "'s" + ChatColor.GREEN + " pitch is " + tpitch);
					}
					if ("true".equals(getConfig().getString("ShowTargetYaw"))){
						p.sendMessage(ChatColor.GOLD + t.getDisplayName() + "'s" + ChatColor.GREEN + " yaw is " + tyaw);
					}
					// Every path through these nested checks returns true, the same result as the
					// final return below; only the all-"false" case sends a message.
					if ("false".equals(getConfig().getString("ShowTargetXYZ"))){
						if ("false".equals(getConfig().getString("ShowTargetPitch"))){
							if ("false".equals(getConfig().getString("ShowTargetYaw"))){
								p.sendMessage(ChatColor.RED + "An error occured. Please contact an administrator. [" + pdfFile.getName() + "] Error: 141");
								return true;
							}
							else {
								return true;
							}
						}
						return true;
					}
					return true;
				}
			}
			
		// /ToggleLocator
			if (label.equalsIgnoreCase("ToggleLocator")){
				if (args.length == 0){
					// Both permissions are required, and unlike /locate, ops get no fallback here.
					if (!(p.hasPermission("wai.locate.toggle.self")) || !(p.hasPermission("wai.locate.toggle"))){
						p.sendMessage(np);
						return true;
					}
					// Toggling sends no confirmation, so the player cannot see the resulting
					// state.
					if (!(locator.contains(p.getName()))){
						locator.add(p.getName());
						return true;
					}
					else {
						locator.remove(p.getName());
						return true;
					}
				}
				else {
					// The target is looked up before the permission check, so an unpermitted
					// sender still gets the not-found message for an unknown name.
					Player t = Bukkit.getServer().getPlayer(args[0]);
					if (t==null) {
						p.sendMessage(ChatColor.RED + "Specified player " + ChatColor.GOLD + args[0] + ChatColor.RED + " was not found!");
						return true;
					}
					if (!(p.hasPermission("wai.locate.toggle.others")) || !(p.hasPermission("wai.locate.toggle"))){
						p.sendMessage(np);
						return true;
					}
					if (!(locator.contains(t.getName()))){
						locator.add(t.getName());
						return true;
					}
					else {
						locator.remove(t.getName());
						return true;
					}
				}
			}
			// Returning true for every label stops Bukkit from printing the command's usage text.
			return true;
			}
}
