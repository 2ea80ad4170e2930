// Stand-in for the LDAP EJB client, which is not to be had here: answers in-process as the
// stand-in JTS server does.
package com.newgen.omni.jts.ldap.client;

import java.io.IOException;

import jts.JtsServer;

public class NGOLDAPEjbApi
{
	public String ngoExecuteCall(String strXMLInput) throws IOException
	{
		return JtsServer.answer(strXMLInput);
	}
}
