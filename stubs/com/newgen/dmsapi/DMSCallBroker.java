// Stand-in for the JTS client's call broker, which is not to be had here: sends one XML request
// over TCP to the ip and port it is given and returns the whole answer.
package com.newgen.dmsapi;

import java.io.IOException;
import java.net.Socket;

public class DMSCallBroker
{
	public static String execute(String strXMLInput, String strServerIP, int nServerPort, String strEncoding, int nUnused, boolean bUnused) throws IOException
	{
		try (Socket oSocket = new Socket(strServerIP, nServerPort)) {
			oSocket.getOutputStream().write(strXMLInput.getBytes(strEncoding));
			oSocket.shutdownOutput();
			return new String(oSocket.getInputStream().readAllBytes(), strEncoding);
		}
	}
}
