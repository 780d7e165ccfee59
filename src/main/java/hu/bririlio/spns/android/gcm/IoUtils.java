/*
 * Holds two stream and encoding helpers: one renders a string's bytes as a zero-padded hex number,
 * the other drains an input stream into a byte array and closes it.
 */
package hu.bririlio.spns.android.gcm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * SPNS I/O Utils
 */

public class IoUtils {
	
	public static String toPaddedHex(String message) {
        BigInteger bi = new BigInteger( message.getBytes() );
        // Pads with leading zeros to at least 40 hex digits; a longer value keeps all of its
        // digits.
        return String.format( "%040x", bi );
    }
	
	public static byte[] readAllBytes(InputStream in) throws IOException {
		ByteArrayOutputStream baos = null;
		try {
			byte[] readbuffer = new byte[4096];
			baos = new ByteArrayOutputStream();
			
			int n = 0;
			// Copies in chunks of up to 4096 bytes until read returns -1; both streams are closed
			// in finally even when a read throws.
			while((n=in.read(readbuffer)) != -1)
				baos.write(readbuffer, 0, n);
		} finally {
			if( baos != null ) try { baos.close(); } catch(IOException e) {}
			if( in != null ) try { in.close(); } catch(IOException e) {}
		}
		return baos.toByteArray();
	}
}
