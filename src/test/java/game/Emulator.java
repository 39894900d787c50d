package game;

import java.io.File;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts game.GameMidlet inside MicroEmulator (headless), as the phone does, and runs a test's steps in the
 * MIDlet's own class loader, where the game's classes and resources live.
 */
final class Emulator {

    static void run(String steps) throws Exception {
        // The emulator starts once per JVM. Later tests reuse the running MIDlet and whatever
        // state earlier tests left.
        if (MIDletBridge.getCurrentMIDlet() == null) {
            // The test classes' own location is given as the app class path, so steps classes load
            // beside the game.
            String tests = new File(Emulator.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
            Headless.main(new String[] {"--quiet", "--resizableDevice", "240", "320", "--appclasspath", tests, "game.GameMidlet"});
        }
        // Loading the steps through the MIDlet's loader makes them use the same game classes and
        // statics as the running game.
        ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        ((Runnable) loader.loadClass(steps).newInstance()).run();
    }
}
