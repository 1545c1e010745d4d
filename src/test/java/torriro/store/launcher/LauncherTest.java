/*
 * Checks that Launcher builds an x-store URI from its application properties and passes it on. The
 * first test runs it in the headless emulator with a JAD and reads the reported message. The
 * second test replaces the emulator with a proxy that records calls and refuses the first request,
 * to check the fallback and shutdown order.
 */
package torriro.store.launcher;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.*;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

public class LauncherTest {

	/**
	 * Reads a private static String of Launcher by reflection, so expectations follow its actual
	 * values.
	 */
	private static String constant(String name) throws Exception {
		Field field = Launcher.class.getDeclaredField(name);
		field.setAccessible(true);
		return (String) field.get(null);
	}

	@Test
	public void emulatorGetsTheStoreUriFromTheJad() throws Exception {
		BlockingQueue<String> messages = new LinkedBlockingQueue<>();
		Message.addListener((level, title, text, throwable) -> messages.add(text));
		Headless.main(new String[] {Launcher.class.getName(), "--propertiesjad", "launcher.jad"});
		// Waits at most 30 seconds; a null result makes substring throw and fails the test.
		String text = messages.poll(30, TimeUnit.SECONDS);
		assertEquals("x-store://launcher?launcherid=" + constant("LAUNCHERID") + "&variant=" + constant("VARIANT")
				+ "&version=1.0.0&name=Launcher&vendor=Torriro", text.substring(text.indexOf(": ") + 2));
	}

	@Test
	public void blankVariantIsDefaultedAndARefusedRequestFallsBack() throws Exception {
		Map<String, String> properties = new HashMap<>();
		properties.put("launcherid", " shop7 ");
		properties.put("variant", " ");
		List<Object> calls = new ArrayList<>();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
			if (method.getName().equals("getAppProperty")) {
				return properties.get(args[0]);
			}
			// String arguments are recorded as themselves, other calls by method name.
			calls.add(args[0] instanceof String ? args[0] : method.getName());
			// Only the first recorded call throws, so the fallback request succeeds.
			if (calls.size() == 1) {
				throw new SecurityException("refused");
			}
			return false;
		}));
		new Launcher().startApp();
		// The launcher id keeps its spaces, the blank variant becomes VARIANT, and absent
		// properties appear as "null".
		assertEquals(Arrays.asList("x-store://launcher?launcherid= shop7 &variant=" + constant("VARIANT")
				+ "&version=null&name=null&vendor=null", constant("DEFAULT_URL"), "notifyDestroyed",
				"destroyMIDletContext"), calls);
	}
}
