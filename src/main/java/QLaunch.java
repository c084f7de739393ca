/*
 * Desktop launcher that finds devices on the local network and opens a session on a chosen one.
 * The constructor shows a searching window, starts the listener held in dataListen, creates and
 * fires the two multicast senders, then reads the reply count and list from the listener. It
 * builds a main window with one button per reply plus a rediscover button. Button k carries action
 * command k, and ipIndexes, ipVers and ipnamesBt share that index. A click pings the device, then
 * either writes and runs a Web Start descriptor (version 1) or opens a browser on port 3000
 * (version 2).
 */
import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class QLaunch extends JFrame implements ActionListener
{
	 /**
	  * Created on the first About request and reused afterwards.
	  */
	 protected AboutBox aboutBox;
	 /**
	  * Platform application object used to hook the About and Quit menu items.
	  */
	 private Application fApplication = Application.getApplication();
	   
	 /**
	  * Reply count from the last scan; it bounds every loop over ipList, ipIndexes, ipVers and
	  * ipnamesBt.
	  */
	 private int nases_cnt=0;
	 private mcSVR dataListen;
	 private mcCLT triggData;
	 private mcCLTv2 triggNAS2;
	 /**
	  * Raw listener entries, each parsed as address:name:version by addIpNames.
	  */
	 private String[] ipList;  
	 
	 private String localName;
	 private String localIp;
	 private boolean addmore;
	 private JLabel emptyLabel;
	 private JButton[] ipnamesBt;
	 private String connectIp,connectNames;
	 private String[] ipIndexes;
	 /**
	  * Protocol version per device: 2 when the entry's version field is "2", otherwise 1.
	  */
	 private int[] ipVers;
	 
	 private JTextField scTF;
	 private URL imgURL,imgURL2;
	 private JFrame mainFrame,searchFrame;
	 private JButton rescanBt;
	 private Container centerC;
	 private String qver = "1.71";
	 
	 public QLaunch() 
	 {
		// Order matters: the listener must run before triggers go out so that replies are
		// captured.
		super("");
		
		displaySearchFrame();
		// Without a listener no replies can be counted, so startup ends with exit code 1.
		boolean u  = startListen();
		if (!u) System.exit(1);
		boolean y  = loadModule();
		
		if (y) { trig(); }
		else { System.exit(1); }
		
		searchFrame.dispose();
		
		fApplication.setEnabledPreferencesMenu(false);
	    fApplication.addApplicationListener(new ApplicationAdapter() 
	    {
	    	public void handleAbout(ApplicationEvent e) 
	    	{
	    		if (aboutBox == null)
	    		{
	            aboutBox = new AboutBox();
	    		}
	            about(e);
	            e.setHandled(true);
	    	}

	        public void handleOpenApplication(ApplicationEvent e) {}

	        // Stops the listener, then quit exits with status 0.
	        public void handleQuit(ApplicationEvent e) 
	        {
	        	dataListen.stop();
	        	quit(e);
	        }
	    });
	    
	    // Icons for version 1 and version 2 buttons; addIpNames needs them, so they are loaded
	    // before buildMainFrame.
	    imgURL = ClassLoader.getSystemResource("tdev.png");
	    imgURL2 = ClassLoader.getSystemResource("tdev-2.png");
	    
	    // Both senders are stopped either way; the list is fetched only when the count is
	    // positive, and addmore tells buildCenter whether to add buttons.
	    if (nases_cnt>0)
	    {
	    	triggData.stop();
	    	triggNAS2.stop();
	    	procIpList();
	    	addmore = true;
	    }
	    else
	    {
	    	triggData.stop();
	    	triggNAS2.stop();
	    	addmore = false;
	    }
	    
	    buildMainFrame();
	    mainFrame.pack();
	    mainFrame.setLocationRelativeTo(null);
	    mainFrame.setVisible(true);
	   
	 }
	 
	 // Start sending trigger to search available target devices 
	 private void trig()
	 {
		 // dotrig returns true when the version-1 sender thread was started; only then are the
		 // count and the local name and address read, the latter recorded by that sender while
		 // filling its packet.
		 boolean u1 = dotrig();
    	 if (u1) 
    	 { 
    		 nases_cnt = dataListen.getIPSCnt();
    		 localName = triggData.getHostName();
    		 localIp = triggData.getIAddress();
    	 }
    	 else {nases_cnt=0;}
	 }
	 
	 // show a communicating message before receive an answer from proNAS
	 private void displaySearchFrame()
	 {
		 searchFrame = new JFrame();
		 
		 JPanel sfpanel = new JPanel();
		 sfpanel.setLayout(new BorderLayout());
		 JLabel sflabel = new JLabel("Searching network .. ",SwingConstants.CENTER);
		 sflabel.setFont(new Font("verdana",Font.BOLD,14));
		 
		 sfpanel.add(sflabel);
		 searchFrame.add(sfpanel);
		 
		 searchFrame.setSize(200,100);
		 searchFrame.setLocationRelativeTo(null);
		 searchFrame.setVisible(true);
	 }
	 
	 // Build main framework to execute QLaunch functions
	 private void buildMainFrame()
	 {
		    
		    mainFrame = new JFrame();
		    mainFrame.setLayout(new BorderLayout());
		    mainFrame.setTitle("QLaunch "+qver);
		    
		    Container cN = new Container();
		    cN.setLayout(new GridLayout(3,1));
		    
		    JLabel titleLabel = new JLabel("NAS Quick Finding Utility",SwingConstants.CENTER);
		    titleLabel.setFont(new Font("verdana",Font.BOLD,18));
		    cN.add(titleLabel);
		    
		    JLabel emptyLabel = new JLabel();
		    cN.add(emptyLabel);
		    
		    
		    Container cN3 = new Container();
		    cN3.setLayout(new GridLayout(1,3));
		    
		    // localIp is null when the sender could not resolve the local address, and then shows
		    // as "null".
		    JLabel localIpLabel = new JLabel(" Local IP: "+localIp,SwingConstants.LEFT);
		    cN3.add(localIpLabel);
		    
		    emptyLabel = new JLabel();
		    cN3.add(emptyLabel);
		    
		    rescanBt = new JButton("Discover Network");
		    rescanBt.setFont(new Font("verdana",Font.PLAIN,12));
		    // Command 99 sends clicks to rescan; device buttons use their index instead.
		    rescanBt.setActionCommand("99");
		    rescanBt.setToolTipText("Click to discover the network");
		    rescanBt.addActionListener(this);
		    rescanBt.setEnabled(true);
		    cN3.add(rescanBt);
		    
		    cN.add(cN3);
		    mainFrame.add(cN,BorderLayout.NORTH);
		    
	    
		    // centerC is rebuilt here and by rescan.
		    buildCenter(addmore);
		    mainFrame.add(centerC,BorderLayout.CENTER);
		    
		    Container southC = new Container();
		    southC.setLayout(new BorderLayout());
		    JLabel scLabel = new JLabel("STATUS: ",SwingConstants.LEFT);
		    scLabel.setFont(new Font("verdana",Font.PLAIN,12));
		    southC.add(scLabel,BorderLayout.WEST);
		    
		    scTF = new JTextField(40);
		    scTF.setFont(new Font("verdana",Font.PLAIN,12));
		    scTF.setEditable(false);
		    southC.add(scTF,BorderLayout.CENTER);
		    
		    mainFrame.add(southC,BorderLayout.SOUTH);
		    mainFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	 }
	 
	 // build center panel holding the NAS buttons
	 private void buildCenter(boolean addmore)
	 {
		 centerC = new Container();
		 // Zero rows with three columns lets the grid add rows as needed, e.g. 7 devices give 3
		 // rows.
		 centerC.setLayout(new GridLayout(0,3));
		 if (addmore) addIpNames(centerC);
	 }
	 
	 // remove center panel
	 private void removeCenter()
	 {
		 centerC.removeAll();
	 }
	 
	 // add the available proNAS into QLaunch
	 private void addIpNames(Container cc)
	 {
		 // Arrays are sized from nases_cnt, so ipList must hold at least that many entries.
		 ipIndexes = new String[nases_cnt];
		 ipVers = new int[nases_cnt];
		 ipnamesBt = new JButton[nases_cnt];
		 
		 ImageIcon ii = new ImageIcon(imgURL);
		 ImageIcon ii2 = new ImageIcon(imgURL2);
		 
		 for (int k=0;k<nases_cnt;k++)
		 {
			 int index = ipList[k].indexOf(":");
			 connectIp = ipList[k].substring(0,index);
			 int next = ipList[k].indexOf(":",index+1);
			 connectNames = ipList[k].substring(index+1,next);
			 
			 String nasver = ipList[k].substring(next+1,ipList[k].length());
			 
			 ipIndexes[k] = connectIp;
			 
			 String cnNames = connectIp+" "+connectNames;
			  if (nasver.equalsIgnoreCase("2"))
			  {
				  ipVers[k] = 2;
				  ipnamesBt[k] = new JButton(cnNames,ii2);
				  ipnamesBt[k].setToolTipText("Connect with v2");
			  }
			  else
			  {
				  ipVers[k] = 1;
				  ipnamesBt[k] = new JButton(cnNames,ii);
				  ipnamesBt[k].setToolTipText("Connect with v1");
			  }
			  
			  ipnamesBt[k].setFont(new Font("verdana",Font.PLAIN,12));
			  // The index as action command lets actionPerformed find this button's address and
			  // version.
			  ipnamesBt[k].setActionCommand(Integer.toString(k));
			  ipnamesBt[k].setVerticalTextPosition(SwingConstants.BOTTOM);
			  ipnamesBt[k].setHorizontalAlignment(SwingConstants.LEFT);
			  
			  ipnamesBt[k].addActionListener(this);
			  cc.add(ipnamesBt[k]);
		 }
	 }
	 
	 public void about(ApplicationEvent e) 
	 {
		 aboutBox.setResizable(false);
		 aboutBox.setVisible(true);
	 }
		 
	 public void quit(ApplicationEvent e)
	 {
		 System.exit(0);
	 }
	
	 public void actionPerformed(ActionEvent ac)
	 {
		 String ss = ac.getActionCommand();
		 // Clearing first makes each click show only its own result.
		 scTF.setText("");
		 
		 if (ss != "99")
		 {
			 // Any command other than 99 is parsed as a device index; the probe waits up to one
			 // second.
			 boolean reachable = checkReachable(ipIndexes[Integer.parseInt(ss)],localIp); 
			 
			 if (reachable)
			 {
				 scTF.setFont(new Font("verdana",Font.BOLD,12));
				 scTF.setForeground(Color.blue);
				 scTF.setText("Connect to Target device. (" + ipIndexes[Integer.parseInt(ss)] + ")");
				 // Version 1 devices go through a Web Start descriptor, any other through a
				 // browser.
				 if (ipVers[Integer.parseInt(ss)] == 1) doRunJnlp(ipIndexes[Integer.parseInt(ss)]);
				 else doRunV2(ipIndexes[Integer.parseInt(ss)]);
			 }
			 else
			 {
				 scTF.setFont(new Font("verdana",Font.BOLD | Font.ITALIC,12));
				 scTF.setForeground(Color.red);
				 scTF.setText("Cannot reach to Target device. (" + ipIndexes[Integer.parseInt(ss)] + ")");
			 }
		 }
		 else	
		 {
			 rescan();
		 }
	 }
	
	 // remove all action listener from JButton
	 private void removeAction()
	 {
		 // Runs before the arrays are replaced, so old buttons stop calling back into this frame.
		 for (int k=0;k<nases_cnt;k++)
		 {
			 ipnamesBt[k].removeActionListener(this);
		 }
	 }
	 
	 private void doRunV2(String NIp)
	 {
		String os = null;
		boolean isMacOS = false;
		boolean isWindows = false;
		boolean isLinux = false;
		String browserFile = "";
		String paramStr = "http://";
		String[] loadCmd = null;
		String bwers = null;
		String macBR2 = "open";
	    
		// Find operating system (Windows, Mac OS, Linux)
		os = System.getProperty("os.name");
		// The first matching OS family sets the launcher; on any other OS bwers stays null and
		// browserFile empty.
		if (os.toLowerCase().indexOf("windows") != -1) {
				isWindows = true;
				isLinux = false;
				isMacOS = false;
				bwers = "iexplore.exe";
		} 
		else if (os.toLowerCase().indexOf("linux") != -1) 
		{
				isWindows = false;
				isLinux = true;
				isMacOS = false;
				bwers = "firefox"; // firefox as default
		} 
		else if (os.toLowerCase().indexOf("mac os") != -1) 
		{
				isWindows = false;
				isLinux = false;
				isMacOS = true;
				bwers = "Safari";
		}
    	
		// Find file separator (\, /) 
		String fileSep = System.getProperty("file.separator");
    
		// The path is fixed per OS and uses the platform separator, e.g. on Linux it is /usr/bin/
		// plus the launcher name.
		if (isLinux) 
		{ 
			browserFile = fileSep.concat("usr").concat(fileSep).concat("bin").concat(fileSep).concat(bwers);
		} 
		else if (isMacOS) 
		{
			browserFile = fileSep.concat("Applications").concat(fileSep).concat("Safari.app")
					.concat(fileSep).concat("Contents").concat(fileSep).concat("MacOS").concat(fileSep).concat(bwers);
		} 
		else if (isWindows) 
		{
			browserFile = fileSep.concat("Program Files").concat(fileSep)
					.concat("Internet Explorer").concat(fileSep).concat(bwers);
		}        
		paramStr = paramStr.concat(NIp).concat(":3000");
        
		// pass each argument separately so paths with spaces and the device address stay intact
		if (isMacOS)  
		{
			// On Mac the app is started through open -a by name, while the check below still looks
			// at the executable inside the bundle.
			loadCmd = new String[] {macBR2, "-a", bwers, paramStr};
		}
		else
		{
			loadCmd = new String[] {browserFile, paramStr};
		}
	
    
		// Launch is tried only when the file exists, and an empty path does not; a missing file
		// and a failed exec end in the same red message.
		File bws = new File(browserFile);
		boolean isBrowserStart = bws.exists();
        
		if (isBrowserStart) 
		{
			try 
			{
				Runtime.getRuntime().exec(loadCmd);
			} 
			catch (IOException e) 
			{
				isBrowserStart = false;
			}
		} 
		if (!isBrowserStart) 
		{
			scTF.setText("");
			scTF.setFont(new Font("verdana",Font.BOLD | Font.ITALIC,12));
			scTF.setForeground(Color.red);
			scTF.setText("Could not found Web Browser!!");
		}
	 }
	 
	 // run proNAS v1
	 private void doRunJnlp(String NIp)
     {
		String jnlpFileName = "proNAS.jnlp";
		 
		String javaHome = System.getProperty("java.home"); 
    	String fileSep = System.getProperty("file.separator"); 
    	
    	String osNames = System.getProperty("os.name"); 
    	String sstmp=null;
    	// Only the first seven characters are compared: "Windows 10" gives "Windows" and selects
    	// javaws.exe, while "Linux" is shorter and compared whole.
    	if (osNames.length()<7)
    	{
    		sstmp = osNames.substring(0,osNames.length());
    	}
    	else
    	{
    		sstmp = osNames.substring(0,7);
    	}
    	
    	
    	String finalPathName = null;
    	if (sstmp.equalsIgnoreCase("WINDOWS")) 
    	{
			finalPathName = javaHome.concat(fileSep).concat("bin").concat(fileSep).concat("javaws.exe");
		} 
    	else 
    	{
			finalPathName = javaHome.concat(fileSep).concat("bin").concat(fileSep).concat("javaws");
		}
    	
    	File jws = new File(finalPathName);
		boolean isWebStart = jws.exists();
		
		if (isWebStart)
		{
			prepareJnlp(NIp,jnlpFileName);
			// The relative name means the write and the launcher both resolve it against the
			// working directory.
			String[] loadCmd = {finalPathName,jnlpFileName};
			try
			{
				Runtime.getRuntime().exec(loadCmd);
			}
			catch (IOException e)
			{
				isWebStart = false;
			}
		}
		if (!isWebStart)
		{
			scTF.setText("");
			scTF.setFont(new Font("verdana",Font.BOLD | Font.ITALIC,12));
			scTF.setForeground(Color.red);
			scTF.setText("Could not found Java Web Start!!");
		}
     }
	 
	 // create proNAS.jnlp when execute proNAS v1
	 private void prepareJnlp(String nip,String jfile)
     {
    	 // Deleting first matters because rw mode does not truncate, so a shorter new descriptor
    	 // would keep trailing bytes of the old one.
    	 File f = new File(jfile);
    	 f.delete();
    	 
    	 StringBuffer constLine = new StringBuffer();
    	 StringBuffer info = new StringBuffer();
    	 StringBuffer secu = new StringBuffer();
    	 StringBuffer res = new StringBuffer();
    	 StringBuffer appdesc = new StringBuffer();
    	 StringBuffer foot = new StringBuffer();
    	 
    	 // jnlp information
    	 constLine.append("<jnlp spec=\"1.0+\" codebase=\"http://");
    	 // The codebase is the device address, so the launcher fetches the listed jars and images
    	 // from that host.
    	 constLine.append(nip);
    	 constLine.append("/\""+" href=\"");
    	 constLine.append(jfile);
    	 constLine.append("\">"+"\n");
    	 String first = constLine.toString();
    	 
    	 // information on jnlp
    	 info.append("<information>"+"\n"+"<title>proNAS v1.1</title>"+"\n");
    	 info.append("<vendor>Sample Storage Inc.</vendor>"+"\n");
    	 info.append("<homepage href=\"http://www.vendor.example/\" />"+"\n");
    	 info.append("<icon href=\"image/pronas_logo64.jpg\" width=\"32\" height=\"32\" />"+"\n");
    	 info.append("<description kind=\"short\">test v1.0</description>"+"\n");
    	 info.append("</information>"+"\n");
    	 String information = info.toString();
    	 
    	 // jnlp security
    	 secu.append("<security>"+"\n"+"<all-permissions />"+"\n");
    	 secu.append("</security>"+"\n");
    	 String secure = secu.toString();
    	 
    	 // information of resources for JVM 
    	 res.append("<resources>"+"\n"+"<j2se version=\"1.4+\" max-heap-size=\"96m\" />"+"\n"+"<jar href=\"lib/sroot.jar\" main=\"true\" />"+"\n");
    	 res.append("<jar href=\"lib/sjnlp.jar\" />"+"\n");
    	 res.append("<jar href=\"lib/sjdom.jar\" />"+"\n");
    	 res.append("<!--jar href=\"lib/sintegrator.jar\"/-->"+"\n"+"</resources>"+"\n");
    	 res.append("<resources os=\"Mac OS\">"+"\n"+"<j2se version=\"1.3+\" />"+"\n"+"</resources>"+"\n");
    	 String resources = res.toString();
    	 
    	 // information of executable jar for proNAS  
    	 appdesc.append("<application-desc main-class=\"com.proware.profamily.ProFamLauncher\">"+"\n");
    	 appdesc.append("<argument>lib/org.jar;1211970296000</argument>"+"\n"+"<argument>lib/sproexplorer.jar;1211970298000</argument>"+"\n");
    	 appdesc.append("<argument>lib/sgpronas.jar;1212027807000</argument>"+"\n"+"<argument>lib/spronasc.jar;1212027808000</argument>"+"\n");
    	 appdesc.append("<argument>lib/sprofamilyc.jar;1211970298000</argument>"+"\n"+"<argument>NOMOREJAR</argument>"+"\n");
    	 appdesc.append("<argument>1099</argument>"+"\n");
    	 appdesc.append("<!-- This app should be the default one to logon. -->"+"\n");
    	 appdesc.append("<argument>proNAS</argument>"+"\n"+"<argument>proNAS</argument>"+"\n");
    	 appdesc.append("<!-- Resource ID -->"+"\n"+"<argument>title_bar.jpg</argument>"+"\n");
    	 appdesc.append("<!-- Title bar file name -->"+"\n"+"<argument>0xE3F7E1</argument>"+"\n");
    	 appdesc.append("<!-- Light Color -->"+"\n"+"<argument>0x2E8B57</argument>"+"\n");
    	 appdesc.append("<!-- Base Color -->"+"\n"+"<argument>0x043502</argument>"+"\n");
    	 appdesc.append("<!-- Dark Color -->"+"\n"+"<argument>proware</argument>"+"\n");
    	 appdesc.append("<!-- Logo -->"+"\n"+"</application-desc>"+"\n");
    	 String applicationdesc = appdesc.toString();
    	 
    	 // jnlp footer
    	 foot.append("</jnlp>"+"\n");
    	 String last = foot.toString();
    	 
    	 // Open or write errors end quietly, leaving the file partly written or absent; doRunJnlp
    	 // does not learn of them.
    	 try
    	 {
    		 RandomAccessFile rafout = new RandomAccessFile(jfile,"rw");
    		 try
    		 {
    			 rafout.write(first.getBytes());
    			 rafout.write(information.getBytes());
    			 rafout.write(secure.getBytes());
    			 rafout.write(resources.getBytes());
    			 rafout.write(applicationdesc.getBytes());
    			 rafout.write(last.getBytes());
    			 rafout.close();
    		 }
    		 catch (IOException e)
    		 {
    			 try { rafout.close(); } catch (IOException e2) {}
    		 }
    	 }
    	 catch (FileNotFoundException e)
    	 {
    	 }
     }

	 public void paint(Graphics g)
	 {
		 super.paint(g);
	 }
	 
	 //  redo with current NAS list
	 private void rescan()
	 {
		 // Listeners are detached before clearing, since removeAction walks ipnamesBt with the old
		 // nases_cnt.
		 removeAction();
		 removeCenter();
		 // New sender objects are made because trig and the stop calls below act on triggData and
		 // triggNAS2.
		 loadModule();
		 triggData.doWait(1000);
		 trig();
		 if (nases_cnt>0)
		    {
		    	triggData.stop();
		    	triggNAS2.stop();
		    	procIpList();
		    	addmore = true;
		    }
		    else
		    {
		    	triggData.stop();
		    	triggNAS2.stop();
		    	addmore = false;
		    }
		    buildCenter(addmore);
		    // The new container takes the frame's center slot; pack resizes the window for the new
		    // row count.
		    mainFrame.add(centerC,BorderLayout.CENTER);
		    mainFrame.pack();
		    mainFrame.setLocationRelativeTo(null);
		    mainFrame.repaint();
	 }
	 
	 // check whether the target device can be reached
	 private boolean checkReachable(String tip,String sip)
	 {
			boolean status=false;
			// Only tip is probed, through chkIP's one-second reachability test.
			chkIP ckip = new chkIP(tip);
			status = ckip.getResult();
			
			return status;
	}
	 
	public static void main(String[] args) 
	{
	 new QLaunch();
	}

// QLaunch module 1. start a server to listen and save available nas
	private boolean startListen()
	{
		boolean ok=false;
		dataListen = new mcSVR();
		dataListen.listenstart();
        // getStatus decides startup: false ends the program in the constructor.
        ok = dataListen.getStatus();
        return ok;
	}
	
// QLaunch module 2. start a client to trigger and search available nas
	private boolean loadModule()
	{
		// Creating the senders sends nothing; packets go out only on trigstart.
		triggData = new mcCLT();
		triggNAS2 = new mcCLTv2();
		if (triggData!=null && triggNAS2!=null) return true;
		else return false;
	}
	
	private boolean dotrig()
	{
		boolean ok=false;
		// The version-1 trigger goes first, the version-2 trigger one second later, then three
		// more seconds for replies to reach the listener, about four in all.
		triggData.trigstart();
		ok = triggData.doWait(1000);
		triggNAS2.trigstart();
		// The result is that of the last wait: true when triggData's thread was started and not
		// stopped.
		ok = triggData.doWait(3000);

		return ok;
	}
	
	// Call mcSVR class to get available NAS instances which stored in memory
	private void procIpList()
	{
		ipList = dataListen.getIPS();
		 
	}

}
