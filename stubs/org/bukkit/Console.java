// Stands in for the Paper server's console: loads the plug-in through plugin.yml, keeps the players, the tick clock and an economy behind Vault, and plays the lines typed or piped in.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Console {

    final Map<String, Player> players = new LinkedHashMap<>();

    final Map<String, Command> commands = new HashMap<>();

    final BukkitScheduler scheduler = new BukkitScheduler();

    final PluginManager pluginManager = new PluginManager();

    final ServicesManager services = new ServicesManager();

    private final Economy economy;

    private final JavaPlugin plugin;

    // Arguments: the server folder (target/server unless given) and no-economy to leave Vault's economy out.
    public Console(String... args) throws ReflectiveOperationException {
        Bukkit.server = this;

        economy = Arrays.asList(args).contains("no-economy") ? null : new Economy();

        if (economy != null) {
            services.register(Economy.class, economy);
        }

        Map<String, Object> description = new Yaml().load(Console.class.getResourceAsStream("/plugin.yml"));

        for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put(name.toString(), new Command());
        }

        String folder = args.length > 0 && !args[0].equals("no-economy") ? args[0] : "target/server";

        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.dataFolder = new File(folder, "plugins/SecureTrade");
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console(args);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));

        for (String line = input.readLine(); line != null; line = input.readLine()) {
            try {
                console.line(line);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
    }

    public void line(String line) {
        String[] words = line.trim().split("\\s+");

        if (words[0].isEmpty() || words[0].startsWith("#")) {
            return;
        }

        if (words.length > 1 && words[1].startsWith("/")) {
            Command command = commands.get(words[1].substring(1));
            // The executor's result is dropped here, whereas Bukkit sends the plugin.yml usage
            // text when onCommand returns false.
            command.executor.onCommand(players.get(words[0]), command, words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
            return;
        }

        Player player = words.length > 1 ? players.get(words[1]) : null;
        Inventory view = player == null ? null : player.view;

        switch (words[0]) {
            case "stop" -> plugin.onDisable();
            case "join" -> players.put(words[1], new Player(words[1], location(words)));
            case "tp" -> player.location = location(words);
            case "perm" -> player.permissions.add(words[2]);
            case "give" -> player.getInventory().addItem(new ItemStack(Material.valueOf(words[2]), Integer.parseInt(words[3])));
            case "balance" -> economy.depositPlayer(player, Double.parseDouble(words[2]) - economy.getBalance(player));
            case "close" -> player.closeInventory();
            case "damage" -> pluginManager.callEvent(new EntityDamageEvent(player));
            case "show" -> show(player);
            case "wait" -> {
                for (int i = 0; i < Integer.parseInt(words[1]) * 20; i++) {
                    scheduler.tick();
                }
            }
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(player));
                players.remove(words[1]);
            }
            case "put" -> {
                int from = Integer.parseInt(words[2]);
                int slot = Integer.parseInt(words[3]);

                // One click on the window slot swaps it with the inventory slot here. In the game
                // the item is first picked up onto the cursor, which fires its own click in the
                // player's inventory.
                if (call(player, new InventoryClickEvent(view, player, slot, ClickType.LEFT))) {
                    ItemStack placed = player.getInventory().getItem(from);
                    player.getInventory().setItem(from, view.getItem(slot));
                    view.setItem(slot, placed);
                }
            }
            case "click" -> {
                int slot = Integer.parseInt(words[2]);
                ClickType click = words.length < 4 ? ClickType.LEFT : words[3].equals("shift") ? ClickType.SHIFT_LEFT : ClickType.DOUBLE_CLICK;

                // An allowed click on a filled window slot sends its item straight to the player's
                // inventory here, not onto the cursor as in the game.
                if (call(player, new InventoryClickEvent(view, player, slot, click)) && slot < view.getSize() && view.getItem(slot) != null) {
                    player.getInventory().addItem(view.getItem(slot));
                    view.setItem(slot, null);
                }
            }
            case "drag" -> {
                Set<Integer> slots = new TreeSet<>();

                for (int i = 3; i < words.length; i++) {
                    slots.add(Integer.parseInt(words[i]));
                }

                int from = Integer.parseInt(words[2]);

                // The dragged stack comes from an inventory slot here, not the cursor as in the
                // game. It is split evenly and the remainder stays in that slot: 5 items over 2
                // slots put 2 in each and leave 1.
                if (call(player, new InventoryDragEvent(view, player, slots))) {
                    ItemStack stack = player.getInventory().getItem(from);
                    int each = stack.getAmount() / slots.size();

                    for (int slot : slots) {
                        ItemStack part = stack.clone();
                        part.setAmount(each);
                        view.setItem(slot, part);
                    }

                    stack.setAmount(stack.getAmount() - each * slots.size());
                    player.getInventory().setItem(from, stack.getAmount() == 0 ? null : stack);
                }
            }
            default -> System.out.println("unknown line: " + line);
        }
    }

    // Calls the event and tells whether what it stands for may go ahead.
    private boolean call(Player player, Event event) {
        pluginManager.callEvent(event);

        if (event.isCancelled()) {
            System.out.println("[" + player.getName() + "] cancelled");
        }

        return !event.isCancelled();
    }

    // After the name: WORLD X Y Z, or the default world at 0 64 0.
    private static Location location(String[] words) {
        return words.length < 6
            ? new Location(new World("world"), 0, 64, 0)
            : new Location(new World(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]));
    }

    private void show(Player player) {
        System.out.println("[" + player.getName() + "] inventory:" + slots(player.getInventory())
            + " balance: " + (economy == null ? "none" : economy.format(economy.getBalance(player))));

        if (player.view != null) {
            System.out.println("[" + player.getName() + "] view '" + PlainTextComponentSerializer.plainText().serialize(player.view.title) + "':" + slots(player.view));
        }
    }

    // Each slot that holds an item, but the border panes.
    private static String slots(Inventory inventory) {
        StringBuilder text = new StringBuilder();

        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);

            if (item != null && item.getType() != Material.GRAY_STAINED_GLASS_PANE) {
                text.append(' ').append(slot).append(' ').append(item).append(';');
            }
        }

        return text.toString();
    }
}
