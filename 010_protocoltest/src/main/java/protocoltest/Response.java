package protocoltest;

class Response extends DNSMessage {

    private int response_type;

    /* Member variables representing fields in the response message */

    private boolean response;	     /* true if response , false if query */
    private short opcode;	     /* STANDARD_QUERY  */
    private boolean authoritative;    /* authoritative answer */
    private boolean truncated;        /* truncated record */
    private boolean recursion_desired;/* recursive resolution desired ? */
    private boolean recursion_available; /* available ?  */
    private int response_code;		/* status of our query */

    private String parseAnswer(byte[] data, int i) {
        StringBuffer domain = new StringBuffer();
        int pos = parseName(data,i,domain);
        response_type = (data[pos++] << 8) + data[pos++];
        int question_class = (data[pos++] << 8) + data[pos++];

	long ttl = (data[pos++] << 24) + (data[pos++] << 16) + (data[pos++] << 8) + data[pos++];
	int resrc_length = (data[pos++] << 8) + data[pos++];

	StringBuffer ipAddress = new StringBuffer();
	StringBuffer nsAddress = new StringBuffer();
	switch(response_type) {
	    case Resolver.A: {
		boolean firstTime = true;
		for ( int k = pos; k < pos + resrc_length; k++ ) {
		    short section = data[k];
		    if (section < 0 ) section +=  256;
		    if (!firstTime )
			ipAddress.append("." + section);
		    else {
			ipAddress.append(section);
			firstTime = false;
		    }
		}
		return(ipAddress.toString());
		}
	    case Resolver.NS:
		parseName(data,pos,nsAddress);
		return(nsAddress.toString());

	    case Resolver.CNAME:
		parseName(data,pos,nsAddress);
		return(nsAddress.toString());

	    case Resolver.PTR:
		parseName(data,pos,nsAddress);
		return(nsAddress.toString());
	    default : return null;
	}
    }


    private int parseName(byte[] packet, int i, StringBuffer domain) {

	int start = i;
	byte b = packet[i++];

	/* Ok, so we're dealing with name compression here.
	 * There are 2 ways to do this encoding
	 * Either include part of the name and
	 * use a pointer back to another
	 * instance of it... or use a pointer /
	 * instance name combinations.
	 * Check the first 2 bits for this, if it's *
	 * from the right end! */

	while(b != 0) {
	    if((b & flags.Compressed) == flags.Compressed) {
		    int p = ((b & 0x3f) << 8) + (packet[i++] & 0xff);
		    // a pointer must refer to an earlier part of the packet
		    if (p >= start)
			throw new IllegalArgumentException("Invalid name pointer");
		    parseName(packet, p, domain);
		    break;
	    }
	    if ((b & flags.Compressed) != 0 || i + b > packet.length)
		throw new IllegalArgumentException("Invalid label length");
	    domain.append(new String(packet, i, b));
	    domain.append('.');	/* we'll strip off the last one of these */
	    i += b;

	    b = packet[i++];
	}

	if (domain.length() > 0 && domain.charAt(domain.length()-1) == '.')
	    domain.deleteCharAt(domain.length()-1);

	return i;
    }



    String parseResponse(byte[] data, int length) {

        StringBuffer domain = new StringBuffer();
    	int pos = 12;

	/* parse the request */
	pos = parseName(data,pos, domain);
        int question_type = (data[pos++] << 8) + data[pos++];

        int question_class = (data[pos++] << 8) + data[pos++];

	// check the answer record
	return(parseAnswer(data,pos));
    }

    int getResponse_type() {
	return response_type;
    }
}
