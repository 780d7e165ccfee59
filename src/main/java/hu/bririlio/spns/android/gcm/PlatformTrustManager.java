/*
 * Wraps the platform's default X509 trust manager and hands both client and server certificate
 * checks to it. The default manager is looked up once at construction; if none is found, each
 * check throws CertificateException and the accepted issuer list is empty. The owner task is
 * stored but not used by the methods here.
 */
package hu.bririlio.spns.android.gcm;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class PlatformTrustManager implements X509TrustManager {

	final SpnsHttpTask owner;
	// The system's default trust manager, which does the actual certificate checks
	private final X509TrustManager platformManager;

    PlatformTrustManager( SpnsHttpTask owner ) {
		this.owner = owner;
		this.platformManager = findPlatformManager();
	}

	private static X509TrustManager findPlatformManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
			// A null KeyStore makes the factory use the system's default trust store.
			factory.init( (KeyStore) null );
			// The first X509TrustManager returned is taken; any later ones are ignored.
			for( TrustManager manager : factory.getTrustManagers() ) {
				if( manager instanceof X509TrustManager )
					return (X509TrustManager) manager;
			}
		} catch( Exception ex ) {
			// No platform trust manager; every certificate will be rejected
		}
		return null;
	}

	private X509TrustManager platform() throws CertificateException {
		if( platformManager == null )
			throw new CertificateException( "No platform trust manager available" );
		return platformManager;
	}

    @Override
    public void checkClientTrusted( X509Certificate[] chain, String authType ) throws CertificateException {
        platform().checkClientTrusted( chain, authType );
    }

    @Override
    public void checkServerTrusted( X509Certificate[] chain, String authType ) throws CertificateException {
        platform().checkServerTrusted( chain, authType );
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Without a platform manager an empty array is returned, not null.
        return platformManager != null ? platformManager.getAcceptedIssuers() : new X509Certificate[0];
    }
}
