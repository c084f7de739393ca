/*
 * Sends one multicast discovery datagram on a background thread to the group address and port in
 * the public fields. trigstart starts the thread, run sends once, and stop marks it finished and
 * clears the thread, which also makes doWait return without sleeping. Filling the packet records
 * the local host name and address, so getHostName and getIAddress return null until a send has
 * filled the buffer.
 */
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class mcCLT implements Runnable
{
	public String MCAST_ADDR = "228.8.8.20" ;
	public  int MCAST_PORT = 6789 ;
	public  int MAX_SIZE = 2000 ;
	
	private InetAddress ia = null ;
	private byte[] buf = null ;
	private DatagramPacket dp = null ;
	private int port = 0 ;
	private ByteBuffer bbuf = null ;
	private MulticastSocket ms = null ;
	
	private volatile Thread sThread;
	private boolean stopped;
	private String localHostName;
	private String iaddress;
	
	public static void main(String args[])
	{
		new mcCLT();
	}
	
	public mcCLT() { }
	
	public void trigstart() 
	{
			stopped=false;
			sThread = new Thread(this);
			sThread.start();
	}
	
	public synchronized void stop()
	{
		stopped = true;
		sThread = null;
	}
	
	public String getHostName()
	{
		return localHostName;
	}
	
	public String getIAddress()
	{
		return iaddress;
	}
	
	/**
	 * Sleeps the caller only while a started thread is recorded; returns whether it slept, and an
	 * interrupt ends the sleep early but still returns true.
	 */
	public boolean doWait(int times)
	{
		if (sThread != null)
		{
			try
			{
				Thread.sleep(times);
			} 
			catch (InterruptedException e) 
			{
				
			}
			return true;    
		}
		else return false;
	}
	
	public void run()
	{
		// Runs at most once: stopped is set after the first send, and a stop before the thread
		// starts skips it.
		while ((sThread!=null) && !stopped)
		{
			sendTrig();
			stopped=true;
		}
		
	}
	
	private void sendTrig()
	{
		try 
		{
			ia = InetAddress.getByName(MCAST_ADDR);
		} 
		catch (UnknownHostException e) {}
		
		port = MCAST_PORT ;
		// The whole 2000-byte buffer is sent; bytes after the fields stay zero.
		buf = new byte[MAX_SIZE] ;
		bbuf = ByteBuffer.wrap(buf) ;
		
		dp = new DatagramPacket(buf, buf.length, ia, port) ;
		
		fill(bbuf);
		bbuf.rewind();
		// fill wrote 0 at index 0; this absolute put replaces it with 1 once the fields are in
		// place.
		bbuf.put(0, (byte)0x01) ;
	
		try 
		{
			ms = new MulticastSocket(port) ;
			// The socket binds to the group port, joins before sending and is closed in finally
			// even on failure; errors are dropped.
			ms.joinGroup(ia) ;
			ms.send(dp) ;
			ms.leaveGroup(ia) ;
		} 
		catch (SocketException e){} 
		catch (IOException e){}
		finally { if (ms != null) ms.close(); }
	}

	public void fill (ByteBuffer bf)
    {
        String jvmVersion = null;
        String jvmVendor = null;
        String osArch = null;
        String osName = null;
        String osVersion = null;
        String hostName = "";
        String ipAddress = null;
        String proFamVersion = null;
        
        jvmVersion = System.getProperty("java.vm.version");
        jvmVendor = System.getProperty("java.vm.vendor");
        osArch = System.getProperty("os.arch");
        osName = System.getProperty("os.name");
        osVersion = System.getProperty("os.version");
        try {
               hostName = InetAddress.getLocalHost().getHostName();
        }catch (UnknownHostException e) {/*ignore it*/ }
        try
        {
            ipAddress = InetAddress.getLocalHost().getHostAddress();
        }
        catch(UnknownHostException e)
        {
        }
        
        localHostName = hostName;
        iaddress = ipAddress;
        proFamVersion = "1.0";
             
        // Layout: a leading byte, then each field as a length byte and its ASCII bytes, e.g.
        // os.name "Linux" becomes 5 then L, i, n, u, x.
        bf.put((byte) 0) ;
        
        //JVM Version
        bf.put((byte)jvmVersion.length());
        try
        {
            bf.put(jvmVersion.getBytes("US-ASCII"));
        }catch (UnsupportedEncodingException e) {/*ignore it*/ }
        
        //JVM Vendor
        bf.put((byte)jvmVendor.length());
        try
        {
            bf.put(jvmVendor.getBytes("US-ASCII"));
        }catch (UnsupportedEncodingException e) {/*ignore it*/ }
        
        //OS Architecture
        bf.put((byte)osArch.length());
        try
        {
            bf.put(osArch.getBytes("US-ASCII"));
        }catch (UnsupportedEncodingException e) {/*ignore it*/ }
        
        //OS Name
        bf.put((byte)osName.length());
        try
        {
            bf.put(osName.getBytes("US-ASCII"));
        }catch (UnsupportedEncodingException e) {/*ignore it*/ }
        
        //OS Version
        bf.put((byte)osVersion.length());
        try
        {
            bf.put(osVersion.getBytes("US-ASCII"));
        }catch (UnsupportedEncodingException e) {/*ignore it*/ }
        
        //Host Name
        bf.put((byte)hostName.length());
        try
        {
            bf.put(hostName.getBytes("US-ASCII"));
        }catch (UnsupportedEncodingException e) {/*ignore it*/ }
        
        //ProFamily Version
        bf.put((byte)proFamVersion.length());
        try
        {
            bf.put(proFamVersion.getBytes("US-ASCII"));
        }catch (UnsupportedEncodingException e) {/*ignore it*/ }

}
	
}
