/*
 * Reads the trade command and passes each form to the trade manager. money takes an amount, accept
 * and deny take an optional requester name, and any other first word is taken as the name of a
 * player to send a request to. Non-player senders are ignored. Every path returns true, so bad
 * input is answered with the plugin's own usage message.
 */
package dev.qfx.securetrade.command;

import dev.qfx.securetrade.Messages;
import dev.qfx.securetrade.trade.TradeManager;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class TradeCommand implements CommandExecutor {

    private final TradeManager manager;

    private final Messages messages;

    public TradeCommand(TradeManager manager, Messages messages) {
        this.manager = manager;
        this.messages = messages;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Trades move items between inventories, so only players take part.
        if (!(sender instanceof Player player)) {
            return true;
        }

        if (args.length == 0) {
            messages.send(player, "usage");
            return true;
        }

        // Only the action word is lowercased; a name given as the first word is looked up as
        // typed, from args[0].
        String action = args[0].toLowerCase();

        if (action.equals("money")) {
            try {
                // A missing amount (money with nothing after it) or a non-number such as lots both
                // land in the catch and show usage. A negative number parses fine here, so any
                // check on it is setMoney's.
                manager.setMoney(player, Double.parseDouble(args[1]));
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                messages.send(player, "usage");
            }

            return true;
        }

        boolean answer = action.equals("accept") || action.equals("deny");

        // With no name, accept and deny take the pending request from anyone.
        String name = answer
            ? (args.length > 1 ? args[1] : null)
            : args[0];

        Player other = name == null ? null : Bukkit.getPlayerExact(name);

        if (name != null && other == null) {
            messages.send(player, "player-not-found");
        } else if (action.equals("accept")) {
            manager.accept(player, other);
        } else if (action.equals("deny")) {
            manager.deny(player, other);
        } else {
            manager.request(player, other);
        }

        return true;
    }
}
