import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

// The rules of mcSVR's decoding, driven by answers sent to the group
public class mcSVRTest
{
	private mcSVR listener;

	@Before
	public void listen() throws Exception
	{
		listener = new mcSVR();
		listener.listenstart();
		// Gives the listener thread time to join the group before anything is sent.
		Thread.sleep(1000);
	}

	private static void put(ByteArrayOutputStream out, String s)
	{
		// Writes a one-byte length, then the bytes. For example, "f0" becomes 2, 'f', '0'. write
		// keeps only the low 8 bits, so the length is correct only for strings under 256
		// single-byte characters.
		out.write(s.length());
		out.write(s.getBytes(), 0, s.length());
	}

	// long form with one application entry, or the short form (code 15) where rscID is null
	private static byte[] answer(String host, String rscID, String... ips)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(rscID == null ? 15 : 2);
		// Five filler fields, in the places where mcNAS puts the VM and OS properties.
		if (rscID != null) for (int i = 0; i < 5; i++) put(out, "f" + i);
		put(out, host);
		if (rscID != null)
		{
			put(out, "");
			out.write(1);
			for (String s : new String[] { "app", "1.0", rscID, "" }) put(out, s);
			// The 21 zero bytes are 1 count, 3 spare bytes, 1 empty-string length and 4+4+8 of HW
			// and download info.
			out.write(new byte[21], 0, 21);  // empty a8 list, its 3 bytes, empty a21; HW & download info
		}
		out.write(ips.length);
		for (String ip : ips)
		{
			// Three zero bytes take the place of the fields before the IP string in mcNAS's
			// interface entry.
			out.write(new byte[] { 0, 0, 0 }, 0, 3);
			put(out, ip);
		}
		return out.toByteArray();
	}

	private void send(byte[]... pkts) throws Exception
	{
		MulticastSocket ms = new MulticastSocket();
		for (byte[] p : pkts) ms.send(new DatagramPacket(p, p.length, InetAddress.getByName("228.8.8.20"), 6789));
		ms.close();
		// Gives the listener time to decode the packets before the assertions read its list.
		Thread.sleep(500);
	}

	private List<String> listed()
	{
		return Arrays.asList(listener.getIPS()).subList(0, listener.getIPSCnt());
	}

	@Test
	public void longFormListedOnlyWithPronas() throws Exception
	{
		send(answer("app-none", "OTHER", "10.1.0.1"), answer("app-pronas", "proNAS", "10.1.0.2"));
		// "OTHER" is not listed. The proNAS entry is listed with form 1 because it came in a
		// long-form packet.
		assertEquals(Arrays.asList("10.1.0.2:app-pronas:1"), listed());
	}

	@Test
	public void repeatsListedOnce() throws Exception
	{
		send(answer("twice", null, "10.2.0.1"), answer("twice", null, "10.2.0.1"), answer("TWICE", null, "10.2.0.1"));
		// The same address with names that differ only in case yields one entry.
		assertEquals(Arrays.asList("10.2.0.1:twice:2"), listed());
	}

	@Test
	public void firstInterfaceOnly() throws Exception
	{
		send(answer("two-eth", null, "10.3.0.1", "10.3.0.2"));
		assertEquals(Arrays.asList("10.3.0.1:two-eth:2"), listed());
	}

	@Test
	public void truncatedPacketDropped() throws Exception
	{
		byte[] cut = answer("cut", null, "10.4.0.1", "10.4.0.2");
		// Cutting 3 bytes shortens the second IP string. The whole packet is dropped, its intact
		// first interface included, while the next packet still decodes.
		send(Arrays.copyOf(cut, cut.length - 3), answer("after-cut", null, "10.4.0.3"));
		assertEquals(Arrays.asList("10.4.0.3:after-cut:2"), listed());
	}

	@Test
	public void atMostTwentyHosts() throws Exception
	{
		byte[][] pkts = new byte[25][];
		for (int i = 0; i < 25; i++) pkts[i] = answer("many-" + i, null, "10.5.0." + i);
		send(pkts);
		// Of 25 hosts only 20 are kept, and many-19, the twentieth sent, is among them.
		assertEquals(20, listed().size());
		assertTrue(listed().contains("10.5.0.19:many-19:2"));
	}

	@Test
	public void portInUseStopsListener() throws Exception
	{
		DatagramSocket taken = new DatagramSocket();
		mcSVR other = new mcSVR();
		// Points the listener at a port a plain DatagramSocket already holds, and the test expects
		// getStatus to turn false.
		other.MCAST_PORT = taken.getLocalPort();
		other.listenstart();
		Thread.sleep(500);
		assertFalse(other.getStatus());
		taken.close();
	}
}
