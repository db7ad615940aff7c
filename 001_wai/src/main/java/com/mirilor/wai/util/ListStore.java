/*
 * Keeps names in memory: load fills the list from the file, and save writes it back one name per
 * line. Changes made with add, remove or clearValues reach the file only when save is called.
 */
package com.mirilor.wai.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * A list of names kept in a file, one name a line.
 */
public class ListStore
{
    private final File file;
    private final ArrayList<String> values = new ArrayList<String>();

    public ListStore(File file)
    {
        this.file = file;
    }

    /** Reads the file in place of what the list held. */
    public void load()
    {
        try
        {
            // The list is cleared first and readAllLines throws before anything is added, so a
            // file that can't be read leaves the list empty rather than holding old names.
            values.clear();
            for (String line : Files.readAllLines(file.toPath()))
            {
                // Blank lines are skipped and kept lines are trimmed, so "  Bob " loads as "Bob".
                if (!line.trim().isEmpty())
                {
                    values.add(line.trim());
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void save()
    {
        try
        {
            Files.write(file.toPath(), values);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public boolean contains(String value)
    {
        return values.contains(value);
    }

    public void add(String value)
    {
        values.add(value);
    }

    public void remove(String value)
    {
        values.remove(value);
    }

    public ArrayList<String> getValues()
    {
        // Returns the list itself, not a copy, so changes made through it are what save writes.
        return values;
    }

    public void clearValues()
    {
        values.clear();
    }
}
