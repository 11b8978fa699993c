// Stand-in for the Bukkit API (no registry here serves it): only the members EventFlow calls.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;

/**
 * A plug-in that the server creates from plugin.yml, with a data folder holding its config.yml.
 */
public abstract class JavaPlugin {

    private Server server;
    private Path dataFolder;
    private Logger logger;
    private ConfigurationSection config;

    /**
     * Called by the server before it enables the plug-in.
     */
    public final void init(Server server, Path dataFolder, String name) {
        this.server = server;
        this.dataFolder = dataFolder;
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                server.print("[" + name + "] " + record.getLevel() + ": " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /**
     * The data folder's config.yml, read the first time it is asked for.
     */
    public ConfigurationSection getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * Reads the data folder's config.yml again.
     */
    public void reloadConfig() {
        try {
            config = ConfigurationSection.load(dataFolder.resolve("config.yml"));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Copies the bundled config.yml into the data folder, only when no file is there.
     */
    public void saveDefaultConfig() {
        Path file = dataFolder.resolve("config.yml");
        if (Files.exists(file)) {
            return;
        }
        try (InputStream bundled = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.createDirectories(dataFolder);
            Files.copy(bundled, file);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public Server getServer() {
        return server;
    }

    /**
     * The command that plugin.yml declares under {@code name}, or null.
     */
    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }

    public Logger getLogger() {
        return logger;
    }
}
