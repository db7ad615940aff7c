// Stand-in for the Bukkit API: a flat YAML configuration, read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class FileConfiguration
{
    private final Map<String, Object> values = new LinkedHashMap<>();
    private FileConfiguration defaults;
    private final Options options = new Options();

    public static class Options
    {
        private boolean copyDefaults;

        public Options copyDefaults(boolean value)
        {
            copyDefaults = value;
            return this;
        }
    }

    public Options options()
    {
        return options;
    }

    public void setDefaults(FileConfiguration defaults)
    {
        this.defaults = defaults;
    }

    /** The value's text, else the default's text, else null. */
    public String getString(String path)
    {
        // The path is one flat key here, whereas Bukkit's getString also follows dotted paths into
        // nested sections.
        Object value = values.get(path);
        if (value == null && defaults != null)
        {
            return defaults.getString(path);
        }
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Unlike Bukkit's load, this declares no IOException or InvalidConfigurationException.
     */
    public void load(Reader reader)
    {
        Map<String, Object> loaded = new Yaml().load(reader);
        values.clear();
        if (loaded != null)
        {
            values.putAll(loaded);
        }
    }

    /** Writes the values, and the defaults under them when copyDefaults is set. */
    public void save(File file) throws IOException
    {
        Map<String, Object> out = new LinkedHashMap<>();
        if (options.copyDefaults && defaults != null)
        {
            out.putAll(defaults.values);
        }
        out.putAll(values);
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(dump).dump(out));
    }
}
