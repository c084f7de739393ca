/*
 * Checks the QLaunch window end to end against mcNAS responders on the multicast group. The
 * responders start first and QLaunch is built once per class, so every test shares the one static
 * window and the devices it listed. Each action finds a button by its text, clicks it on the Swing
 * event thread and returns the status field's text for the assertion. Connect tests change
 * java.home or depend on the local machine, and the About test drives the Application menu's
 * about() to reach AboutBox.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.apple.eawt.Application;

// The jobs, through QLaunch as main joins it, against NAS device stand-ins (mcNAS) in stubs/lan's network
public class QLaunchTest
{
	/**
	 * The one window titled "QLaunch 1.71", found in start and shared by every test.
	 */
	private static Frame mainFrame;

	@BeforeClass
	public static void start() throws Exception
	{
		// The first two devices use loopback addresses and are expected to answer; the last two
		// are the ones unreachableDevice expects to fail.
		device("tq-one", "127.0.0.2", 1);
		device("tq-two", "127.0.0.3", 2);
		device("tq-far", "198.51.100.7", 1);
		device("tq-named", "nas-x.invalid", 2);
		// Each mcNAS joins the group in its constructor, before device returns, so QLaunch's first
		// discovery reaches all four.
		new QLaunch();
		for (Frame f : Frame.getFrames()) if ("QLaunch 1.71".equals(f.getTitle())) mainFrame = f;
		assertNotNull(mainFrame);
	}

	private static void device(String name, String ip, int form) throws Exception
	{
		// A daemon thread, so the endless receive loops do not keep the JVM alive after the tests
		// end.
		Thread t = new Thread(new mcNAS(name, ip, form));
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Searches depth-first and returns the first match. A null text matches any component of the
	 * type; otherwise the type must be a button type, since the match casts to AbstractButton.
	 */
	private static <T extends Component> T find(Container c, Class<T> type, String text)
	{
		for (Component k : c.getComponents())
		{
			if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText()))) return type.cast(k);
			if (k instanceof Container)
			{
				T t = find((Container) k, type, text);
				if (t != null) return t;
			}
		}
		return null;
	}

	private static String click(String text) throws Exception
	{
		final AbstractButton bt = find(mainFrame, AbstractButton.class, text);
		assertNotNull(text, bt);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { bt.doClick(); } });
		// Reads the first JTextField in the window, which holds the status message. invokeAndWait
		// returns only after doClick's listeners finish, so the message is current.
		return find(mainFrame, JTextField.class, null).getText();
	}

	@Test
	public void startListsEachDeviceByForm()
	{
		// The tooltip tells which form each device answered with.
		assertEquals("Connect with v1", find(mainFrame, AbstractButton.class, "127.0.0.2 tq-one").getToolTipText());
		assertEquals("Connect with v2", find(mainFrame, AbstractButton.class, "127.0.0.3 tq-two").getToolTipText());
	}

	@Test
	public void discoverNetworkAddsLaterDevice() throws Exception
	{
		// This device joins after QLaunch started, so only the rediscovery can list it.
		device("tq-late", "127.0.0.4", 2);
		click("Discover Network");
		assertNotNull(find(mainFrame, AbstractButton.class, "127.0.0.4 tq-late"));
	}

	@Test
	public void connectV1WritesJnlp() throws Exception
	{
		String javaHome = System.getProperty("java.home");
		// Builds a fake JRE home with an executable bin/javaws, which the test expects the v1
		// connect to look for under java.home.
		File home = Files.createTempDirectory("jre").toFile();
		new File(home, "bin").mkdir();
		new File(home, "bin/javaws").createNewFile();
		new File(home, "bin/javaws").setExecutable(true);
		File jnlp = new File("proNAS.jnlp");
		try
		{
			System.setProperty("java.home", home.getPath());
			assertEquals("Connect to Target device. (127.0.0.2)", click("127.0.0.2 tq-one"));
			assertTrue(new String(Files.readAllBytes(jnlp.toPath()), "US-ASCII").contains("codebase=\"http://127.0.0.2/\""));
		}
		finally
		{
			// Restores java.home, because connectV1WithoutWebStart expects the real home to give
			// the Web Start error.
			System.setProperty("java.home", javaHome);
			jnlp.delete();
		}
	}

	@Test
	public void connectV1WithoutWebStart() throws Exception
	{
		assertEquals("Could not found Java Web Start!!", click("127.0.0.2 tq-one"));
	}

	@Test
	public void connectV2OpensBrowser() throws Exception
	{
		// The expected message depends on whether /usr/bin/firefox exists on the machine running
		// the test.
		String expect = new File("/usr/bin/firefox").exists() ? "Connect to Target device. (127.0.0.3)" : "Could not found Web Browser!!";
		assertEquals(expect, click("127.0.0.3 tq-two"));
	}

	@Test
	public void unreachableDevice() throws Exception
	{
		assertEquals("Cannot reach to Target device. (198.51.100.7)", click("198.51.100.7 tq-far"));
		assertEquals("Cannot reach to Target device. (nas-x.invalid)", click("nas-x.invalid tq-named"));
	}

	@Test
	public void aboutOpensAboutBox() throws Exception
	{
		// about() calls every listener's handleAbout. It runs on the event thread, like a real
		// menu choice.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { Application.getApplication().about(); } });
		for (Frame f : Frame.getFrames())
		{
			if (f instanceof AboutBox)
			{
				assertTrue(f.isVisible());
				assertFalse(f.isResizable());
				return;
			}
		}
		// Reached only if no open frame is an AboutBox.
		throw new AssertionError("no AboutBox");
	}
}
