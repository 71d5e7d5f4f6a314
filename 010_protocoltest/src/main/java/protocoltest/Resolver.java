/*
 * Resolves host names to dotted IPv4 strings by sending DNS queries over UDP datagram connections
 * and passing each reply to Response for parsing. getByName handles one name: it returns numeric
 * addresses without a query, retries lost or unparsable replies, and recurses to follow an alias
 * or a name-server answer. multipleGetByName resolves many names together with one connection per
 * name, sending all pending queries and then reading each reply on every pass. Both build their
 * query bytes with createDNSQuery.
 */
package protocoltest;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.UDPDatagramConnection;

/**
 * Provides an interface to DNS name resolution over UDP.
 */

public class Resolver extends DNSMessage {
	private static final int dnsPort = 53;
	private static final String udp = "datagram://";
	private static final String localhost = "127.0.0.1";
	/**
	 * Counts total attempts, not extra ones: the fourth failed exchange or parse ends the lookup.
	 */
	private static final int maxRetries = 4;


	// Resource record type definitions

	public static final int A = 1;
	public static final int NS = 2;
	public static final int CNAME = 5;
	public static final int PTR = 12;
	public static final int HINFO = 13;
	public static final int MX = 15;
	public static final int AXFR = 252;
	public static final int ANY = 255;

	public static String getByName(String host, String dnsServer) throws Exception {
		return getByName(host, dnsServer, A);
	}


	public static String getByName(String host, String dnsServer, int queryType) throws Exception {
		if (null == dnsServer)
				throw new IOException("Null DNS IP");

		if (host.equals(""))
				throw new IllegalArgumentException("Invalid hostname: "+host);

		if (host.equals("localhost"))
				return localhost;

		// do not attempt to check validate an addr if the query 
		// is for a PTR record.
		if (queryType != PTR ) {
			try{
				int start = 0;
				for (int i = 0; i<4; i++)
				{
					int end = (i==3)? host.length() : host.indexOf('.', start);
					if (end == -1) {
						throw new NumberFormatException();
					}
					int section = Integer.parseInt(host.substring(start,end));
					start = end+1;
				}
				return host;
			}
			catch (NumberFormatException e) {
				// must otherwise check name via DNS request	
			}
		}

		String url = udp + dnsServer + ":" + dnsPort;

		// The true argument asks for timeout exceptions, so a lost reply shows up as an
		// IOException that the retry loop counts.
		UDPDatagramConnection dc = (UDPDatagramConnection) Connector.open(url, Connector.READ_WRITE, true);

		byte[] sendBuf = createDNSQuery(host,queryType);

		Datagram request = dc.newDatagram(sendBuf,sendBuf.length );
		Datagram packet = null;

		int retries=0;
		Response response = null;
		String ipAddress = null;

		try {
			int length = dc.getMaximumLength();

			// Each pass resends the same request and waits for one reply. A failed exchange or a
			// reply Response cannot parse costs one retry, and only a parsed reply breaks out.
			while (true) {
				try {
					dc.send(request);
					packet = dc.newDatagram(length);
					dc.receive(packet );
				}
				catch (IOException ioe) {
					retries++;
					if (retries == maxRetries) {
						throw new Exception(" Retry failed");
					}
					continue;
				}

				response = new Response();
				try {
					ipAddress = response.parseResponse(packet.getData(), packet.getLength());
				}
				catch(Exception e) {
					retries++ ;
					if (retries == maxRetries) {
						throw new Exception(" bad response" );
					}
					continue;
				}

				break;
			}
		}
		catch(Exception e) {
			// The retry-limit exceptions also land here, so the caller sees them wrapped after the
			// connection is closed.
			try {
				dc.close();
			} catch(IOException ee) {}
			throw new Exception(" Error talking to DNS server" + e.getMessage() );
		}

		if (dc != null) {
			dc.close();
		}

		// follow an alias or a name server name to its address
		if ((queryType  == A && response.getResponse_type() == CNAME)



				||
				(queryType == NS))
		{
			// An A query answered by a CNAME, or any NS query, yields a name rather than an
			// address, so that name is looked up again as an A record through the same server.
			ipAddress = getByName(ipAddress,dnsServer);
		}


		return ipAddress;
	}


	/* Encoding a dns query message */
	private static byte[] createDNSQuery(String host, int type) {

		int numRequests = 1;
		int seqNumber = 0;
		int questionClass = 1;
		int hostLength = host.length();

		// header, the name (one byte longer than the host name, then a 0), type and class
		byte[] buf = new byte[12 + hostLength + 2 + 4];
		int count;
		count = 1;
		buf[count++] = (byte) questionClass;


		// Byte 2 is the high flag byte of the header; 0x1 there is the recursion-desired bit.
		buf[count++] = (byte) flags.Recursion_Desired;
		// Bytes 4 and 5 hold the question count big-endian; the other count fields stay zero from
		// array creation.
		buf[4] = (byte)(numRequests >>> 8);
		buf[5] = (byte)(numRequests);
		// the question section starts after the 12 byte header
		count = 12;
		int wordLen = 0;
		int nameIdx = 0; // next character of host to copy

		for (int i=0; i < hostLength; ++i) {

			if (host.charAt(i) == '.' || (i == hostLength -1))
			{
				if (i == hostLength -1) wordLen++;
				buf[count++] = (byte) wordLen;
				for (int k=0;k<wordLen; k++) {
					buf[count++] = (byte) host.charAt(nameIdx++);
				}
				wordLen = 0;
				// skip the dot
				nameIdx++;

			}
			else {
				wordLen++;
			}
		}

		//add a terminating 0
		buf[count++] = 0;

		//type
		buf[count++] = (byte)(type >>> 8);
		buf[count++] = (byte) type;

		//question class should be good(i.e 1 byte)
		buf[count++] = 0; 
		buf[count++] = (byte)questionClass;


		return buf;
	}


	 public static String[] multipleGetByName(String[] host, String[] dnsServer, int size) {

			String[] ipAddresses = new String[size];
			String[] tempHostname = new String[size];
			
			int queryType = Resolver.A;
			String errString = "xxx.xxx.xxx.xxx";
			
			// Hosts whose dot-separated sections all parse as integers are kept as their own
			// address; null marks a name that still needs a query.
			for (int i = 0; i < size; i++) {
				tempHostname[i] = host[i];
				int start = 0;
				int end = 0;
				try {
					for (int j = 0; j<4; j++) {
						end = (j==3)? tempHostname[i].length() : tempHostname[i].indexOf('.', start);
						if (end != -1) {
							int section = Integer.parseInt(tempHostname[i].substring(start,end));
							start = end+1;
						}
						else {
							ipAddresses[i] = tempHostname[i];
						}
					}
					ipAddresses[i] = tempHostname[i];
				}
				catch (NumberFormatException nfe) {
					ipAddresses[i] = null;
					// must otherwise check name via DNS request	
				}
			}

			Datagram[] dp = new Datagram[size];
			String[] udpString = new String[size];
			
			UDPDatagramConnection[] dc = new UDPDatagramConnection[size];
			for(int j = 0; j < size; j++ ) {
				udpString[j] = udp + dnsServer[j] + ":" + dnsPort;
			}
			
			int[] retries = new int[size];
			int i = 0;

			for(i = 0; i < size; i++) {
				retries[i] = 0;
				try {
					dc[i] = (UDPDatagramConnection) Connector.open(udpString[i], Connector.READ_WRITE, true);
				}
				catch(IOException ioe) {
					System.out.println("Fail to open connection to " + dnsServer[i]);
					// The error string also keeps the send and receive loops, which only touch
					// null entries, away from the null connection.
					ipAddresses[i] = errString;
					dc[i] = null;
				}
			}

			boolean flag = true;
			
			// Each pass sends a query for every pending name, then reads one reply per pending
			// name in index order; the loop ends when a pass finds no null entry.
			while (flag) {
				flag = false;
				
				for(i = 0; i < size; i++) {
					if (ipAddresses[i] == null) {
						flag = true;
						// send datagram packet
						try {
							byte[] sendBuf = Resolver.createDNSQuery(tempHostname[i], queryType);
							Datagram request = dc[i].newDatagram(sendBuf,sendBuf.length );
							dc[i].send(request);
						}
						catch(IOException ioe) {
							System.out.println("Fail to send datagram packet to " + dnsServer[i]);
							// A send failure is final for that name, with no retry.
							ipAddresses[i] = errString;
						}
					}
				}

				// receive the answers still pending
				for(i = 0; i < size; i++) {
					if (ipAddresses[i] == null) {
						try {
							dp[i] = dc[i].newDatagram(dc[i].getMaximumLength());
							dc[i].receive(dp[i]);
							Response response = new Response();
							String s = response.parseResponse(dp[i].getData(), dp[i].getLength());

							if (response.getResponse_type() == CNAME)
							{
								// query the alias on the next pass
								tempHostname[i] = s;
							}
							else {
								// an answer without an address ends this name as failed
								ipAddresses[i] = (s == null) ? errString : s;
							}
						}
						catch(IOException ioe) {
							// Read failures and parse errors share one counter per name, so any
							// mix of them stops at maxRetries.
							retries[i]++;
							if (retries[i] == maxRetries) {
								System.out.println("dc[" + i + "] retries failed");
								ipAddresses[i] = errString;
							}
							continue;
						}
						catch(RuntimeException re) {
							retries[i]++;
							if (retries[i] == maxRetries) {
								System.out.println("dc[" + i + "] bad response");
								ipAddresses[i] = errString;
							}
							continue;
						}
					}
				}

			}

			for(i = 0; i < size; i++ ) {
				if (dc[i] != null) {
					try {
						dc[i].close();
						dc[i] = null;
					}
					catch(IOException e){
					}
				}
			}
		// Each slot holds the literal address, the resolved address or the error string.
		return ipAddresses;
	}
}
