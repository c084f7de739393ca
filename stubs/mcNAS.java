import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;

/******************************************************
 *   Class MCAST NAS: stand-in for a NAS device on the LAN. It answers the trigger of its form
 *   (1: mcCLT's packet, 2: mcCLTv2's) with one packet in the layout that mcSVR decodes.
 *   Start: java mcNAS HOSTNAME IP FORM
 ******************************************************/

public class mcNAS implements Runnable {
//------------------------begin data------------------------

public String MCAST_ADDR = "228.8.8.20";
public int MCAST_PORT = 6789;
public int MAX_SIZE = 2000;
public String T_CODES = "ProWareMcasT";

//--------- private data-------------------------------------
private String hostName;
private String ip;
private int form;
private InetAddress ia;
private MulticastSocket ms;

//------------------------begin Main------------------------
   public static void main(String[] args) throws IOException {
         new mcNAS(args[0], args[1], Integer.parseInt(args[2])).run();
   }

   // joins the group at once, so that no trigger sent after it is missed
   public mcNAS(String hostName, String ip, int form) throws IOException {
       this.hostName = hostName;
       this.ip = ip;
       this.form = form;
       ia = InetAddress.getByName(MCAST_ADDR);
       ms = new MulticastSocket(MCAST_PORT);
       ms.joinGroup(ia);
   }

//--------begin pkt Receive---------------------------------------

    public void run() {
      byte[] buf = new byte[MAX_SIZE];
      DatagramPacket dp = new DatagramPacket(buf, buf.length);
      while (true) {
          try {
              ms.receive(dp);
              if (isTrigger(buf, dp.getLength())) {
                  byte[] answer = answer();
                  ms.send(new DatagramPacket(answer, answer.length, ia, MCAST_PORT));
              }
          } catch (IOException e) { return; }
      }
    }

//------ form 1: first byte 1; form 2: starts with T_CODES---------------
    private boolean isTrigger(byte[] buf, int len) throws UnsupportedEncodingException {
      if (form == 1) return len > 0 && buf[0] == 1;
      return len >= T_CODES.length() && new String(buf, 0, T_CODES.length(), "US-ASCII").equals(T_CODES);
    }

//--------begin pkt build: the fields in the order mcSVR's pktDecode reads them-----------
    private byte[] answer() throws UnsupportedEncodingException {
      ByteBuffer bf = ByteBuffer.allocate(MAX_SIZE);
      if (form == 2) {
          bf.put((byte) 15);      //pkt code: short form
          field(bf, hostName);    //host name
      }
      else {
          bf.put((byte) 2);       //pkt code: long form
          field(bf, System.getProperty("java.vm.version"));
          field(bf, System.getProperty("java.vm.vendor"));
          field(bf, System.getProperty("os.arch"));
          field(bf, System.getProperty("os.name"));
          field(bf, System.getProperty("os.version"));
          field(bf, hostName);    //host name
          field(bf, "");          //DHCP ID
          bf.put((byte) 1);       //app mgr info count
          field(bf, "proNAS");    //Application ID: a4
          field(bf, "1.1");       //Version Name: a5
          field(bf, "PRONAS");    //App Resource ID: a6
          field(bf, "");          //External Location: a7
          bf.put((byte) 0);       //a8: no nested list
          bf.put(new byte[3]);
          field(bf, "");          //a21 Update Handler String
          bf.putInt(0);           //HW & Download info
          bf.putInt(0);
          bf.putLong(0);
      }
      bf.put((byte) 1);           //ethIP info count
      field(bf, "");              //Pkt Code: B18
      bf.put((byte) 6);           //HW Address: B19
      bf.put(new byte[6]);
      bf.put((byte) 0);           //DHCPX= B20
      field(bf, ip);              //IP String: B21

      byte[] pkt = new byte[bf.position()];
      bf.flip();
      bf.get(pkt);
      return pkt;
    }

    private void field(ByteBuffer bf, String s) throws UnsupportedEncodingException {
      byte[] b = s.getBytes("US-ASCII");
      bf.put((byte) b.length);
      bf.put(b);
    }

}
