import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/******************************************************
 *   Class MCAST Server: to accept multicast UDP packet from Networked Client
 ******************************************************/

public class mcSVR implements Runnable {
//------------------------begin data------------------------

public String MCAST_ADDR = "228.8.8.20";
public int MCAST_PORT = 6789;
public int MAX_SIZE = 2000;
public int MAX_LISTS =20;

//--------- private data-------------------------------------
private boolean stopped;

private InetAddress ia=null;
/**
 * Field initializers run in order, so this array is sized from MAX_SIZE as it stands at
 * construction; changing MAX_SIZE afterwards has no effect. Datagrams longer than 2000 bytes are
 * truncated by receive.
 */
private byte[] buf= new byte[MAX_SIZE];
private DatagramPacket dp = null;
private int port=0;
private String s=null;
private String s1=null;

private ByteBuffer bbuf=null;
/**
 * Sized once from MAX_LISTS (20).
 */
private  String[] order = new String[MAX_LISTS];
private int count=0;
private MulticastSocket ms=null;

private volatile Thread rThread;


//------------------------begin Main------------------------
   public static void main(String[] args) {
         new mcSVR();
   }

    public mcSVR() {

}

//--------begin create-------------------------------------------

    public void dataListener() {

       try {
             ia = InetAddress.getByName(MCAST_ADDR);
       } catch(UnknownHostException e) {}

       port = MCAST_PORT;
       dp = new DatagramPacket(buf, buf.length);

       try {

           ms= new MulticastSocket(port);
           ms.joinGroup(ia);


        } catch(SocketException se) {
                 System.err.println(se);
                 stop();
        } catch(IOException ie) {
                 System.err.println(ie);
                 stop();
        }
   }


//-----------------------------------------------------------
   public void listenstart(){
          stopped=false;
          rThread = new Thread(this);
          rThread.start();
   }

//-----------------------------------------------------
   public synchronized void stop(){
         stopped=true;
         rThread = null;
         if (ms!=null) ms.close();
   }


//-----------------------------------------------------
    public boolean getStatus(){

           if(rThread!= null ) return true;
           return false;
    }

//------get the hostIp count----------------------------------
    public int getIPSCnt() {
            return count;
    }

//------get the hostIp as string----------------------------------
    public String[] getIPS() {
            // Returns the live array, not a copy. Only the first getIPSCnt() slots are filled; the
            // rest stay null.
            return order;
    }

//--------begin pkt Receive---------------------------------------

    public void run() {

     dataListener();

      // rThread is volatile, so stop() and a new listenstart() are seen here. stop() closes the
      // socket, so a blocked receive returns at once.
      while(rThread == Thread.currentThread()){
               try {
                        ms.receive(dp);
                        pktDecode();
               } catch(IOException e) {
               } catch(BufferUnderflowException e) {
               } catch(IllegalArgumentException e) {
               } catch(IndexOutOfBoundsException e) {}

      }
      return ;

   }

//--------begin pkt extract---------------------------------------

    private void pktDecode() {

         // The offset is 0, so position() is also the index into buf. The limit keeps reads off
         // stale bytes that earlier, longer packets left in buf.
         bbuf=ByteBuffer.wrap(buf, 0, dp.getLength());
         int i=0;
         String hostName=null;
         boolean isproNAS=false;
         String IPS=null;
         StringBuffer sb=null;
         boolean first =true;
         boolean yesproNAS=false;
         int len=0;
         boolean ispronas2=false;

         // Every length field is a signed byte, so values above 127 read as negative.
         len=  bbuf.get();  //pkt code
         // code 15 marks the short packet form without the extra fields below
         if ( len ==15) ispronas2=true;
         else ispronas2=false;

         if (!ispronas2) {

             // The long form starts with five length-prefixed fields, which are skipped.
             for (i=0; i<5; i++) {
                len=bbuf.get();
                bbuf.position(bbuf.position()+len);
             }
         }
         len=  bbuf.get();  //host name
         // This guard stops the String constructor from reading past the received data.
         checkField(len);
         try {
               hostName = new String(buf, bbuf.position(),len, "US-ASCII");
         } catch ( UnsupportedEncodingException uee) {}
         bbuf.position(bbuf.position()+len);

        if (!ispronas2) {

         len=  bbuf.get();  //DHCP ID
         bbuf.position(bbuf.position()+len);

         len=  bbuf.get();  //app mgr info
         if (len>0) {
             for (i=0; i<len; i++) {
                isproNAS =decodeAppMgrInfo_1();

                  // `first` only blocks re-setting. yesproNAS ends up true if any app entry has
                  // resource ID PRONAS.
                  if ( first && isproNAS) {
                      yesproNAS=true;
                      first=false;
                 }

             }
         }

         //HW & Download info
         len=  bbuf.getInt();  //c1d1d2d3
         len=  bbuf.getInt();  //c2d4c3c4
         bbuf.getLong();  //d5d6d7d8d9d10
      }
      else {
          yesproNAS=true;
      }

         len=  bbuf.get();  //ethIP info count
         // Every entry is decoded so that a truncated packet still fails. Only the first interface
         // IP of a flagged host is recorded, once all entries are decoded.
         String firstIP=null;
         for (i=0; i<len; i++) {
            IPS =ethInfoDecode(yesproNAS);
            if (i==0) firstIP=IPS;

         }
         if ( yesproNAS && (len>0)) {
            addSbuf(firstIP, hostName, ispronas2);
         }

}

//------------------------
  private void checkField(int len) {
      if (len < 0 || len > bbuf.remaining()) {
          throw new IndexOutOfBoundsException("field length " + len);
      }
  }

//------------------------
  private void addSbuf(String ip, String hn, boolean b) {

      String s=null;
      int ll =0;
      if (b) s=ip.concat(":").concat(hn).concat(":").concat("2");
      else s=ip.concat(":").concat(hn).concat(":").concat("1");

      for (ll=0; ll<order.length; ll++) {
          // A case-insensitive match on ip, host and form drops duplicates. Null slots never
          // match.
          if (s.equalsIgnoreCase(order[ll])) {return;}
      }
      // list is full
      if (count >= order.length) {return;}
      order[count]=s;
      count ++;

}
//-----------------------------------------------------
    public boolean decodeAppMgrInfo_1() {

     byte k=0;
     byte len=0;
     byte size=0;
     String appRscID =null;
     boolean getpronas=false;

     len=  bbuf.get(); //Application ID: a4
     bbuf.position(bbuf.position()+len);

     len=  bbuf.get();  //Version Name: a5
     if (len>0) bbuf.position(bbuf.position()+len);

     len=  bbuf.get(); //App Resource ID: a6
     if (len>0)  {
        checkField(len);
        try {
               appRscID = new String(buf, bbuf.position(),len, "US-ASCII");
               bbuf.position(bbuf.position()+len);
        } catch ( UnsupportedEncodingException uee) {}
       }
     else appRscID="";

     if ( appRscID.equalsIgnoreCase("PRONAS")) {  getpronas=true;}
     else  {getpronas=false;}

     len=  bbuf.get();  //External Location a7
     bbuf.position(bbuf.position()+len);

     size=bbuf.get();  //a8

     // A count above 127 is negative, so the loop is skipped.
     for (k=0; k<size; k++) {
        decodeAppMgrInfo_2();
     }

     // Three fixed bytes follow each nested list.
     bbuf.position(bbuf.position()+3);

     len=bbuf.get();  //a21 Update Handler String
     bbuf.position(bbuf.position()+len);

     return getpronas;
  }


//--------------------------------------------------------------------

   public void decodeAppMgrInfo_2() {

     byte k2=0;
     byte len=0;
     byte size=0;

     len=  bbuf.get(); //Status Application Name: a9
     bbuf.position(bbuf.position()+len);

     len=  bbuf.get();  //Caption Name: a10
     if (len>0) bbuf.position(bbuf.position()+len);

     len=  bbuf.get(); //Description: a11
     if (len>0) bbuf.position(bbuf.position()+len);

     len=bbuf.get(); //Start Type: a12
     bbuf.position(bbuf.position()+len);

     size=bbuf.get();  //a13
     for (k2=0; k2<size; k2++) {
           decodeAppMgrInfo_3();
     }

     bbuf.position(bbuf.position()+3);

     len=bbuf.get();  //a20 User Name( must be blank..SYSTEM)
     bbuf.position(bbuf.position()+len);

   }
//-----------------------------------------------------------------------
   public void decodeAppMgrInfo_3() {

     byte k3=0;
     byte len=0;
     byte size=0;


     len=  bbuf.get(); //Caption Name: a14
     bbuf.position(bbuf.position()+len);

     len=  bbuf.get();  //Description Name: a15
     if (len>0) bbuf.position(bbuf.position()+len);

     len=  bbuf.get(); //Executable Name: a16
     if (len>0) bbuf.position(bbuf.position()+len);

     len=bbuf.get(); // a17: not used
     bbuf.position(bbuf.position()+len);

     size=bbuf.get();  //a18
     for (k3=0; k3<size; k3++) {
           decodeAppMgrInfo_4();
     }

     bbuf.position(bbuf.position()+3);

     len=bbuf.get(); //a19 User Home: (blank)
     bbuf.position(bbuf.position()+len);

   }
//----------------------------------------------------------------------
   public void decodeAppMgrInfo_4() {

     byte k4=0;
     byte len=0;
     byte size=0;

     len=  bbuf.get(); //Caption: a19
     bbuf.position(bbuf.position()+len);

     len=  bbuf.get();  //Description: a20
     if (len>0) bbuf.position(bbuf.position()+len);

     len=  bbuf.get(); //External Object ID: a21
     if (len>0) bbuf.position(bbuf.position()+len);

     len=bbuf.get(); // External Object Type: a22
     bbuf.position(bbuf.position()+len);

     size=bbuf.get();  //a17 (not used)
     // The count is read, but entries carry no bytes of their own.
     for (k4=0; k4<size; k4++) {

     }

     bbuf.position(bbuf.position()+3);

     len=bbuf.get(); //a24 User Home: (blank)
     bbuf.position(bbuf.position()+len);

   }


//-----------------------------------------------------------------------
   public String ethInfoDecode(boolean ib) {

      byte len=0;
      String ips=null;

      len=  bbuf.get(); //Pkt Code: B18
      bbuf.position(bbuf.position()+len);

      len=  bbuf.get();  //HW Address: B19
      bbuf.position(bbuf.position()+len);
      // B20 is a single byte with no length prefix, so nothing is skipped after it.
      len=  bbuf.get();  //DHCPX= B20
      len=  bbuf.get(); //IP String: B21
      checkField(len);
      try {   ips=     new String(buf, bbuf.position(),len, "US-ASCII");
      } catch ( UnsupportedEncodingException uee) {}
      bbuf.position(bbuf.position()+len);

      return ips;
   }

}

//------------------------end class------------------------
//------------------------endof Prog-----------------------
