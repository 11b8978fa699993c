// Stand-in for the game server that loads a Bukkit plug-in (no such server can be had here). It does the host's
// part only: it loads the plug-in named by plugin.yml, ticks its scheduler, hands it events and commands typed at
// the console, and prints what it broadcasts, logs and sends.
package org.bukkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Console lines: {@code <command> [args]} run as the console; {@code tab <command> [args]} prints completions;
 * {@code player <name> <world> /<command line>} is typed by that player; {@code kill <name|-> <world> <xp>
 * <item>:<amount>:<max stack> ...} is a mob killed by that player (or none); {@code stop} ends the server.
 */
public final class Server {

    /** Nanoseconds between ticks: 20 ticks a second. */
    private static final long TICK_NANOS = 50_000_000L;

    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PrintStream out;
    private JavaPlugin plugin;

    public Server(PrintStream out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(System.out);
        server.enable(Path.of("plugins"));

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ex) {
                server.print("Console closed: " + ex);
            }
            // The end of input stops the server.
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        // Ticks and console lines share this one thread; a line waits at most until the next tick.
        long nextTick = System.nanoTime();
        while (true) {
            String line = lines.poll(nextTick - System.nanoTime(), TimeUnit.NANOSECONDS);
            if (line == null) {
                server.tick();
                nextTick += TICK_NANOS;
                continue;
            }
            try {
                if (!server.console(line)) {
                    break;
                }
            } catch (RuntimeException | ReflectiveOperationException ex) {
                server.print("Error in '" + line + "': " + ex);
            }
        }
        server.disable();
    }

    /**
     * Reads plugin.yml from the class path, creates its main class with the data folder
     * {@code pluginsFolder/<name>}, declares its commands and enables it.
     */
    public void enable(Path pluginsFolder) throws IOException, ReflectiveOperationException {
        Map<?, ?> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = description.get("name").toString();
        if (description.get("commands") instanceof Map<?, ?> declared) {
            declared.keySet().forEach(command -> commands.put(command.toString(), new PluginCommand()));
        }
        plugin = (JavaPlugin) Class.forName(description.get("main").toString()).getDeclaredConstructor().newInstance();
        plugin.init(this, pluginsFolder.resolve(name), name);
        plugin.onEnable();
    }

    public void disable() {
        plugin.onDisable();
    }

    /**
     * Handles one console line; false when it stops the server.
     */
    public boolean console(String line) throws ReflectiveOperationException {
        String[] words = line.stripLeading().split(" ", -1);
        switch (words[0]) {
            case "stop" -> {
                return false;
            }
            case "tab" -> {
                PluginCommand command = commands.get(words[1].toLowerCase(Locale.ROOT));
                print(command == null ? "Unknown command."
                        : String.join(" ", command.tabComplete(this::print, words[1],
                                Arrays.copyOfRange(words, 2, words.length))));
            }
            case "player" -> {
                String[] parts = line.stripLeading().split(" ", 4);
                Player player = player(parts[1], parts[2]);
                PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, parts[3]);
                pluginManager.callEvent(event);
                if (!event.isCancelled()) {
                    dispatch(player, parts[3].substring(1));
                }
            }
            case "kill" -> {
                List<ItemStack> drops = new ArrayList<>();
                for (String drop : Arrays.copyOfRange(words, 4, words.length)) {
                    String[] item = drop.split(":");
                    drops.add(new ItemStack(item[0], Integer.parseInt(item[1]), Integer.parseInt(item[2])));
                }
                Player killer = words[1].equals("-") ? null : player(words[1], words[2]);
                EntityDeathEvent event = new EntityDeathEvent(
                        new LivingEntity(() -> words[2], killer), drops, Integer.parseInt(words[3]));
                pluginManager.callEvent(event);
                print("XP " + event.getDroppedExp() + ", drops " + event.getDrops());
            }
            case "" -> {
                // A blank line does nothing.
            }
            default -> dispatch(this::print, line.strip());
        }
        return true;
    }

    private Player player(String name, String world) {
        return new Player(() -> world, message -> print("[to " + name + "] " + message));
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * One server tick: runs the scheduled tasks that are due.
     */
    public void tick() {
        scheduler.tick();
    }

    public void print(String message) {
        out.println(message);
    }

    public void broadcastMessage(String message) {
        print(message);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /**
     * The command declared in plugin.yml under {@code name}, or null.
     */
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }
}
