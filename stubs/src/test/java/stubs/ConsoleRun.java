package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.rules.TemporaryFolder;

/**
 * For the parts' tests: starts the plug-in on the class path in the console server, as the README
 * does, with a new folder for each test.
 */
public class ConsoleRun extends TemporaryFolder
{
    /** Runs the server over the lines and gives what it printed; a Runnable among them runs when the server reaches it. */
    public String run(Object... lines) throws Exception
    {
        Iterator<Object> next = Arrays.asList(lines).iterator();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ConsoleServer(getRoot(), new PrintStream(bytes, true)).run(new BufferedReader(Reader.nullReader())
        {
            @Override
            public String readLine()
            {
                while (next.hasNext())
                {
                    Object line = next.next();
                    if (line instanceof String)
                    {
                        return (String) line;
                    }
                    ((Runnable) line).run();
                }
                return null;
            }
        });
        return bytes.toString();
    }

    /** A file in the plug-in's data folder. */
    public File file(String name)
    {
        return new File(getRoot(), "plugins/WAI/" + name);
    }

    public String read(String name) throws IOException
    {
        return Files.readString(file(name).toPath());
    }

    public void write(String name, String text) throws IOException
    {
        file(name).getParentFile().mkdirs();
        Files.writeString(file(name).toPath(), text);
    }

    /** Replaces text in config.yml, when the server reaches it. */
    public Runnable editConfig(String from, String to)
    {
        return () ->
        {
            try
            {
                write("config.yml", read("config.yml").replace(from, to));
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
        };
    }
}
