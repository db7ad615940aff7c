// Stand-in for the Bukkit API: only the members the WAI plug-ins and the console server call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin
{
    private PluginDescriptionFile description;
    private File dataFolder;
    private FileConfiguration config;

    /** Called by the server before onEnable. */
    public final void init(PluginDescriptionFile description, File dataFolder)
    {
        this.description = description;
        this.dataFolder = dataFolder;
    }

    public PluginDescriptionFile getDescription()
    {
        return description;
    }

    public File getDataFolder()
    {
        return dataFolder;
    }

    public void onEnable()
    {
    }

    public void onDisable()
    {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
    {
        return false;
    }

    private File configFile()
    {
        return new File(dataFolder, "config.yml");
    }

    private InputStream bundledConfig()
    {
        return getClass().getResourceAsStream("/config.yml");
    }

    /** config.yml from the data folder over the bundled config.yml as defaults, loaded once. */
    public FileConfiguration getConfig()
    {
        if (config == null)
        {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig()
    {
        config = YamlConfiguration.loadConfiguration(configFile());
        try (InputStream bundled = bundledConfig())
        {
            YamlConfiguration defaults = new YamlConfiguration();
            // Without a bundled config.yml, the null stream throws an uncaught
            // NullPointerException here, whereas Bukkit's reloadConfig then just sets no defaults.
            defaults.load(new InputStreamReader(bundled, StandardCharsets.UTF_8));
            config.setDefaults(defaults);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void saveConfig()
    {
        try
        {
            getConfig().save(configFile());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /** Copies the bundled config.yml to the data folder only when the file is absent. */
    public void saveDefaultConfig()
    {
        if (configFile().exists())
        {
            return;
        }
        try (InputStream bundled = bundledConfig())
        {
            dataFolder.mkdirs();
            // With no bundled config.yml this throws NullPointerException, whereas Bukkit's
            // saveDefaultConfig throws IllegalArgumentException.
            Files.copy(bundled, configFile().toPath());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
