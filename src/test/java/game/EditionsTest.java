/*
 * Replays start-up under several values of GameData.mode, building a new canvas each time and
 * checking the state it starts in. In mode 1, answering with the right soft key must leave the
 * volume at 0. Modes 7 and 3 are checked only for their first state. Mode 2 must start in state
 * 32, and fire must turn the sound on. After choose(2) it must reach a prompt in state 33, which
 * is left once with the right soft key and then reached again. Before the prompt is confirmed, a
 * proxy is placed in front of the emulator to record the address passed to platformRequest and to
 * check that the MIDlet stopped.
 */
package game;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.Test;

public class EditionsTest {

    @Test
    public void otherEditionsStartFlowsAndTheWebPrompt() throws Exception {
        Emulator.run("game.EditionsTest$Steps");
    }

    public static class Steps implements Runnable {
        public void run() {
            Phone.waitState(2);
            GameData.mode = 1;
            Phone.newCanvas();
            Phone.waitState(2);
            Phone.press(Phone.SOFT_RIGHT);
            Phone.waitState(5);
            if (GameStorage.volume != 0) {
                throw new AssertionError("the right soft key on the sound question leaves the sound on");
            }
            GameData.mode = 7;
            // Each call builds a fresh canvas for the mode just set, so every mode is seen from
            // its own start.
            expectFirstState(2);
            GameData.mode = 3;
            expectFirstState(4);
            Phone.waitState(5);

            GameData.mode = 2;
            expectFirstState(32);
            Phone.frames(20);
            Phone.press(Phone.FIRE);
            Phone.waitState(5);
            if (GameStorage.volume == 0) {
                throw new AssertionError("fire on the edition 2 splash leaves the sound off");
            }
            Phone.frames(3);
            Phone.choose(2);
            Phone.waitState(33);
            // The first visit to state 33 is left with the right soft key and must return to state
            // 5. Fire from there reaches state 33 again for the confirmation.
            Phone.press(Phone.SOFT_RIGHT);
            Phone.waitState(5);
            Phone.press(Phone.FIRE);
            Phone.waitState(33);
            // The recorder must be in place before fire is pressed, or the request made on
            // confirmation would not be captured.
            Vector urls = watchPlatformRequests();
            // Only keyPressed is sent, and the check follows five frames later.
            Phone.key("keyPressed", Phone.FIRE);
            Phone.frames(5);
            if (!urls.contains("http://portal.example/gamecms/go/game") || Phone.midletRunning()) {
                throw new AssertionError("confirming the web prompt asked the host for " + urls
                        + (Phone.midletRunning() ? " and did not end the game" : ""));
            }
        }

        private static void expectFirstState(int state) {
            int first = Phone.newCanvas().getState();
            if (first != state) {
                throw new AssertionError("edition " + GameData.mode + " starts in state " + first + ", expected "
                        + state);
            }
        }

        /** Puts a recorder between the MIDlet and the host's MicroEmulator: the addresses handed to platformRequest. */
        private static Vector watchPlatformRequests() {
            final Vector urls = new Vector();
            try {
                // Types are loaded from the system class loader, which holds MicroEmulator, not
                // from the MIDlet's loader this code runs in. That way the proxy implements the
                // same type that setMicroEmulator takes.
                ClassLoader host = ClassLoader.getSystemClassLoader();
                Class<?> bridge = host.loadClass("org.microemu.MIDletBridge");
                Class<?> type = host.loadClass("org.microemu.MicroEmulator");
                final Object emulator = bridge.getMethod("getMicroEmulator").invoke(null);
                Object recorder = Proxy.newProxyInstance(host, new Class[] {type}, new InvocationHandler() {
                    // Every call is forwarded unchanged to the original emulator;
                    // platformRequest's first argument is also recorded on the way through.
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("platformRequest")) {
                            urls.addElement(args[0]);
                        }
                        return method.invoke(emulator, args);
                    }
                });
                bridge.getMethod("setMicroEmulator", type).invoke(null, recorder);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return urls;
        }
    }
}
