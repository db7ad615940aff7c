// Stand-in for a Minecraft server: no world and no network. It loads the one plug-in that
// plugin.yml on the class path names, and reads console lines that join players and run commands.
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleServer implements Server
{
    private static final String USAGE = "Lines: join NAME X Y Z YAW PITCH [op] [node ...] | NAME /label args | /label args | stop";
    private final Map<String, Player> players = new HashMap<>();
    private final Logger logger = Logger.getLogger("Minecraft");
    private final CommandSender console = message -> print("console", message);
    private final File root;
    private final PrintStream out;
    private PluginDescriptionFile description;

    private final Handler log = new Handler()
    {
        @Override
        public void publish(LogRecord record)
        {
            out.println("[log] " + record.getMessage());
        }

        @Override
        public void flush()
        {
        }

        @Override
        public void close()
        {
        }
    };

    public ConsoleServer(File root, PrintStream out)
    {
        this.root = root;
        this.out = out;
    }

    /** The one argument is the folder that holds plugins/NAME/, the plug-in's data folder. */
    public static void main(String[] args) throws Exception
    {
        new ConsoleServer(new File(args.length > 0 ? args[0] : "."), System.out).run(new BufferedReader(new InputStreamReader(System.in)));
    }

    /** Enables the plug-in, handles each line until stop or the end of input, then disables it. */
    public void run(BufferedReader in) throws Exception
    {
        logger.setUseParentHandlers(false);
        logger.addHandler(log);
        // Each run sets the server again, which the stub Bukkit allows, whereas Bukkit's setServer
        // throws once a server is already set.
        Bukkit.setServer(this);
        try (InputStream yml = ConsoleServer.class.getClassLoader().getResourceAsStream("plugin.yml"))
        {
            description = new PluginDescriptionFile(yml);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(root, "plugins" + File.separator + description.getName()));
        plugin.onEnable();
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop"))
        {
            String[] words = line.trim().split("\\s+");
            try
            {
                if (words[0].equals("join") && words.length >= 7)
                {
                    join(words);
                }
                else if (words[0].startsWith("/"))
                {
                    dispatch(plugin, console, words, 0);
                }
                else if (players.containsKey(words[0].toLowerCase()) && words.length > 1 && words[1].startsWith("/"))
                {
                    dispatch(plugin, players.get(words[0].toLowerCase()), words, 1);
                }
                else if (!words[0].isEmpty())
                {
                    out.println(USAGE);
                }
            }
            catch (NumberFormatException e)
            {
                out.println(USAGE);
            }
        }
        plugin.onDisable();
        logger.removeHandler(log);
    }

    private void join(String[] words)
    {
        Location location = new Location(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
            Float.parseFloat(words[5]), Float.parseFloat(words[6]));
        Set<String> nodes = new HashSet<>(Arrays.asList(words).subList(7, words.length));
        boolean op = nodes.remove("op");
        players.put(words[1].toLowerCase(), new ConsolePlayer(words[1], location, op, nodes));
        out.println(words[1] + " joined");
    }

    /** Matches the typed label, ignoring case, against plugin.yml's commands and their aliases. */
    private void dispatch(JavaPlugin plugin, CommandSender sender, String[] words, int at)
    {
        String label = words[at].substring(1);
        String[] args = Arrays.copyOfRange(words, at + 1, words.length);
        for (Map.Entry<String, Map<String, Object>> command : description.getCommands().entrySet())
        {
            Object aliases = command.getValue() == null ? null : command.getValue().get("aliases");
            List<?> names = aliases instanceof List ? (List<?>) aliases : Arrays.asList(aliases);
            if (command.getKey().equalsIgnoreCase(label) || names.stream().anyMatch(a -> label.equalsIgnoreCase(String.valueOf(a))))
            {
                plugin.onCommand(sender, new Command(), label, args);
                return;
            }
        }
        sender.sendMessage("Unknown command: /" + label);
    }

    @Override
    public Player getPlayer(String name)
    {
        // Only the whole name matches here, whereas Bukkit's getPlayer also returns an online
        // player whose name begins with the given text.
        return players.get(name.toLowerCase());
    }

    private void print(String name, String message)
    {
        out.println("[" + name + "] " + message.replaceAll("\u00a7.", ""));
    }

    private class ConsolePlayer implements Player
    {
        private final String name;
        private final Location location;
        private final boolean op;
        private final Set<String> nodes;

        ConsolePlayer(String name, Location location, boolean op, Set<String> nodes)
        {
            this.name = name;
            this.location = location;
            this.op = op;
            this.nodes = nodes;
        }

        @Override
        public void sendMessage(String message)
        {
            print(name, message);
        }

        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public String getDisplayName()
        {
            return name;
        }

        @Override
        public Location getLocation()
        {
            return location;
        }

        @Override
        public boolean isOp()
        {
            return op;
        }

        @Override
        public boolean hasPermission(String node)
        {
            // Op status plays no part here, whereas in Bukkit an op also holds any node that is
            // not set for the player and is either unregistered or defaults to op.
            return nodes.contains(node);
        }
    }
}
