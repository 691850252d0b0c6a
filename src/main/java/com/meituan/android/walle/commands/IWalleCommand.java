package com.meituan.android.walle.commands;

/**
 * A subcommand. Main calls parse() after the parser has filled the command's fields.
 */
public interface IWalleCommand {
    void parse();
}
