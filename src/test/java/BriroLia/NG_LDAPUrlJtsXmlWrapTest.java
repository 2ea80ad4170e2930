/*
 * Tests drive NG_LDAPUrlJtsXmlWrap.executeXML against the JtsServer stub, which is started once on
 * a free loopback port before any test runs and is shared by all of them. Because the stub answers
 * each request with an _Output element that copies the request's child elements after a Status of
 * 0, a test can check the XML that executeXML built from a query string by looking for substrings
 * in the answer. Options answered by the in-process LDAP EJB stub are told apart from options sent
 * over TCP by giving a port where nothing listens: a TCP call then throws ConnectException, while
 * an EJB call still gets an answer.
 */
package BriroLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;

import jts.JtsServer;

import org.junit.BeforeClass;
import org.junit.Test;

public class NG_LDAPUrlJtsXmlWrapTest
{
	/**
	 * Used both to bind the stub server and as the address that executeXML connects to, so the two
	 * always agree.
	 */
	static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
	static int nServerPort;

	@BeforeClass
	public static void startServer() throws IOException
	{
		// Port 0 lets the system pick a free port, which is read back on the next line.
		ServerSocket oServer = new ServerSocket(0, 50, LOOPBACK);
		nServerPort = oServer.getLocalPort();
		// serve loops forever on accept, so it needs its own thread; the lambda wraps IOException
		// in RuntimeException because Runnable cannot throw a checked exception.
		Thread oThread = new Thread(() -> {
			try {
				JtsServer.serve(oServer);
			}
			catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		// A daemon thread keeps the endless accept loop from holding the JVM open once the tests
		// end.
		oThread.setDaemon(true);
		oThread.start();
	}

	/**
	 * The fixed session id 42 is why so many expected answers contain <UserDBId>42</UserDBId>; a
	 * null strCabinet is allowed so that the cabinet can come from the query instead.
	 */
	static NG_LDAPJTSConnection connection(String strPort, String strCabinet)
	{
		NG_LDAPJTSConnection oConnection = new NG_LDAPJTSConnection();
		oConnection.m_strJTSIPAddress = LOOPBACK.getHostAddress();
		oConnection.m_strJTSPortNo = strPort;
		oConnection.m_strCabinetName = strCabinet;
		oConnection.m_strBESessionId = "42";
		return oConnection;
	}

	// a loopback port where nothing listens
	static NG_LDAPJTSConnection deadConnection() throws IOException
	{
		// The socket is closed when the try block ends, so the returned connection names a
		// loopback port where nothing listens any more.
		try (ServerSocket oSocket = new ServerSocket(0, 50, LOOPBACK)) {
			return connection(String.valueOf(oSocket.getLocalPort()), "cab");
		}
	}

	/**
	 * Every test that goes through run or expect also checks that executeXML returns the length of
	 * strXMLOutput.
	 */
	static String run(String strQuery, NG_LDAPJTSConnection oConnection) throws IOException
	{
		NG_LDAPUrlJtsXmlWrap oWrap = new NG_LDAPUrlJtsXmlWrap();
		int nLength = oWrap.executeXML(strQuery, oConnection);
		assertEquals(oWrap.strXMLOutput.length(), nLength);
		return oWrap.strXMLOutput;
	}

	/**
	 * Each part only has to appear somewhere in the answer, so elements that are not pinned may
	 * lie between the parts; the failure message is the whole answer.
	 */
	static void expect(String strQuery, String... strParts) throws IOException
	{
		String strOutput = run(strQuery, connection(String.valueOf(nServerPort), "cab"));
		for (String strPart : strParts)
			assertTrue(strOutput, strOutput.contains(strPart));
	}

	@Test
	public void getCabinetList() throws IOException
	{
		expect("Option=GetCabinetList", "<?xml version=\"1.0\"?><NGOGetListOfCabinets_Output><Status>0</Status><Option>NGOGetListOfCabinets</Option></NGOGetListOfCabinets_Output>");
	}

	@Test
	public void connectCabinet() throws IOException
	{
		// CabinetName=other is dropped because the connection already names "cab", Password is
		// sent as UserPassword, and UserExist Y and UserType U are added without being in the
		// query.
		expect("Option=ConnectCabinet&CabinetName=other&UserName=u&Password=p",
			"<NGOConnectCabinet_Output><Status>0</Status><Option>NGOConnectCabinet</Option><CabinetName>cab</CabinetName><UserName>u</UserName><UserPassword>p</UserPassword><UserExist>Y</UserExist><UserType>U</UserType>");
		// A UserType given in the query replaces the default U.
		expect("Option=ConnectCabinet&UserName=u&Password=p&UserType=S", "<UserType>S</UserType>");
		// The root element differs from plain ConnectCabinet, but the Option element keeps the
		// same value, and UserExist N comes before UserName.
		expect("Option=ConnectCabinetforcefully&UserName=u&Password=p",
			"<NGOConnectCabinetForceFully_Output><Status>0</Status><Option>NGOConnectCabinet</Option><CabinetName>cab</CabinetName><UserExist>N</UserExist><UserName>u</UserName><UserPassword>p</UserPassword>");
	}

	@Test
	public void disconnectCabinet() throws IOException
	{
		expect("Option=DisConnectCabinet", "<NGODisconnectCabinet_Output><Status>0</Status><Option>NGODisconnectCabinet</Option><CabinetName>cab</CabinetName><UserDBId>42</UserDBId>");
	}

	@Test
	public void cabinetProperties() throws IOException
	{
		expect("Option=GetCabinetProperty", "<NGOGetCabinetProperty_Output><Status>0</Status><Option>NGOGetCabinetProperty</Option><CabinetName>cab</CabinetName><UserDBId>42</UserDBId>");
		expect("Option=ChangeCabinetProperty&DomainName=d", "<NGOChangeCabinetProperty_Output><Status>0</Status>", "<UserDBId>42</UserDBId><Cabinet><DomainName>d</DomainName></Cabinet>");
		expect("Option=ChangeCabinetProperty&Remove=Y", "<Cabinet><Remove>Y</Remove></Cabinet>");
	}

	@Test
	public void getDISInfo() throws IOException
	{
		expect("Option=GetDISInfo", "<NGOGetDISInfo_Output><Status>0</Status><Option>NGOGetDISInfo</Option></NGOGetDISInfo_Output>");
	}

	@Test
	public void isAdmin() throws IOException
	{
		expect("Option=IsAdmin", "<NGOIsAdmin_Output><Status>0</Status><Option>NGOIsAdmin</Option><CabinetName>cab</CabinetName><UserDBId>42</UserDBId>");
	}

	@Test
	public void xmlStore() throws IOException
	{
		// Unlike ConnectCabinet, GetXml takes CabinetName from the query (c) even though the
		// connection has one (cab).
		expect("Option=GetXml&CabinetName=c&XmlName=x", "<NGOGetXML_Output><Status>0</Status><Option>NGOGetXml</Option><CabinetName>c</CabinetName><XmlName>x</XmlName>");
		// The echoed XmlContent holds a real <doc> element, so this value is inserted as markup;
		// other values are escaped, as valuesAreEscaped shows.
		expect("Option=AddXml&CabinetName=c&XmlName=x&XmlContent=<doc><a>1</a></doc>",
			"<NGOAddXML_Output><Status>0</Status><Option>NGOAddXml</Option><CabinetName>c</CabinetName><XmlName>x</XmlName><XmlContent><doc><a>1</a></doc></XmlContent>");
	}

	@Test
	public void addNonDomainUser() throws IOException
	{
		expect("Option=addNonDomainUser&CabinetName=c&UserName=u&UserIndex=7",
			"<NGOAddNonDomainUser_Output><Status>0</Status><Option>NGOAddNonDomainUser</Option><CabinetName>c</CabinetName><UserName>u</UserName><UserIndex>7</UserIndex>");
	}

	@Test
	public void groups() throws IOException
	{
		// Each group and user change carries its own OperationType: 7 AddGroup, 8
		// ChangeGroupProperty, 9 DeleteGroup, 4 AddMemberToGroup, 6 RemoveMemberFromGroup, 1
		// AddUser, 2 ChangeNgoUserProp, 3 DeleteUser.
		expect("Option=AddGroup&MainGroupIndex=1&GroupName=g&CreationDateTime=t&Comment=c", "<NGOAddGroup_Output><Status>0</Status>",
			"<UserDBId>42</UserDBId><Group><MainGroupIndex>1</MainGroupIndex><GroupName>g</GroupName><CreationDateTime>t</CreationDateTime><Comment>c</Comment></Group><OperationType>7</OperationType>");
		expect("Option=ChangeGroupProperty&GroupIndex=3&GroupName=g&CreationDateTime=t&Comment=c", "<NGOChangeGroupProperty_Output><Status>0</Status>",
			"<UserDBId>42</UserDBId><Group><GroupIndex>3</GroupIndex><GroupName>g</GroupName><CreationDateTime>t</CreationDateTime><Comment>c</Comment></Group><OperationType>8</OperationType>");
		expect("Option=DeleteGroup&GroupIndex=3", "<NGODeleteGroup_Output><Status>0</Status>", "<UserDBId>42</UserDBId><GroupIndex>3</GroupIndex><OperationType>9</OperationType>");
		// Two separate parts, because what lies between UserDBId and MainGroupIndex is not
		// checked.
		expect("Option=GetGroupList&MainGroupIndex=1", "<NGOGetGroupListExt_Output><Status>0</Status>", "<UserDBId>42</UserDBId>", "<MainGroupIndex>1</MainGroupIndex></NGOGetGroupListExt_Output>");
	}

	@Test
	public void membership() throws IOException
	{
		expect("Option=AddMemberToGroup&GroupIndex=3&UserIndex=7", "<NGOAddMemberToGroup_Output><Status>0</Status>",
			"<UserDBId>42</UserDBId><GroupIndex>3</GroupIndex><Users><User><UserIndex>7</UserIndex></User></Users><OperationType>4</OperationType>");
		expect("Option=RemoveMemberFromGroup&GroupIndex=3&UserIndex=7", "<NGODeleteMemberFromGroup_Output><Status>0</Status>",
			"<UserDBId>42</UserDBId><GroupIndex>3</GroupIndex><UserIndex>7</UserIndex><OperationType>6</OperationType>");
	}

	@Test
	public void users() throws IOException
	{
		expect("Option=AddUser&Name=n&Password=s&PersonalName=p&FamilyName=f&Comment=c&GroupIndex=3&MailId=m&ExpiryDateTime=e&PasswordExpiryTime=x", "<NGOAddUser_Output><Status>0</Status>",
			"<UserDBId>42</UserDBId><User><Name>n</Name><Password>s</Password><PersonalName>p</PersonalName><FamilyName>f</FamilyName><Comment>c</Comment><GroupIndex>3</GroupIndex><MailId>m</MailId><ExpiryDateTime>e</ExpiryDateTime><PasswordExpiryTime>x</PasswordExpiryTime></User><OperationType>1</OperationType>");
		// Privileges=1 from the query still comes out as an empty <Privileges/>, and an empty
		// OldPassword is added without being in the query.
		expect("Option=ChangeNgoUserProp&UserIndex=7&Privileges=1&PersonalName=p&MailId=m", "<NGOChangeUserProperty_Output><Status>0</Status>",
			"<UserDBId>42</UserDBId><User><UserIndex>7</UserIndex><OldPassword/><Privileges/><PersonalName>p</PersonalName><MailId>m</MailId></User><OperationType>2</OperationType>");
		// Only UserIndex comes from the query; TransferSysDocuments Y, SuperiorIndex 1 and
		// SuperiorFlag U are fixed.
		expect("Option=DeleteUser&UserIndex=7", "<NGODeleteUser_Output><Status>0</Status>",
			"<UserDBId>42</UserDBId><UserIndex>7</UserIndex><TransferSysDocuments>Y</TransferSysDocuments><SuperiorIndex>1</SuperiorIndex><SuperiorFlag>U</SuperiorFlag><OperationType>3</OperationType>");
	}

	@Test
	public void userLookUp() throws IOException
	{
		expect("Option=SearchUser&UserName=u", "<NGOSearchUser_Output><Status>0</Status>", "<UserDBId>42</UserDBId><UserName>u</UserName><NoOfRecordsToFetch>20</NoOfRecordsToFetch>");
		expect("Option=GetUserProperty&UserName=u&UserIndex=7", "<NGOGetUserProperty_Output><Status>0</Status>", "<UserDBId>42</UserDBId><UserName>u</UserName><UserIndex>7</UserIndex>");
		// FetchCount becomes NoOfRecordsToFetch and StartPos becomes PreviousIndex, while OrderBy
		// is always 2.
		expect("Option=GetUserList&GroupIndex=3&FetchCount=10&StartPos=5&LastSortField=n&SortOrder=D&ExcludeGroupList=4", "<NGOGetUserListExt_Output><Status>0</Status>",
			"<UserDBId>42</UserDBId><GroupIndex>3</GroupIndex><NoOfRecordsToFetch>10</NoOfRecordsToFetch><OrderBy>2</OrderBy><PreviousIndex>5</PreviousIndex><LastSortField>n</LastSortField><SortOrder>D</SortOrder><ExcludeGroupList>4</ExcludeGroupList>");
	}

	@Test
	public void missingOrUnknownOptionSendsNothing() throws IOException
	{
		// The dead connection proves that nothing is sent, since any connect attempt would throw
		// ConnectException instead of returning -1 with a null output.
		for (String strQuery : new String[] { "UserName=u", "Option=Nope" }) {
			NG_LDAPUrlJtsXmlWrap oWrap = new NG_LDAPUrlJtsXmlWrap();
			assertEquals(-1, oWrap.executeXML(strQuery, deadConnection()));
			assertNull(oWrap.strXMLOutput);
		}
	}

	@Test
	public void hookAddsLDAPFlagOnlyForUserAndGroupChanges() throws IOException
	{
		// For ConnectCabinet the Hook element follows Option and no LDAP flag is added; for
		// DeleteUser below it follows UserDBId and adds <LDAP>Y</LDAP>.
		String strOutput = run("Option=ConnectCabinet&Hook=h", connection(String.valueOf(nServerPort), "cab"));
		assertTrue(strOutput, strOutput.contains("<Option>NGOConnectCabinet</Option><Hook>h</Hook><CabinetName>"));
		assertFalse(strOutput, strOutput.contains("<LDAP>"));
		expect("Option=DeleteUser&Hook=h&UserIndex=7", "<UserDBId>42</UserDBId><Hook>h</Hook><LDAP>Y</LDAP><UserIndex>7</UserIndex>");
	}

	@Test
	public void valuesAreEscaped() throws IOException
	{
		// The stub parses the request and writes it out again, so the escaped value shows up as
		// a&lt;b&gt;.
		expect("Option=ConnectCabinet&UserName=a<b>", "<UserName>a&lt;b&gt;</UserName>");
	}

	@Test
	public void cabinetFromQueryOnlyWhenConnectionHasNone() throws IOException
	{
		// With a null cabinet on the connection, the CabinetName from the query is used.
		String strOutput = run("Option=ConnectCabinet&CabinetName=other", connection(String.valueOf(nServerPort), null));
		assertTrue(strOutput, strOutput.contains("<CabinetName>other</CabinetName>"));
	}

	@Test
	public void getUserListDefaults() throws IOException
	{
		// Without FetchCount, StartPos or SortOrder the defaults are 500, 0 and A; LastSortField
		// and ExcludeGroupList are left out, since the root element closes right after SortOrder.
		expect("Option=GetUserList&GroupIndex=3", "<GroupIndex>3</GroupIndex><NoOfRecordsToFetch>500</NoOfRecordsToFetch><OrderBy>2</OrderBy><PreviousIndex>0</PreviousIndex><SortOrder>A</SortOrder></NGOGetUserListExt_Output>");
	}

	@Test
	public void ldapOptionsGoToTheEjbAndTheNextCallToJts() throws IOException
	{
		// The LDAP options succeed with no listening port, so they are answered by the in-process
		// EJB stub; the ConnectCabinet that follows on the same object must still try TCP and
		// throw ConnectException, so the LDAP route does not carry over to the next call.
		NG_LDAPJTSConnection oConnection = deadConnection();
		NG_LDAPUrlJtsXmlWrap oWrap = new NG_LDAPUrlJtsXmlWrap();
		for (String strQuery : new String[] { "Option=GetXml", "Option=AddXml", "Option=addNonDomainUser" }) {
			assertTrue(oWrap.executeXML(strQuery, oConnection) > 0);
			try {
				oWrap.executeXML("Option=ConnectCabinet", oConnection);
				fail("ConnectCabinet after " + strQuery + " did not go to the JTS server");
			}
			catch (ConnectException e) {
			}
		}
	}

	@Test
	public void ldapRouteIsNotSharedBetweenObjects() throws IOException
	{
		try {
			// Even GetXml, which is answered by the EJB, fails on a port that is not a number, so
			// the port is parsed whatever the route.
			new NG_LDAPUrlJtsXmlWrap().executeXML("Option=GetXml", connection("x", "cab"));
			fail("a port that is not a number was taken");
		}
		catch (NumberFormatException e) {
		}
		try {
			// A fresh object sends ConnectCabinet over TCP even though another object has just
			// handled GetXml, so the route is kept per object.
			new NG_LDAPUrlJtsXmlWrap().executeXML("Option=ConnectCabinet&Password=p", deadConnection());
			fail("ConnectCabinet went to the LDAP EJB");
		}
		catch (ConnectException e) {
		}
	}
}
