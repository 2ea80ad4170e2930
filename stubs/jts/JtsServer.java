// Stand-in JTS server, which is not to be had here: listens on 127.0.0.1 at the port given, takes one
// request a connection, prints it and answers <X_Output><Status>0</Status>...</X_Output> for an
// <X_Input> request, with copies of the request's child elements; it keeps no data. A request that is
// not well-formed XML gets Status -1 and the parser's message.
package jts;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class JtsServer
{
	public static void main(String[] args) throws IOException
	{
		serve(new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress()));
	}

	public static void serve(ServerSocket oServer) throws IOException
	{
		while (true) {
			try (Socket oSocket = oServer.accept()) {
				String strRequest = new String(oSocket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				System.out.println(strRequest);
				oSocket.getOutputStream().write(answer(strRequest).getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	public static String answer(String strRequest) throws IOException
	{
		try {
			DocumentBuilder oBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document oOutput = oBuilder.newDocument();
			Element oRoot;
			try {
				Element oInput = oBuilder.parse(new InputSource(new StringReader(strRequest))).getDocumentElement();
				oRoot = oOutput.createElement(oInput.getTagName().replaceFirst("_Input$", "_Output"));
				oRoot.appendChild(oOutput.createElement("Status")).setTextContent("0");
				for (Node oChild = oInput.getFirstChild(); oChild != null; oChild = oChild.getNextSibling()) {
					if (oChild instanceof Element)
						oRoot.appendChild(oOutput.importNode(oChild, true));
				}
			}
			catch (SAXException e) {
				oRoot = oOutput.createElement("Error_Output");
				oRoot.appendChild(oOutput.createElement("Status")).setTextContent("-1");
				oRoot.appendChild(oOutput.createElement("Error")).setTextContent(e.getMessage());
			}
			oOutput.appendChild(oRoot);
			Transformer oTransformer = TransformerFactory.newInstance().newTransformer();
			oTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter oWriter = new StringWriter();
			oTransformer.transform(new DOMSource(oOutput), new StreamResult(oWriter));
			return "<?xml version=\"1.0\"?>" + oWriter;
		}
		catch (ParserConfigurationException | TransformerException e) {
			throw new IOException(e);
		}
	}
}
