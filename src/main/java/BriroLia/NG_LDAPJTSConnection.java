package BriroLia;

// The JTS server and the session that executeXML sends a call to; the caller fills it
public class NG_LDAPJTSConnection
{
	public String m_strJTSIPAddress;
	public String m_strJTSPortNo;
	public String m_strCabinetName;
	public String m_strBESessionId;
}
