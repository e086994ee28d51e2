package standin;

import de.bluecolored.bluemap.api.BlueMapAPI;
import de.bluecolored.bluemap.api.BlueMapMap;
import de.bluecolored.bluemap.api.BlueMapWorld;
import de.bluecolored.bluemap.api.markers.ShapeMarker;
import de.bluecolored.bluemap.api.math.Shape;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in server, in place of Paper (which is not served here): it does the host's part and no
 * more. It loads the plug-ins, enables them, brings the BlueMap stand-in up, runs console lines,
 * and disables the plug-ins at {@code stop}. Worlds {@code world} and {@code world_nether}; world
 * and player ids are made from their names. Every message a sender gets is printed as
 * {@code <sender>: <plain text>}.
 */
public class StandInServer implements Server, PluginManager {

    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    private final File folder;
    private final PrintStream out;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, StandInPlayer> players = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Map.Entry<Method, Listener>> handlers = new ArrayList<>();
    private final Sender console = new Sender("CONSOLE", true);

    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        for (String name : List.of("world", "world_nether")) {
            // The world id is derived from the name, whereas Paper reads each world's id from its
            // saved world data.
            worlds.put(name, new StandInWorld(name, UUID.nameUUIDFromBytes(("world:" + name).getBytes(StandardCharsets.UTF_8))));
        }
        BlueMapAPI.reset();
    }

    /** Runs the server in the working folder, with the jars in its plugins/, reading standard input. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader());
            server.load(loader, loader.findResource("plugin.yml"));
        }
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.equals("stop")) {
            server.handle(line);
        }
        server.stop();
    }

    /** For tests: a started server in folder, with the plug-in on the caller's class path. */
    public static StandInServer fromClassPath(File folder, PrintStream out) throws Exception {
        StandInServer server = new StandInServer(folder, out);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        server.load(loader, loader.getResource("plugin.yml"));
        server.start();
        return server;
    }

    /** Makes the plug-in that pluginYml describes, with its data folder plugins/<name>/ and its commands. */
    public void load(ClassLoader loader, URL pluginYml) throws Exception {
        Map<String, Object> description;
        try (InputStream in = pluginYml.openStream()) {
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        String version = String.valueOf(description.get("version"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main")))
                .getDeclaredConstructor().newInstance();
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Colour codes are dropped, as a console without colours shows them.
                out.println("[" + name + "] " + record.getLevel() + ": " + record.getMessage().replaceAll("§.", ""));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        plugin.init(this, () -> version, new File(folder, "plugins/" + name), logger);
        Object declared = description.get("commands");
        if (declared instanceof Map<?, ?> map) {
            map.forEach((label, spec) -> {
                PluginCommand command = new PluginCommand();
                commands.put(label.toString().toLowerCase(), command);
                if (spec instanceof Map<?, ?> options && options.get("aliases") instanceof List<?> aliases) {
                    aliases.forEach(alias -> commands.put(alias.toString().toLowerCase(), command));
                }
            });
        }
        plugins.add(plugin);
    }

    /** Enables the plug-ins, then brings BlueMap up, as BlueMap does once its maps are loaded. */
    public void start() {
        for (JavaPlugin plugin : plugins) {
            try {
                plugin.setEnabled(true);
            } catch (Throwable e) {
                out.println("Error occurred while enabling the plug-in: " + e);
                plugin.setEnabled(false);
            }
        }
        bringBlueMapUp();
    }

    public void stop() {
        for (JavaPlugin plugin : plugins) {
            plugin.setEnabled(false);
        }
    }

    /** Runs one console line; an error is printed, and the server goes on. */
    public void handle(String line) {
        // A trailing space starts an empty argument, as it does for tab completion in the game.
        String[] words = line.split(" ", -1);
        try {
            switch (words[0]) {
                case "as" -> dispatch(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
                case "tab" -> {
                    PluginCommand command = command(words[1]);
                    if (command != null) {
                        out.println("tab: " + command.tabComplete(console, words[1], Arrays.copyOfRange(words, 2, words.length)));
                    }
                }
                case "tp" -> {
                    StandInPlayer player = player(words[1]);
                    World world = words.length > 5 ? worlds.get(words[5]) : player.location.getWorld();
                    if (world == null) throw new IllegalArgumentException("no world " + words[5]);
                    player.location = new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                }
                case "op" -> player(words[1]).op = true;
                case "quit" -> {
                    StandInPlayer player = players.remove(words[1]);
                    if (player != null) callEvent(new PlayerQuitEvent(player));
                }
                case "click" -> {
                    Action action = words[2].equals("left") ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR;
                    ItemStack item = words[3].equals("hand") ? null : new ItemStack(Material.valueOf(words[3].toUpperCase()));
                    PlayerInteractEvent event = new PlayerInteractEvent(player(words[1]), action, item);
                    callEvent(event);
                    out.println("click: " + (event.isCancelled() ? "cancelled" : "not cancelled"));
                }
                case "bluemap" -> {
                    switch (words[1]) {
                        case "up" -> bringBlueMapUp();
                        case "down" -> BlueMapAPI.down();
                        case "markers" -> printMarkers();
                        default -> out.println("Unknown: bluemap up|down|markers");
                    }
                }
                default -> dispatch(console, words);
            }
        } catch (Exception e) {
            out.println("Error: " + e);
        }
    }

    private void dispatch(CommandSender sender, String[] words) {
        PluginCommand command = command(words[0]);
        if (command != null) command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private PluginCommand command(String label) {
        PluginCommand command = commands.get(label.toLowerCase());
        if (command == null) out.println("Unknown command: " + label);
        return command;
    }

    /** The named player, who joins at 0 64 0 in world when first named. */
    private StandInPlayer player(String name) {
        // A player appears on first mention without any join event, whereas Paper fires
        // PlayerJoinEvent when a player connects.
        return players.computeIfAbsent(name, StandInPlayer::new);
    }

    private void bringBlueMapUp() {
        Map<UUID, String> names = new LinkedHashMap<>();
        worlds.values().forEach(world -> names.put(world.getUID(), world.getName()));
        BlueMapAPI.up(names);
    }

    private void printMarkers() {
        BlueMapAPI api = BlueMapAPI.getInstance().orElse(null);
        if (api == null) {
            out.println("bluemap: down");
            return;
        }
        int count = 0;
        for (BlueMapWorld world : api.getWorlds()) {
            for (BlueMapMap map : world.getMaps()) {
                for (var set : map.getMarkerSets().values()) {
                    for (var entry : set.getMarkers().entrySet()) {
                        ShapeMarker marker = entry.getValue();
                        Shape shape = marker.getShape();
                        out.println("marker: " + map.getId() + " | " + set.getLabel() + " | " + entry.getKey()
                                + " | " + marker.getLabel() + " | " + shape.minX() + "," + shape.minZ()
                                + " ~ " + shape.maxX() + "," + shape.maxZ() + " | y " + marker.getShapeY()
                                + " | " + marker.getDetail() + " | line " + marker.getLineColor()
                                + " | fill " + marker.getFillColor());
                        count++;
                    }
                }
            }
        }
        out.println("bluemap: " + count + " markers");
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods, declared or inherited, that take one parameter are taken, and the
        // plugin argument is ignored; Bukkit also scans the listener's own non-public handlers and
        // records each handler's priority and ignoreCancelled, which this stub never reads.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new SimpleEntry<>(method, listener));
            }
        }
    }

    private void callEvent(Object event) throws ReflectiveOperationException {
        // Handlers run in registration order whatever their priority, and a cancelled event still
        // reaches every handler. A handler's exception escapes to handle, which prints it and
        // skips the remaining handlers; Bukkit orders handlers by priority, honours
        // ignoreCancelled and logs a failing handler without stopping the others.
        for (Map.Entry<Method, Listener> handler : handlers) {
            if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
                handler.getKey().invoke(handler.getValue(), event);
            }
        }
    }

    private record StandInWorld(String name, UUID uid) implements World {

        @Override
        public String getName() {
            return name;
        }

        @Override
        public UUID getUID() {
            return uid;
        }
    }

    /** The console (every permission), or a player (permissions once made op). */
    private class Sender implements CommandSender {

        private final String name;
        boolean op;

        Sender(String name, boolean op) {
            this.name = name;
            this.op = op;
        }

        @Override
        public void sendMessage(Component message) {
            out.println(name + ": " + PLAIN.serialize(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            // The permission node is ignored and op alone decides, whereas Paper resolves each
            // node, including defaults that plug-ins declare, so a non-op can hold some
            // permissions there.
            return op;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    private class StandInPlayer extends Sender implements Player {

        private final UUID uid;
        Location location = new Location(worlds.get("world"), 0, 64, 0);

        StandInPlayer(String name) {
            super(name, false);
            // This prefix is the stub's own, so the id matches neither an online-mode account id
            // nor the id Paper derives for offline-mode players.
            this.uid = UUID.nameUUIDFromBytes(("player:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public UUID getUniqueId() {
            return uid;
        }

        @Override
        public Location getLocation() {
            return location;
        }
    }
}
