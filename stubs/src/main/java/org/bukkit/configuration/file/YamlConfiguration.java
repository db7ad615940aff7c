// Stand-in for the Bukkit API: only the members the WAI plug-ins call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;

public class YamlConfiguration extends FileConfiguration
{
    /** A new configuration with no defaults; a missing file gives an empty one. */
    public static YamlConfiguration loadConfiguration(File file)
    {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists())
        {
            try (Reader reader = Files.newBufferedReader(file.toPath()))
            {
                config.load(reader);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return config;
    }
}
