/*
 * Wraps a default TLS socket factory so every socket it creates has only TLS 1.1 and 1.2 enabled.
 * Each createSocket overload forwards to delegate and passes the result through enableTls. The
 * cipher-suite queries forward unchanged.
 */
package app.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
	public SSLSocketFactory delegate;
	public TlsSocketFactory()
			throws KeyManagementException, NoSuchAlgorithmException{
		// A fresh SecureRandom seeds the context, and its socket factory becomes the delegate used
		// by every overload.
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// Default trust managers validate the server certificate chain
		sslContext.init(null,null,new SecureRandom());
		this.delegate = sslContext.getSocketFactory();
	}
	public final Socket enableTls(Socket socket){
		// Null or non-SSL sockets are returned untouched. setEnabledProtocols throws
		// IllegalArgumentException if the platform does not support one of the listed protocols.
		if(socket != null && (socket instanceof SSLSocket)){
			((SSLSocket)socket).setEnabledProtocols(new String[]{"TLSv1.1","TLSv1.2"});
		}
		return socket;
	}

	@Override
	public Socket createSocket() throws IOException {
		return enableTls(delegate.createSocket());
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return enableTls(delegate.createSocket(host,port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return enableTls(delegate.createSocket(host,port,localHost,localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return enableTls(delegate.createSocket(host,port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return enableTls(delegate.createSocket(address,port,localAddress,localPort));
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over the already connected socket s, and autoClose decides whether closing
		// the TLS socket also closes s.
		return enableTls(delegate.createSocket(s,host,port,autoClose));
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}





}
