/*
 * Sends one multicast datagram on a background thread to the same group and port as mcCLT,
 * carrying only the T_CODES marker instead of host details. trigstart, run and stop follow the
 * same one-shot pattern, and nothing about the local host is recorded.
 */
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class mcCLTv2 implements Runnable
{
	public String MCAST_ADDR = "228.8.8.20" ;
	public  int MCAST_PORT = 6789 ;
	public int MAX_SIZE = 2000 ;
	public String T_CODES = "ProWareMcasT";
	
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
		new mcCLTv2();
	}
	
	public mcCLTv2() { }
	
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
	
	public void run()
	{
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
		buf = new byte[MAX_SIZE] ;
		bbuf = ByteBuffer.wrap(buf) ;
		
		dp = new DatagramPacket(buf, buf.length, ia, port) ;
		
		fill(bbuf);
		bbuf.rewind();
	
		try 
		{
			ms = new MulticastSocket(port) ;
			// Same socket handling as mcCLT: bound to the group port, joined around the send,
			// closed in finally, errors dropped.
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
		try
	     {
	    	 // The marker's ASCII bytes start at index 0 and the rest of the 2000-byte buffer
	    	 // stays zero; the whole buffer is sent.
	    	 bf.put(T_CODES.getBytes("US-ASCII"));
	     } 
		 catch (UnsupportedEncodingException e) 
		 {/*ignore it*/ }

}
}
