// Stands in for Paper's PluginCommand: a command from plugin.yml and its executor.
package org.bukkit.command;

public final class Command {

    public CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }
}
