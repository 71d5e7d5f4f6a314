/*
 * Holds the bit-mask constants shared by Resolver and Response, which both extend this class.
 * Resolver uses them to build query headers and Response uses them to read compressed names.
 */
package protocoltest;

class DNSMessage {


	interface flags {
		//request bit masks
		public static final short Response            = (short) 0x80;
		public static final short Standard_Query      = (short) 0x0;
		public static final short Recursion_Desired   = (short) 0x1;
		public static final short Authoritative_Answer= (short) 0x4;
		public static final short Truncated           = (short)0x2;
		/**
		 * 0xc0 tests the top two bits of a name-length byte; when both are set, the byte starts a
		 * pointer to an earlier name instead of a label.
		 */
		public static final short Compressed          =(short) 0xc0;
		public static final short Inverse_Query       = (short)0x08;
		public static final short Server_Status       = (short)0x10;

		//response bit masks
		public static final short Recursion_Available = (short)0x80;
		public static final short Name_Error          = (short)0x3;
		public static final short No_Error            = (short)0x0;
	}
};
