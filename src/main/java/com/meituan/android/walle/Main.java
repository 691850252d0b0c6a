/*
 * Command-line entry for the walle tool: registers five subcommands with JCommander, parses the
 * arguments, handles the global version and help flags, then runs the chosen subcommand's parse. A
 * parse error prints the message and usage and exits with status 1.
 */
package com.meituan.android.walle;

import com.meituan.android.walle.commands.Batch2Command;
import com.meituan.android.walle.commands.BatchCommand;
import com.meituan.android.walle.commands.IWalleCommand;
import com.meituan.android.walle.commands.PutCommand;
import com.meituan.android.walle.commands.RemoveCommand;
import com.meituan.android.walle.commands.ShowCommand;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.ParameterException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class Main {

    /**
     * Needed because the command map and its entry set are raw types.
     */
    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        Map commands = new HashMap();
        commands.put("show", new ShowCommand());
        commands.put("rm", new RemoveCommand());
        commands.put("put", new PutCommand());
        commands.put("batch", new BatchCommand());
        commands.put("batch2", new Batch2Command());
        WalleCommandLine line = new WalleCommandLine();
        JCommander parser = new JCommander(line);
        parser.addConverterFactory(new console.ConverterRegistry());
        // Each key becomes the subcommand name typed on the command line.
        for (Map.Entry entry : (Set<Map.Entry>) commands.entrySet()) {
            parser.addCommand((String) entry.getKey(), entry.getValue());
        }
        try {
            parser.parse(args);
        } catch (ParameterException e) {
            System.out.println(e.getMessage());
            parser.usage();
            System.exit(1);
            return;
        }
        // Global flags are handled first; a named subcommand still runs afterwards even when -v or
        // -h was given.
        line.parse(parser);
        String command = parser.getParsedCommand();
        // A null command means no subcommand was named, so only the global flags take effect.
        if (command != null) {
            ((IWalleCommand) commands.get(command)).parse();
        }
    }
}
