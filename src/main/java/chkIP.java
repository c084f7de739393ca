/*
 * Resolves the target name or address, then tests reachability with a one-second timeout; an
 * unresolvable name or an I/O error gives false.
 */
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class chkIP 
{
	private String targetIP;
	private InetAddress ia ;
	
	public chkIP(String tip)
	{
		targetIP = tip;
	}
	
	public boolean getResult()
	{
		boolean k=false;
		try 
		{
			ia = InetAddress.getByName(targetIP);
		}
		catch (UnknownHostException e){ return k; }
		
		try 
		{
			k = ia.isReachable(1000);
		} 
		catch (IOException e) {}
		
		return k;
	}
}
