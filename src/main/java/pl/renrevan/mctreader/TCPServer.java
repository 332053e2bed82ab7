/*
 * Runs a TCP server on port 8544, started from the constructor on its own thread. Each accepted
 * connection gets a daemon thread that reads one UTF string, writes any replies, and closes the
 * socket. A message equal to EPSOcontainer.TCPcurrentphoto gets the raw pixel bytes of
 * EPSOcontainer.currentphoto, and any message not starting with EPSOcontainer.TCPphoto also gets
 * "bad command". onDestroy closes the listening socket, which makes accept throw and ends the
 * loop. getIpAddress and getPort report where to connect.
 */
package pl.renrevan.mctreader;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Enumeration;

import pl.renrevan.mctreader.Utils.Utils;

public class TCPServer {

	TerminalActivity activity;

	ServerSocket serverSocket;
	String message = "";
	static final int socketServerPORT = 8544;

	public TCPServer() {
		Thread socketServerThread = new Thread(new SocketServerThread());
		socketServerThread.start();
	}
	
	
	public void onDestroy(){
		if(serverSocket != null){
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	private class SocketServerThread extends Thread {

		static final int SocketServerPORT = 8080;
		/**
		 * Numbers connections from 1 in accept order; the number only labels the message text.
		 */
		int count = 0;

		@Override
		public void run() {
			try {
				// The outer constant socketServerPORT (8544) is used here, not the inner 8080 one.
				// A failure to bind, or a later close, ends the thread silently.
				serverSocket = new ServerSocket(socketServerPORT);

				while (true) {
					Socket socket = serverSocket.accept();
					count++;
					Thread socketServerAcceptedThread = new Thread(
						new ServerSocketAcceptedThread(
						socket, count));
					socketServerAcceptedThread.setDaemon(true);
					socketServerAcceptedThread.start();
				}
			} catch (IOException e) {
			}
		}
	}

	private class ServerSocketAcceptedThread extends Thread {

		Socket socket;
		int count;

		ServerSocketAcceptedThread(Socket s, int c) {
			socket = s;
			count = c;
		}

		@Override
		public void run() {
			DataInputStream dataInputStream = null;
			DataOutputStream dataOutputStream = null;
			try {
				dataInputStream = new DataInputStream(socket.getInputStream());
				dataOutputStream = new DataOutputStream(
						socket.getOutputStream());
				// readUTF expects a two-byte length followed by modified UTF-8, so clients must
				// send with writeUTF framing.
				String receivedmessage = dataInputStream.readUTF();
				if (Utils.debug) Log.w("################### TCPServer received:", receivedmessage);
				// message is one field shared by all handler threads, so concurrent connections
				// overwrite each other's text.
				message = "#" + count + " from " + socket.getInetAddress()
						+ ":" + socket.getPort() + "\n" + "Msg from client: "
						+ receivedmessage + "\n";
				if (receivedmessage.equals("dupa")) {
					dataOutputStream.writeUTF( "zrozumialem dupa ");
				}

				if (receivedmessage.equals("chuj")) {
					dataOutputStream.writeUTF(" noaajak ");
				}
				
				// getByteCount is rowBytes × height. For example, a 640×480 ARGB_8888 bitmap gives
				// 1,228,800 bytes, sent with no length or size header, so the client must already
				// know the dimensions.
				if (receivedmessage.equals(EPSOcontainer.TCPcurrentphoto) && EPSOcontainer.currentphoto != null){
					byte[] b = new byte[EPSOcontainer.currentphoto.getByteCount()];
					ByteBuffer bb = ByteBuffer.allocate(b.length);
					EPSOcontainer.currentphoto.copyPixelsToBuffer(bb);
					// copyPixelsToBuffer leaves the position at the end, so the buffer is rewound
					// before it is read back out.
					bb.rewind();
					byte[] b2 = new byte[b.length];
					try {
					bb.get(b2,0,b2.length);
					} catch (BufferUnderflowException e) {
						;
					};
					dataOutputStream.write(b2);
				}

				
				// This test is independent of the checks above, so a message can get an earlier
				// reply and then "bad command".
				if (!receivedmessage.startsWith(EPSOcontainer.TCPphoto)){
					dataOutputStream.writeUTF( "bad command");
				}

				
			} catch (IOException e) {
			} finally {
				if (socket != null) {
					try {
						// Closing the socket also closes its streams; the later close calls ignore
						// any exception.
						socket.close();
					} catch (IOException e) {
					}
				}

				if (dataInputStream != null) {
					try {
						dataInputStream.close();
					} catch (IOException e) {
					}
				}

				if (dataOutputStream != null) {
					try {
						dataOutputStream.close();
					} catch (IOException e) {
					}
				}

			}

		}

	}

	/**
	 * Appends "Server running at : <addr>" for each site-local address on every interface, with no
	 * separator between them. It returns an empty string if there is none and an error text on
	 * SocketException.
	 */
	public String getIpAddress() {
		String ip = "";
		try {
			Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface
					.getNetworkInterfaces();
			while (enumNetworkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = enumNetworkInterfaces
						.nextElement();
				Enumeration<InetAddress> enumInetAddress = networkInterface
						.getInetAddresses();
				while (enumInetAddress.hasMoreElements()) {
					InetAddress inetAddress = enumInetAddress.nextElement();

					if (inetAddress.isSiteLocalAddress()) {
						ip += "Server running at : "
								+ inetAddress.getHostAddress();
					}
				}
			}

		} catch (SocketException e) {
			e.printStackTrace();
			ip += "Something Wrong! " + e.toString() + "\n";
		}

		return ip;
	}

	public int getPort() {
		return socketServerPORT;
	}
}
