// Stand-in for the Bukkit API (no registry here serves it): only the members EventFlow calls.
package org.bukkit;

/**
 * Static access to the running server.
 */
public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    /**
     * Set by the server when it starts.
     */
    public static void setServer(Server running) {
        server = running;
    }

    /**
     * Sends a message to everyone on the server.
     */
    public static void broadcastMessage(String message) {
        server.broadcastMessage(message);
    }
}
