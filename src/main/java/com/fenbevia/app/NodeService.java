/*
 * Copies main.js into the app's files directory and runs the bundled node binary on it from a
 * background thread, keeping the process in a shared static field. start deletes status.json
 * first, so any status file seen afterwards was written after this launch; when node exits or
 * fails to launch, the thread writes ok false with the error text. Callers poll readStatus,
 * logTail and isUp to follow the server's state through that file, node.log and a local port.
 */
package com.fenbevia.app;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** Runs the game server, main.js, on the node that the APK ships as libnode.so. */
final class NodeService {
    static Process proc;

    private NodeService() {}

    static void start(Context c) {
        // A process from an earlier call that is still alive makes this call return without
        // relaunching.
        if (proc != null && proc.isAlive()) return;
        Path dir = c.getFilesDir().toPath();
        dir.resolve("status.json").toFile().delete();
        new Thread(() -> {
            String error;
            try {
                Files.copy(NodeService.class.getResourceAsStream("/main.js"), dir.resolve("main.js"),
                        StandardCopyOption.REPLACE_EXISTING);
                proc = new ProcessBuilder(c.getApplicationInfo().nativeLibraryDir + "/libnode.so", "main.js")
                        .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("node.log").toFile())
                        .start();
                // waitFor blocks this thread until node exits, so the failure status below is
                // written only after exit or a launch error.
                error = "node exited with code " + proc.waitFor();
            } catch (Exception e) {
                error = "node could not start: " + e;
            }
            Log.e("FenbeviaNode", error);
            try {
                Files.write(dir.resolve("status.json"), ("{\"ok\":false,\"error\":" + JSONObject.quote(error) + "}").getBytes());
            } catch (Exception ignored) {}
        }).start();
    }

    static JSONObject readStatus(Context c) {
        try { return new JSONObject(read(c, "status.json")); } catch (Exception e) { return null; }
    }

    static boolean isUp(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (Exception e) { return false; }
    }

    static String logTail(Context c, int max) {
        String log = read(c, "node.log");
        // Keeps the last max characters: a 1000-character log with max 300 returns characters 700
        // onward, and a shorter log is returned whole.
        return log.substring(Math.max(0, log.length() - max));
    }

    private static String read(Context c, String name) {
        try { return new String(Files.readAllBytes(c.getFilesDir().toPath().resolve(name))); } catch (Exception e) { return ""; }
    }
}
