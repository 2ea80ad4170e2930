// A caller of the library: Example host port cabinet sessionId queryString
import BriroLia.NG_LDAPJTSConnection;
import BriroLia.NG_LDAPUrlJtsXmlWrap;

import org.apache.log4j.BasicConfigurator;

public class Example
{
	public static void main(String[] args) throws Exception
	{
		// Sets up log4j's console output, which the library's logging needs before executeXML
		// runs.
		BasicConfigurator.configure();
		NG_LDAPJTSConnection oConnection = new NG_LDAPJTSConnection();
		// Fewer than five arguments throws ArrayIndexOutOfBoundsException at the first missing
		// index.
		oConnection.m_strJTSIPAddress = args[0];
		oConnection.m_strJTSPortNo = args[1];
		oConnection.m_strCabinetName = args[2];
		oConnection.m_strBESessionId = args[3];
		NG_LDAPUrlJtsXmlWrap oWrap = new NG_LDAPUrlJtsXmlWrap();
		// Prints the count that executeXML returns, then the answer it leaves in strXMLOutput.
		System.out.println(oWrap.executeXML(args[4], oConnection));
		System.out.println(oWrap.strXMLOutput);
	}
}
