// The host: does what Fabric Loader and the game do to run one edition of the mod, and no more.
// It runs the mod's entrypoints, makes the client with a player in a world, ticks it twenty times a
// second, and takes typed lines as a player's input, calling the window's installed GLFW callbacks.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.function.BiFunction;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_3675;
import net.minecraft.class_4286;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import org.lwjgl.glfw.GLFW;

public final class Launcher {
    private static final long TICK_MILLIS = 50;

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final Queue<String> lines = new ConcurrentLinkedQueue<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile boolean running = true;
    private volatile Throwable failure;
    private long resumeAt;
    private boolean waiting;
    private long handled;
    private long submitted;
    private class_310 client;
    private double cursorX;
    private double cursorY;

    private Launcher() {
    }

    /**
     * {@code Launcher <mod jar> <game folder>}: runs the mod jar in the game folder, in a new JVM whose
     * working directory it is. With no arguments: runs the mod on the class path in this folder, reading
     * typed lines from standard input.
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 2) {
            File gameFolder = new File(args[1]);
            gameFolder.mkdirs();
            String hostJar = new File(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
            String java = ProcessHandle.current().info().command().orElse("java");
            Process game = new ProcessBuilder(java, "-cp", hostJar + File.pathSeparator + new File(args[0]).getAbsolutePath(),
                    Launcher.class.getName()).directory(gameFolder).inheritIO().start();
            System.exit(game.waitFor());
        }
        Launcher launcher = start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && launcher.running; line = input.readLine()) {
            launcher.type(line);
        }
        launcher.type("quit");
        System.exit(0);
    }

    /** Starts the game in the working directory and returns once CLIENT_STARTED has fired. */
    public static Launcher start() throws InterruptedException {
        Launcher launcher = new Launcher();
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                synchronized (launcher.output) {
                    launcher.output.write(b);
                }
            }

            @Override
            public void write(byte[] bytes, int offset, int length) {
                console.write(bytes, offset, length);
                synchronized (launcher.output) {
                    launcher.output.write(bytes, offset, length);
                }
            }
        }, true, StandardCharsets.UTF_8));
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        Thread clientThread = new Thread(launcher::run, "Render thread");
        clientThread.start();
        launcher.started.await();
        if (launcher.failure != null) {
            throw new IllegalStateException("The game did not start", launcher.failure);
        }
        return launcher;
    }

    /** Types the lines and waits until they are handled (a wait, until its time is up) and that tick is over. */
    public synchronized void type(String... typed) throws InterruptedException {
        for (String line : typed) {
            lines.add(line);
            submitted++;
        }
        while (handled < submitted && running) {
            wait();
        }
    }

    /** What was printed (log, chat and "show") since the last call. */
    public String output() {
        synchronized (output) {
            String text = output.toString(StandardCharsets.UTF_8);
            output.reset();
            return text;
        }
    }

    private void run() {
        try {
            loadMod();
            CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
            CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new NoRegistries(), class_2170.class_5364.field_25421);
            client = new class_310();
            client.field_1687 = new class_638();
            client.field_1724 = new class_746(new class_634(dispatcher), 0, 64, 0);
            // Here CLIENT_STARTED fires with a world and a player already set, whereas in the game
            // it fires at startup, before any world is joined, when both are still null.
            ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
        } catch (Throwable t) {
            failure = t;
            running = false;
        } finally {
            started.countDown();
        }
        while (running) {
            long tickStart = System.currentTimeMillis();
            // A "wait" counts as handled once its time is up.
            long done = waiting && tickStart >= resumeAt ? 1 : 0;
            waiting &= done == 0;
            try {
                for (String line; !waiting && running && (line = lines.poll()) != null; done += waiting ? 0 : 1) {
                    try {
                        handle(line);
                    } catch (Exception e) {
                        System.out.println("[host] " + line + ": " + e);
                    }
                }
                if (running) {
                    client.method_1574();
                }
                Thread.sleep(Math.max(0, tickStart + TICK_MILLIS - System.currentTimeMillis()));
            } catch (Throwable t) {
                System.out.println("[host] the game stopped on an error:");
                t.printStackTrace(System.out);
                running = false;
            } finally {
                synchronized (this) {
                    handled += done;
                    notifyAll();
                }
            }
        }
    }

    /** Reads the first fabric.mod.json on the class path and runs its main, then its client entrypoints. */
    private void loadMod() throws Exception {
        // Only the first fabric.mod.json found is loaded, whereas Fabric Loader loads every mod it
        // finds.
        URL modJson = Launcher.class.getClassLoader().getResource("fabric.mod.json");
        if (modJson == null) {
            throw new IllegalStateException("No fabric.mod.json on the class path");
        }
        JsonObject entrypoints;
        try (InputStreamReader reader = new InputStreamReader(modJson.openStream(), StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        // A missing entrypoints object, or a missing main or client array, throws here, whereas
        // Fabric Loader treats it as having no entrypoints.
        for (JsonElement entry : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) instantiate(entry)).onInitialize();
        }
        for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) instantiate(entry)).onInitializeClient();
        }
    }

    private static Object instantiate(JsonElement entry) throws ReflectiveOperationException {
        // An object entry's adapter is ignored, and the value must name a class with a no-argument
        // constructor; Fabric Loader's default adapter also accepts Class::member references to a
        // static field or method.
        String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /** One typed line, as GLFW would deliver it to the window's installed callbacks. */
    private void handle(String line) throws ReflectiveOperationException {
        String[] words = line.trim().split("\\s+", 2);
        String argument = words.length > 1 ? words[1] : "";
        long window = client.method_22683().method_4490();
        switch (words[0]) {
            case "" -> { }
            case "press", "release", "key" -> {
                int key = GLFW.class.getField("GLFW_KEY_" + argument.toUpperCase()).getInt(null);
                var callback = installed(window, GLFW::glfwSetKeyCallback);
                if (!words[0].equals("release")) {
                    callback.invoke(window, key, 0, GLFW.GLFW_PRESS, 0);
                }
                if (!words[0].equals("press")) {
                    callback.invoke(window, key, 0, GLFW.GLFW_RELEASE, 0);
                }
            }
            case "move" -> {
                String[] xy = argument.split("\\s+");
                cursorX = Double.parseDouble(xy[0]);
                cursorY = Double.parseDouble(xy[1]);
                installed(window, GLFW::glfwSetCursorPosCallback).invoke(window, cursorX, cursorY);
            }
            case "mousedown", "mouseup", "click" -> {
                int button = Integer.parseInt(argument);
                var callback = installed(window, GLFW::glfwSetMouseButtonCallback);
                if (!words[0].equals("mouseup")) {
                    callback.invoke(window, button, GLFW.GLFW_PRESS, 0);
                }
                if (!words[0].equals("mousedown")) {
                    callback.invoke(window, button, GLFW.GLFW_RELEASE, 0);
                }
            }
            case "scroll" -> {
                String[] amounts = argument.split("\\s+");
                installed(window, GLFW::glfwSetScrollCallback)
                        .invoke(window, Double.parseDouble(amounts[0]), Double.parseDouble(amounts[1]));
            }
            // Only the char callback gets the code points, whereas real GLFW also sends a key
            // press and release for each key typed.
            case "type" -> {
                var callback = installed(window, GLFW::glfwSetCharCallback);
                argument.codePoints().forEach(c -> callback.invoke(window, c));
            }
            case "wait" -> {
                resumeAt = System.currentTimeMillis() + Long.parseLong(argument);
                waiting = true;
            }
            case "show" -> show();
            case "quit" -> {
                ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
                running = false;
            }
            default -> {
                if (!line.startsWith("/")) {
                    throw new IllegalArgumentException("unknown line; try /command, press, release, key, move, "
                            + "mousedown, mouseup, click, scroll, type, wait, show or quit");
                }
                client.field_1724.field_3944.method_45730(line.substring(1));
            }
        }
    }

    /** The callback installed on the window: GLFW has no getter, so it is swapped out and put back. */
    private static <I, C extends I> C installed(long window, BiFunction<Long, I, C> setCallback) {
        C callback = setCallback.apply(window, null);
        setCallback.apply(window, callback);
        return callback;
    }

    /** Prints the player, the server's copy, the held bindings and, with a screen open, what it draws. */
    private void show() {
        class_746 player = client.field_1724;
        double[] server = player.field_3944.serverPlayer;
        System.out.printf("[show] player at (%.2f, %.2f, %.2f) yaw %.2f pitch %.2f flying %b slot %d cursor (%.0f, %.0f)%n",
                player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(),
                player.method_36455(), player.method_31549().field_7479, player.method_31548().field_7545, cursorX, cursorY);
        System.out.printf("[show] server copy at (%.2f, %.2f, %.2f) yaw %.2f pitch %.2f%n",
                server[0], server[1], server[2], server[3], server[4]);
        StringBuilder held = new StringBuilder();
        for (class_304 binding : client.field_1690.field_1839) {
            if (binding.method_1434()) {
                held.append(' ').append(class_3675.method_15981(binding.method_1428()).method_27445().getString())
                        .append(" (").append(binding.method_1431()).append(')');
            }
        }
        System.out.println("[show] held:" + (held.length() == 0 ? " nothing" : held));
        class_437 screen = client.field_1755;
        if (screen == null) {
            return;
        }
        System.out.println("[show] screen \"" + screen.field_22785.getString() + "\"");
        class_332 context = new class_332();
        screen.method_25394(context, (int) cursorX, (int) cursorY, 0);
        context.drawn.forEach(drawn -> System.out.println("[show]   " + drawn));
        for (class_339 widget : screen.method_25396()) {
            String kind = widget instanceof class_342 field ? "text field \"" + field.method_1882() + "\""
                    : widget instanceof class_357 slider ? String.format("slider %.2f", slider.field_22753)
                    : widget instanceof class_4286 checkbox ? "checkbox " + (checkbox.method_20372() ? "ticked" : "unticked")
                    : "button";
            System.out.printf("[show]   %s \"%s\" [%d, %d, %d, %d]%s%s%n", kind, widget.method_25369().method_27661(),
                    widget.method_46426(), widget.method_46427(), widget.method_25368(), widget.method_25364(),
                    widget.field_22763 ? "" : " inactive", widget.method_25370() ? " focused" : "");
        }
    }

    /** The registry access handed to command registration: the mod's commands read no registry. */
    private static final class NoRegistries implements net.minecraft.class_7157 {
    }
}
