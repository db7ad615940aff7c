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

/**
 * For the parts' tests: starts the plug-in on the class path in the console server, as the README does.
 */
public final class ConsoleRun
{
    /** Runs the server over the lines and gives what it printed; a Runnable among them runs when the server reaches it. */
    public static String run(File root, Object... lines) throws Exception
    {
        Iterator<Object> next = Arrays.asList(lines).iterator();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ConsoleServer(root, new PrintStream(bytes, true)).run(new BufferedReader(Reader.nullReader())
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

    /** Replaces text in a file, when the server reaches it. */
    public static Runnable edit(File file, String from, String to)
    {
        return () ->
        {
            try
            {
                Files.writeString(file.toPath(), Files.readString(file.toPath()).replace(from, to));
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
        };
    }
}
