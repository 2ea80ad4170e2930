/*
 * Turns a "key=value&key=value" request string into an XML request for a document cabinet, sends
 * it, and keeps the reply text in a public field. executeXML copies the session id and cabinet
 * name from the given connection into fields, then calls generateXMLInput. generateXMLInput picks
 * a template by the Option key and fills it from the query string through getValue, which
 * XML-escapes each value. For three options it also sets isLDAPCall, and executeXML then sends the
 * XML to the LDAP EJB instead of the DMS call broker at the connection's address and port. These
 * fields carry state between the two methods and across calls without synchronization, so
 * overlapping calls on one instance would share them.
 */
package BriroLia;

import com.newgen.dmsapi.DMSCallBroker;
import com.newgen.omni.jts.ldap.client.NGOLDAPEjbApi;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Request wrapper with mutable per-call state: one executeXML call builds, routes and stores the
 * result of a single request.
 */
public class NG_LDAPUrlJtsXmlWrap
{
	/**
	 * Raw reply of the latest executeXML call; callers read the response text here, because
	 * executeXML returns only its length.
	 */
	public String strXMLOutput;
	int len ;
	private String strJTSIPAddress;
	private String strJTSPortNo;
	/**
	 * Copied from the connection on each executeXML call and written into most templates as
	 * CabinetName.
	 */
	private String strCabinetName;
	/**
	 * Copied from the connection on each executeXML call and written into most templates as
	 * UserDBId.
	 */
	private String strBESessionId;
	
	// When set, the next call is sent through the LDAP EJB instead of the DMS call broker
	private boolean isLDAPCall =false ;
	static final Logger BeansLogger = Logger.getLogger("BeansLog");
	/**
	 * One EJB client per wrapper instance, used only for calls whose option set isLDAPCall.
	 */
	NGOLDAPEjbApi oEJBApi=new NGOLDAPEjbApi();
	/**
	 * Builds the request XML from the query string, sends it, stores the reply in strXMLOutput and
	 * returns the reply length, or -1 when the Option is empty or unknown.
	 */
	public int executeXML(String strQueryStringData,NG_LDAPJTSConnection NG_Connection) throws IOException {
			// These assignments must come before generateXMLInput, because its templates read
			// these fields rather than the query string for the cabinet and session.
			strBESessionId = NG_Connection.m_strBESessionId;
			strCabinetName = NG_Connection.m_strCabinetName;

			String strXMLInput = null;
			String strEncoding="";
			// Cleared before building, because generateXMLInput only ever sets the flag to true;
			// routing therefore depends only on this request's option.
			isLDAPCall=false;
			strXMLInput = generateXMLInput(strQueryStringData);
			// The sentinel string marks an empty or unmatched Option; -1 cannot be confused with a
			// real reply length, which is never negative.
			if(strXMLInput.equals("OptionNotFound"))
			{
				return -1;
			}
			NG_InfoFromINI displayinfo = new NG_InfoFromINI();
			// The encoding is used only on the broker path; the EJB call takes no encoding.
			strEncoding = displayinfo.getProperty("Encoding");

			if(strXMLInput.equals("OptionNotFound"))
			{
				return -1;
			}

			String strServerIP = NG_Connection.m_strJTSIPAddress.trim();
			// The port is parsed on both paths, so a non-numeric port such as "80a" makes parseInt
			// throw NumberFormatException even for an EJB-routed option; surrounding spaces are
			// trimmed first, so " 8080 " gives 8080.
			int nServerPort = Integer.parseInt(NG_Connection.m_strJTSPortNo.trim());


			// isLDAPCall was set, as a side effect, by the generateXMLInput call above, so that
			// call must stay before this check.
			if(isLDAPCall)
			{
				strXMLOutput=oEJBApi.ngoExecuteCall(strXMLInput);
				// Cleared again after the EJB call, so the flag never stays set once a call has
				// been sent.
				isLDAPCall=false;
			}
			else
			{
				strXMLOutput = DMSCallBroker.execute(strXMLInput,strServerIP,nServerPort,strEncoding, 0, true);
			}

			// The whole reply is written to the debug log.
			BeansLogger.debug("outputxml is "+strXMLOutput);

			// The length alone is returned; the caller reads the text from strXMLOutput.
			return strXMLOutput.length();
		    }

		/**
		 * Chooses a template by the case-insensitive Option value and fills it from the query
		 * string and the cabinet and session fields; returns "OptionNotFound" for an empty or
		 * unmatched Option. The GetXml, addNonDomainUser and AddXml options also set isLDAPCall.
		 */
		private String generateXMLInput(String strQueryStringData)
		{
			String strOption = getValue("Option", strQueryStringData);
			String strHook=getValue("Hook",strQueryStringData);
			String strHookXML="";
			String strflag="";

			// A non-empty Hook adds a Hook element to most templates; the user and group request
			// templates also add the LDAP Y flag.
			if(!strHook.equals("")){
				strHookXML="<Hook>"+strHook+"</Hook>";
				strflag="<LDAP>Y</LDAP>";

			}
			else{
				// null here is the marker the templates below test to decide whether to append
				// strHookXML.
				strHook=null;
			}


			// Starts as the sentinel so that an empty or unmatched Option returns it unchanged.
			String strXMLInput = "OptionNotFound";
			if (strOption.equalsIgnoreCase("")) {
				 BeansLogger.debug(strQueryStringData+strXMLInput);
				 return strXMLInput;
			}

			 // Options are compared one after another, ignoring case, and the first match returns,
			 // so "getcabinetlist" takes this branch.
			 if (strOption.equalsIgnoreCase("GetCabinetList")) {
				 strXMLInput = "<?xml version=\"1.0\"?><NGOGetListOfCabinets_Input><Option>NGOGetListOfCabinets</Option></NGOGetListOfCabinets_Input>";
					 BeansLogger.debug(strQueryStringData+strXMLInput);
				 return strXMLInput;
			}
			 if (strOption.equalsIgnoreCase("ConnectCabinet")) {
					strXMLInput = "<?xml version=\"1.0\"?><NGOConnectCabinet_Input><Option>NGOConnectCabinet</Option>";

					if(strHook!=null)
							strXMLInput+=strHookXML;

					// The connection's cabinet name wins; the CabinetName query key is used only
					// when that field is null.
					if (strCabinetName != null)
						strXMLInput += "<CabinetName>" + strCabinetName + "</CabinetName>";
					else
						strXMLInput += "<CabinetName>" + getValue("CabinetName", strQueryStringData) + "</CabinetName>";
					strXMLInput += "<UserName>" + getValue("UserName", strQueryStringData) + "</UserName>";
					strXMLInput += "<UserPassword>" + getValue("Password", strQueryStringData) + "</UserPassword>";
					// UserExist is Y here, which is what separates this request from the
					// ConnectCabinetforcefully one.
					strXMLInput += "<UserExist>Y</UserExist>";
					// UserType is copied when given, otherwise U is sent; "UserType=" with no
					// value also gives U.
					if (!(getValue("UserType", strQueryStringData)).equalsIgnoreCase("")) {
						strXMLInput += "<UserType>" + getValue("UserType", strQueryStringData) + "</UserType>";
					}
					else
					{
						strXMLInput += "<UserType>U</UserType>";
					}
					strXMLInput += "</NGOConnectCabinet_Input>";
					return strXMLInput;
				}

			 if (strOption.equalsIgnoreCase("ConnectCabinetforcefully")) {
					// The root element differs from ConnectCabinet but the Option text is the
					// same; UserExist is N, and the cabinet name comes only from the connection
					// field, with no query-string fallback.
					strXMLInput = "<?xml version=\"1.0\"?><NGOConnectCabinetForceFully_Input><Option>NGOConnectCabinet</Option>";

					if(strHook!=null)
						strXMLInput+=strHookXML;

					strXMLInput += "<CabinetName>" + strCabinetName + "</CabinetName>";
					strXMLInput += "<UserExist>N</UserExist>";
					strXMLInput += "<UserName>" + getValue("UserName", strQueryStringData) + "</UserName>";
					strXMLInput += "<UserPassword>" + getValue("Password", strQueryStringData) + "</UserPassword>";

					strXMLInput += "</NGOConnectCabinetForceFully_Input>";
					return strXMLInput;
				}

				 if (strOption.equalsIgnoreCase("DisConnectCabinet")) {
						strXMLInput = "<?xml version=\"1.0\"?><NGODisconnectCabinet_Input><Option>NGODisconnectCabinet</Option>";

						if(strHook!=null)
							strXMLInput+=strHookXML;

						strXMLInput += "<CabinetName>" + strCabinetName	+"</CabinetName>";
						// Session-bound requests send the session id copied from the connection as
						// UserDBId.
						strXMLInput += "<UserDBId>" + strBESessionId + "</UserDBId>";
						strXMLInput += "</NGODisconnectCabinet_Input>";

			 			BeansLogger.debug(strQueryStringData+strXMLInput);
						return strXMLInput;
					}
				 if (strOption.equalsIgnoreCase("GetCabinetProperty")) {
						strXMLInput = "<?xml version=\"1.0\"?><NGOGetCabinetProperty_Input><Option>NGOGetCabinetProperty</Option>";

						if(strHook!=null)
							strXMLInput+=strHookXML;

						strXMLInput += "<CabinetName>" + strCabinetName	+"</CabinetName>";
						strXMLInput += "<UserDBId>" + strBESessionId + "</UserDBId>";
						strXMLInput += "</NGOGetCabinetProperty_Input>";

			 			BeansLogger.debug(strQueryStringData+strXMLInput);
						return strXMLInput;
					}

				 if (strOption.equalsIgnoreCase("GetXml"))
				 {
						strXMLInput = "<?xml version=\"1.0\"?>" ;
				    	strXMLInput += "<NGOGetXML_Input>";
						strXMLInput += "<Option>" + "NGOGetXml" + "</Option>";

						// The EJB-routed templates take CabinetName from the query string, not
						// from the connection.
						strXMLInput += "<CabinetName>" + getValue("CabinetName", strQueryStringData) + "</CabinetName>";
						strXMLInput += "<XmlName>" + getValue("XmlName", strQueryStringData) + "</XmlName>";

						strXMLInput += "</NGOGetXML_Input>";
						// Routes this request through the LDAP EJB in executeXML.
						isLDAPCall=true;
						return strXMLInput;
				 }

				 if (strOption.equalsIgnoreCase("addNonDomainUser"))
				 {
						strXMLInput = "<?xml version=\"1.0\"?>" ;
				    	strXMLInput += "<NGOAddNonDomainUser_Input>";
						strXMLInput += "<Option>" + "NGOAddNonDomainUser" + "</Option>";

						// EJB-routed like GetXml; the user is identified by both name and index
						// from the query string.
						strXMLInput += "<CabinetName>" + getValue("CabinetName", strQueryStringData) + "</CabinetName>";
						strXMLInput += "<UserName>" + getValue("UserName", strQueryStringData) + "</UserName>";
						strXMLInput += "<UserIndex>" + getValue("UserIndex", strQueryStringData) + "</UserIndex>";
						strXMLInput += "</NGOAddNonDomainUser_Input>";
						isLDAPCall=true;
						return strXMLInput;
				 }
				  if (strOption.equalsIgnoreCase("AddXml"))
					 {
							strXMLInput = "<?xml version=\"1.0\"?>" ;
					    	strXMLInput += "<NGOAddXML_Input>";
							strXMLInput += "<Option>" + "NGOAddXml" + "</Option>";

							strXMLInput += "<CabinetName>" + getValue("CabinetName", strQueryStringData) + "</CabinetName>";
							strXMLInput += "<XmlName>" + getValue("XmlName", strQueryStringData) + "</XmlName>";
							// XmlContent is taken raw, without escaping, so markup in the value
							// becomes child elements: "XmlContent=<a>1</a>" inserts an a element
							// rather than the text "&lt;a&gt;".
							strXMLInput += "<XmlContent>" + getRawValue("XmlContent",strQueryStringData) + "</XmlContent>";
							strXMLInput += "</NGOAddXML_Input>";
							isLDAPCall=true;
							return strXMLInput;
					 }
				 	if (strOption.equalsIgnoreCase("ChangeCabinetProperty")) {
							strXMLInput = "<?xml version=\"1.0\"?><NGOChangeCabinetProperty_Input><Option>NGOChangeCabinetProperty</Option>";

							if(strHook!=null)
								strXMLInput+=strHookXML;

							strXMLInput += "<CabinetName>" + strCabinetName	+"</CabinetName>";
							strXMLInput += "<UserDBId>" + strBESessionId	+ "</UserDBId>";
							strXMLInput += "<Cabinet>";

							// DomainName and Remove are each written only when present and
							// non-empty, so the Cabinet element may be empty.
							if (!(getValue("DomainName", strQueryStringData)).equalsIgnoreCase("")) {
								 strXMLInput += "<DomainName>" + getValue("DomainName", strQueryStringData) + "</DomainName>";
							}
							if (!(getValue("Remove", strQueryStringData)).equalsIgnoreCase("")) {
									strXMLInput += "<Remove>" + getValue("Remove", strQueryStringData) + "</Remove>";
							}
							strXMLInput += "</Cabinet>";
							strXMLInput += "</NGOChangeCabinetProperty_Input>";
			 			BeansLogger.debug(strQueryStringData+strXMLInput);
							return strXMLInput;
			 	}
				if(strOption.equalsIgnoreCase("GetDISInfo")){
						// Sends no cabinet, session or hook, only the Option.
						strXMLInput = "<?xml version=\"1.0\"?>";
						strXMLInput += "<NGOGetDISInfo_Input>";
						strXMLInput += "<Option>NGOGetDISInfo</Option>";
						strXMLInput += "</NGOGetDISInfo_Input>";
						BeansLogger.debug(strQueryStringData+strXMLInput);
						return strXMLInput;
				}
				if(strOption.equalsIgnoreCase("AddGroup")){
					strXMLInput = "<?xml version=\"1.0\"?>";
					strXMLInput += "<NGOAddGroup_Input>";
					// All user and group changes share this Option text and are told apart by the
					// OperationType value each template writes; AddGroup writes 7.
					strXMLInput += "<Option>NGOProcessUserGroupRequest</Option>";
					if(strHook!=null){
						strXMLInput+=strHookXML;
						strXMLInput+=strflag;
					}
					strXMLInput += "<CabinetName>" + strCabinetName + "</CabinetName>";
					strXMLInput += "<UserDBId>" + strBESessionId + "</UserDBId>";
					strXMLInput += "<Group>";
					strXMLInput += "<MainGroupIndex>" + getValue("MainGroupIndex", strQueryStringData) + "</MainGroupIndex>";
					strXMLInput += "<GroupName>" + getValue("GroupName", strQueryStringData) + "</GroupName>";
					strXMLInput += "<CreationDateTime>" + getValue("CreationDateTime", strQueryStringData) + "</CreationDateTime>";
					strXMLInput += "<Comment>" + getValue("Comment", strQueryStringData) + "</Comment>";
					strXMLInput += "</Group>";
					strXMLInput += "<OperationType>7</OperationType><OperationStatus>A</OperationStatus>";
					strXMLInput += "<ActionId>0</ActionId>";
					strXMLInput += "</NGOAddGroup_Input>";
					BeansLogger.debug(strQueryStringData+strXMLInput);
					return strXMLInput;
				}
				if(strOption.equalsIgnoreCase("ChangeGroupProperty")){
					strXMLInput = "<?xml version=\"1.0\"?>";
					strXMLInput += "<NGOChangeGroupProperty_Input>";
					// In this template the Hook and LDAP flag come before the Option element,
					// unlike AddGroup where they follow it.
					if(strHook!=null){
						strXMLInput+=strHookXML;
						strXMLInput+=strflag;
					}
					strXMLInput += "<Option>NGOProcessUserGroupRequest</Option>";
					strXMLInput += "<CabinetName>" + strCabinetName + "</CabinetName>";
					strXMLInput += "<UserDBId>" + strBESessionId + "</UserDBId>";
					strXMLInput += "<Group>";
					strXMLInput += "<GroupIndex>" + getValue("GroupIndex", strQueryStringData) + "</GroupIndex>";
					strXMLInput += "<GroupName>" + getValue("GroupName", strQueryStringData) + "</GroupName>";
					strXMLInput += "<CreationDateTime>" + getValue("CreationDateTime", strQueryStringData) + "</CreationDateTime>";
					strXMLInput += "<Comment>" + getValue("Comment", strQueryStringData) + "</Comment>";
					strXMLInput += "</Group>";
					strXMLInput += "<OperationType>8</OperationType><OperationStatus>A</OperationStatus>";
					strXMLInput += "<ActionId>0</ActionId>";
					strXMLInput += "</NGOChangeGroupProperty_Input>";
					BeansLogger.debug(strQueryStringData+strXMLInput);
					return strXMLInput;
				}
				if (strOption.equalsIgnoreCase("DeleteGroup")) {
						// Here the Hook and LDAP flag follow UserDBId, after the cabinet and
						// session are already written.
						strXMLInput = "<?xml version=\"1.0\"?><NGODeleteGroup_Input><Option>NGOProcessUserGroupRequest</Option><CabinetName>"+strCabinetName+"</CabinetName><UserDBId>"+strBESessionId+"</UserDBId>";
			 			if(strHook!=null){
			 				strXMLInput+=strHookXML;
			 				strXMLInput+=strflag;
			 			}
			 			strXMLInput += "<GroupIndex>" + getValue("GroupIndex", strQueryStringData) + "</GroupIndex>";
						strXMLInput += "<OperationType>9</OperationType><OperationStatus>A</OperationStatus><ActionId>0</ActionId>";
						strXMLInput += "</NGODeleteGroup_Input>";
						BeansLogger.debug(strQueryStringData+strXMLInput);
					return strXMLInput;
				}
				if (strOption.equalsIgnoreCase("AddMemberToGroup")) {
						strXMLInput = "<?xml version=\"1.0\"?><NGOAddMemberToGroup_Input><Option>NGOProcessUserGroupRequest</Option><CabinetName>"+strCabinetName+"</CabinetName><UserDBId>"+strBESessionId+"</UserDBId>";
						if(strHook!=null){
							strXMLInput+=strHookXML;
							strXMLInput+=strflag;
						}
						strXMLInput += "<GroupIndex>" + getValue("GroupIndex", strQueryStringData) + "</GroupIndex>";

						// A single UserIndex is wrapped in Users and User elements; only one
						// member is added per request.
						strXMLInput += "<Users><User><UserIndex>" + getValue("UserIndex", strQueryStringData) + "</UserIndex></User></Users>";
						strXMLInput += "<OperationType>4</OperationType><OperationStatus>A</OperationStatus><ActionId>0</ActionId>";
						strXMLInput += "</NGOAddMemberToGroup_Input>";

						BeansLogger.debug(strQueryStringData+strXMLInput);
					return strXMLInput;
				}

				if (strOption.equalsIgnoreCase("RemoveMemberFromGroup")) {
						strXMLInput = "<?xml version=\"1.0\"?><NGODeleteMemberFromGroup_Input><Option>NGOProcessUserGroupRequest</Option><CabinetName>"+strCabinetName+"</CabinetName><UserDBId>"+strBESessionId+"</UserDBId>";
						if(strHook!=null){
							strXMLInput+=strHookXML;
			 				strXMLInput+=strflag;
						}
						strXMLInput += "<GroupIndex>" + getValue("GroupIndex", strQueryStringData) + "</GroupIndex>";
						strXMLInput += "<UserIndex>" + getValue("UserIndex", strQueryStringData) + "</UserIndex>";

						strXMLInput += "<OperationType>6</OperationType><OperationStatus>A</OperationStatus><ActionId>0</ActionId>";
						strXMLInput += "</NGODeleteMemberFromGroup_Input>";
						BeansLogger.debug(strQueryStringData+strXMLInput);
					return strXMLInput;
				}
				if (strOption.equalsIgnoreCase("DeleteUser")) {
						strXMLInput = "<?xml version=\"1.0\"?><NGODeleteUser_Input><Option>NGOProcessUserGroupRequest</Option><CabinetName>"+strCabinetName+"</CabinetName><UserDBId>"+strBESessionId+"</UserDBId>";
			 			if(strHook!=null){
			 				strXMLInput+=strHookXML;
			 				strXMLInput+=strflag;
			 			}
			 			strXMLInput += "<UserIndex>" + getValue("UserIndex", strQueryStringData) + "</UserIndex>";
			 			// Transfer, superior index and superior flag are fixed values, not read
			 			// from the query string.
			 			strXMLInput += "<TransferSysDocuments>Y</TransferSysDocuments>";
			 			strXMLInput += "<SuperiorIndex>1</SuperiorIndex>";
			 			strXMLInput += "<SuperiorFlag>U</SuperiorFlag>";
			 			strXMLInput += "<OperationType>3</OperationType><OperationStatus>A</OperationStatus><ActionId>0</ActionId>";
						strXMLInput += "</NGODeleteUser_Input>";
			 			BeansLogger.debug(strQueryStringData+strXMLInput);
						return strXMLInput;
				}
				if (strOption.equalsIgnoreCase("SearchUser")) {
						strXMLInput = "<?xml version=\"1.0\"?><NGOSearchUser_Input><Option>NGOSearchUser</Option><CabinetName>"+strCabinetName+"</CabinetName><UserDBId>"+strBESessionId+"</UserDBId>";
			 			if(strHook!=null)
			 				strXMLInput+=strHookXML;
			 			strXMLInput += "<UserName>" + getValue("UserName", strQueryStringData) + "</UserName>";
			 			// Fixed paging: 20 records from position 1, ascending, with OrderBy 2.
			 			strXMLInput += "<NoOfRecordsToFetch>20</NoOfRecordsToFetch>";
			 			strXMLInput += "<OrderBy>2</OrderBy>";
			 			strXMLInput += "<SortOrder>A</SortOrder>";
			 			strXMLInput += "<StartFrom>1</StartFrom>";
						strXMLInput += "</NGOSearchUser_Input>";
						BeansLogger.debug(strQueryStringData+strXMLInput);
						return strXMLInput;
				}
				// Sends both UserName and UserIndex; either may be an empty element if its key is
				// missing.
				if (strOption.equalsIgnoreCase("GetUserProperty")) {
						strXMLInput = "<?xml version=\"1.0\"?><NGOGetUserProperty_Input><Option>NGOGetUserProperty</Option><CabinetName>"+strCabinetName+"</CabinetName><UserDBId>"+strBESessionId+"</UserDBId>";
			 			if(strHook!=null)
			 				strXMLInput+=strHookXML;
			 			strXMLInput += "<UserName>" + getValue("UserName", strQueryStringData) + "</UserName>";
			 			strXMLInput += "<UserIndex>" + getValue("UserIndex", strQueryStringData) + "</UserIndex>";
						strXMLInput += "</NGOGetUserProperty_Input>";
						BeansLogger.debug(strQueryStringData+strXMLInput);
						return strXMLInput;
				}

				// Each optional field below is written only when its key is present and non-empty,
				// so a missing or empty key produces no element.
				if(strOption.equalsIgnoreCase("ChangeNgoUserProp")){
					String lStrPersonalName		=			"";
					lStrPersonalName			=			getValue("PersonalName",strQueryStringData);
					String lStrFamilyName		=			"";
			    	lStrFamilyName				=			getValue("FamilyName",strQueryStringData);
			    	String lStrPrivileges		=			"";
			    	lStrPrivileges				=			getValue("Privileges",strQueryStringData);
			    	String lStrPassword			=			"";
			    	lStrPassword				=			getValue("Password",strQueryStringData);
					String lStrOldPswd			=			"";
			    	lStrOldPswd					=			getValue("OldPassword",strQueryStringData);
					String lStrComment			=			"";
			    	lStrComment					=			getValue("Comment",strQueryStringData);
					String lStrMailId 			=			"";
			    	lStrMailId					=			getValue("MailId",strQueryStringData);
					String lStrExpiryDateTime 	=			"";
			    	lStrExpiryDateTime			=			getValue("ExpiryDateTime",strQueryStringData);
					String lStrPasswdExpiry		=			"";
			    	lStrPasswdExpiry			=			getValue("PasswordExpiryTime",strQueryStringData);

					strXMLInput = "<?xml version=\"1.0\"?><NGOChangeUserProperty_Input><Option>NGOProcessUserGroupRequest</Option><CabinetName>"+strCabinetName+"</CabinetName><UserDBId>"+strBESessionId+"</UserDBId>";
			 			if(strHook!=null){
			 				strXMLInput+=strHookXML;
			 				strXMLInput+=strflag;
			 			}
			 			strXMLInput +="<User>";
			 			strXMLInput += "<UserIndex>" + getValue("UserIndex", strQueryStringData) + "</UserIndex>";
			 			// OldPassword is always sent as an empty element.
			 			strXMLInput += "<OldPassword></OldPassword>";

					if(!lStrPrivileges.equals("")){
			 			strXMLInput += "<Privileges></Privileges>";
					}
					if(!lStrPersonalName.equals("")){
			 			strXMLInput += "<PersonalName>"+lStrPersonalName+"</PersonalName>";
					}
					if(!lStrFamilyName.equals("")){
			 			strXMLInput += "<FamilyName>"+lStrFamilyName+"</FamilyName>";
					}
					if(!lStrComment.equals("")){
			 			strXMLInput += "<Comment>"+lStrComment+"</Comment>";
					}
					if(!lStrMailId.equals("")){
			 			strXMLInput += "<MailId>"+lStrMailId+"</MailId>";
					}
					if(!lStrExpiryDateTime.equals("")){
			 			strXMLInput += "<ExpiryDateTime>"+lStrExpiryDateTime+"</ExpiryDateTime>";
					}
					if(!lStrPasswdExpiry.equals("")){
			 			strXMLInput += "<PasswordExpiryTime>"+lStrPasswdExpiry+"</PasswordExpiryTime>";
					}

			 			strXMLInput += "</User>";

			 			strXMLInput +="<OperationType>2</OperationType><OperationStatus>A</OperationStatus><ActionId>0</ActionId>";
						strXMLInput += "</NGOChangeUserProperty_Input>";
						// the query string carries passwords, so only the generated XML is logged
						BeansLogger.debug(strXMLInput);
						return strXMLInput;
			}

			// Builds an add-user request with OperationType 1; the Password value is placed into
			// the XML, and only the info line above is logged for this option.
			if (strOption.equalsIgnoreCase("AddUser")) {

					BeansLogger.info(" creating add user xml : ");
					String lStrPersonalName		=			"";
					lStrPersonalName			=			getValue("PersonalName",strQueryStringData);
					String lStrFamilyName		=			"";
			    	lStrFamilyName				=			getValue("FamilyName",strQueryStringData);
			    	String lStrPassword			=			"";
			    	String lStrComment			=			"";
			    	lStrComment					=			getValue("Comment",strQueryStringData);
					String lStrMailId 			=			"";
			    	lStrMailId					=			getValue("MailId",strQueryStringData);
					String lStrExpiryDateTime 	=			"";
			    	lStrExpiryDateTime			=			getValue("ExpiryDateTime",strQueryStringData);
					String lStrPasswdExpiry		=			"";
			    	lStrPasswdExpiry			=			getValue("PasswordExpiryTime",strQueryStringData);
			    	String lstrGroup			=			"";
			    	lstrGroup					=			getValue("GroupIndex",strQueryStringData);
			    	lStrPassword				=			getValue("Password",strQueryStringData);


					strXMLInput = "<?xml version=\"1.0\"?><NGOAddUser_Input><Option>NGOProcessUserGroupRequest</Option><CabinetName>"+strCabinetName+"</CabinetName><UserDBId>"+strBESessionId+"</UserDBId>";
		 			if(strHook!=null){
		 				strXMLInput+=strHookXML;
		 				strXMLInput+=strflag;
		 			}
		 			strXMLInput +="<User>";
		 			strXMLInput += "<Name>" + getValue("Name", strQueryStringData) + "</Name>";
		 			// Password and Comment are always written, as empty elements when their keys
		 			// are missing; the other user fields are optional.
		 			strXMLInput += "<Password>"+lStrPassword+"</Password>";
					if(!lStrPersonalName.equals("")){
			 			strXMLInput += "<PersonalName>"+lStrPersonalName+"</PersonalName>";
					}
					if(!lStrFamilyName.equals("")){
			 			strXMLInput += "<FamilyName>"+lStrFamilyName+"</FamilyName>";
					}
					 			strXMLInput += "<Comment>"+lStrComment+"</Comment>";

					if(!lstrGroup.equals("")){
			 			// GroupIndex is written only when given, e.g. "GroupIndex=3" adds a
			 			// GroupIndex element with 3.
			 			strXMLInput += "<GroupIndex>"+lstrGroup+"</GroupIndex>";
					}
					if(!lStrMailId.equals("")){
			 			strXMLInput += "<MailId>"+lStrMailId+"</MailId>";
					}
					if(!lStrExpiryDateTime.equals("")){
			 			strXMLInput += "<ExpiryDateTime>"+lStrExpiryDateTime+"</ExpiryDateTime>";
					}
					if(!lStrPasswdExpiry.equals("")){
			 			strXMLInput += "<PasswordExpiryTime>"+lStrPasswdExpiry+"</PasswordExpiryTime>";
					}
			 			strXMLInput += "</User>";

			 			strXMLInput +="<OperationType>1</OperationType><OperationStatus>A</OperationStatus><ActionId>0</ActionId>";
						strXMLInput += "</NGOAddUser_Input>";
						return strXMLInput;
				}

				if (strOption.equalsIgnoreCase("GetUserList")) {
					strXMLInput = "<?xml version=\"1.0\"?><NGOGetUserListExt_Input><Option>NGOGetUserListExt</Option><CabinetName>"+strCabinetName+"</CabinetName><UserDBId>"+strBESessionId+"</UserDBId>";
						if(strHook!=null)
					strXMLInput+=strHookXML;
					strXMLInput += "<GroupIndex>" + getValue("GroupIndex", strQueryStringData) + "</GroupIndex>";
					String lFetchCount=getValue("FetchCount", strQueryStringData);

					// FetchCount defaults to 500 when missing or empty; any other value is copied
					// as given.
					if(lFetchCount.equalsIgnoreCase(""))
						lFetchCount="500";
					strXMLInput += "<NoOfRecordsToFetch>" + lFetchCount + "</NoOfRecordsToFetch>";
					strXMLInput += "<OrderBy>2</OrderBy>";
					// StartPos becomes PreviousIndex, defaulting to 0 when missing or empty.
					if (!(getValue("StartPos", strQueryStringData)).equalsIgnoreCase("")) {
						strXMLInput += "<PreviousIndex>" + getValue("StartPos", strQueryStringData) + "</PreviousIndex>";
					}

					else {
						strXMLInput += "<PreviousIndex>0</PreviousIndex>";
					}
					if (!(getValue("LastSortField", strQueryStringData)).equalsIgnoreCase("")) {
						strXMLInput += "<LastSortField>" + getValue("LastSortField", strQueryStringData) + "</LastSortField>";
					}
					// Only D, in any case, gives descending order: "SortOrder=d" sends D, while
					// "SortOrder=X" or no key sends A.
					if (getValue("SortOrder", strQueryStringData).equalsIgnoreCase("D")) {
						strXMLInput += "<SortOrder>D</SortOrder>";
					}

					else {
						strXMLInput += "<SortOrder>A</SortOrder>";
					}
					// ExcludeGroupList is written only when present and non-empty.
					if (!(getValue("ExcludeGroupList", strQueryStringData)).equalsIgnoreCase("")) {
						strXMLInput += "<ExcludeGroupList>" + getValue("ExcludeGroupList", strQueryStringData) + "</ExcludeGroupList>";
					}

					strXMLInput += "</NGOGetUserListExt_Input>";
					return strXMLInput;
				}

				if (strOption.equalsIgnoreCase("GetUserProperty")) {
					String strUserIndex = getValue("UserIndex", strQueryStringData);
					strXMLInput = "<?xml version=\"1.0\"?><NGOGetUserProperty_Input><Option>NGOGetUserProperty</Option><CabinetName>"+strCabinetName+"</CabinetName><UserDBId>"+strBESessionId+"</UserDBId>";
					if(strHook!=null)
							strXMLInput+=strHookXML;
					strXMLInput += "<UserIndex>" + strUserIndex + "</UserIndex></NGOGetUserProperty_Input>";
					BeansLogger.debug(strQueryStringData+strXMLInput);
					return strXMLInput;
				}

				 if (strOption.equalsIgnoreCase("GetGroupList")) {
						strXMLInput = "<?xml version=\"1.0\"?><NGOGetGroupListExt_Input><Option>NGOGetGroupListExt</Option><CabinetName>"+strCabinetName+"</CabinetName><UserDBId>"+strBESessionId+"</UserDBId>";

						if(strHook!=null)
							strXMLInput+=strHookXML;

							// Fixed list parameters: ascending, starting index 0, 100 records,
							// OrderBy 2; only MainGroupIndex comes from the query string.
							strXMLInput += "<SortOrder>A</SortOrder><PreviousIndex>0</PreviousIndex><LastSortField>0</LastSortField>";
							strXMLInput += "<UserIndex>0</UserIndex>";
							strXMLInput += "<NoOfRecordsToFetch>100</NoOfRecordsToFetch>";
							strXMLInput += "<OrderBy>2</OrderBy>";
							strXMLInput += "<MainGroupIndex>" + getValue("MainGroupIndex", strQueryStringData) + "</MainGroupIndex>";
							strXMLInput += "</NGOGetGroupListExt_Input>";

			 			BeansLogger.debug(strQueryStringData+strXMLInput);
						return strXMLInput;
				 }

			if(strOption.equalsIgnoreCase("IsAdmin")){
				// Sends only the cabinet and session; a Hook key is not added here.
				String strIsAdminXML=	"<?xml version=\"1.0\"?>"+
										"<NGOIsAdmin_Input>"+
										"<Option>NGOIsAdmin</Option>"+
										"<CabinetName>"+strCabinetName+"</CabinetName>"+
										"<UserDBId>"+strBESessionId+"</UserDBId>"+
										"</NGOIsAdmin_Input>";
				return strIsAdminXML;
			}

	// Reached when no branch matches, e.g. "Option=Foo", so the sentinel is returned and
	// executeXML returns -1.
	return strXMLInput;
}

	// Looks up Key in a "key=value&key=value" string, ignoring case, as XML element text; returns "" if absent
	private String getValue(String Key, String stringToFind)
	{
		// Every template value read through this method is escaped, so "Name=a<b" is written as
		// "a&lt;b"; getRawValue never returns null, so escapeXml always gets a string.
		return escapeXml(getRawValue(Key, stringToFind));
	}

	/**
	 * Replaces the five XML special characters with entity references and copies every other
	 * character; e.g. a&"b becomes a&amp;&quot;b. Used by getValue on each looked-up value.
	 */
	private static String escapeXml(String value)
	{
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// Looks up Key in a "key=value&key=value" string, ignoring case; returns "" if absent
	private String getRawValue(String Key, String stringToFind)
	{
		// Holds the position of the next '&' separator in the remaining text.
		int nFromIndex = -1;
		// With no '=' anywhere in the text no key can match, so the scan is skipped.
		if (stringToFind.indexOf("=") == -1) {
				return "";
		}
		String smallString = null;
		// Consumes one segment per pass from the front of the local copy until nothing is left or
		// the key matches; the caller's string is unchanged.
		while (!stringToFind.equalsIgnoreCase("")) {
				// Segments are split on '&' only, with no URL decoding, so a value can never
				// contain '&' and "%20" stays literal.
				nFromIndex = stringToFind.indexOf("&");

				if (nFromIndex != -1) {
						smallString = stringToFind.substring(0, nFromIndex);
						int equalIndex = smallString.indexOf("=");
						if( equalIndex != -1 )
						{
							String s = smallString.substring(0,equalIndex);
							// The key is the text before the first '=' in the segment, compared
							// ignoring case; with duplicate keys the first one wins.
							if (s.equalsIgnoreCase(Key)) {
									// The value is everything after the first '=', so for
									// "Name=a=b" the key "name" returns "a=b", and "Hook=" returns
									// "".
									smallString = smallString.substring(equalIndex+1, smallString.length());
									return smallString;
							}
							// Drops the segment and its '&'; for "A=1&B=2" the next pass sees
							// "B=2", and a trailing '&' leaves "" which ends the loop.
							stringToFind = stringToFind.substring(nFromIndex+1, stringToFind.length());
						}else
						{
							// there is no = sign before the & sign. so ignore it.
							stringToFind = stringToFind.substring(nFromIndex+1, stringToFind.length());
						}
				}
				else {
						// No '&' remains, so this is the last segment and it is checked whole.
						smallString = stringToFind.substring(0, stringToFind.length());
						int equalIndex = smallString.indexOf("=");
						if( equalIndex != -1 )
						{
							String s = smallString.substring(0,equalIndex);
							if (s.equalsIgnoreCase(Key)) {
									smallString = smallString.substring(equalIndex+1, smallString.length());
									return smallString;
							}
							// Emptying the text ends the loop after the last segment fails to
							// match, leading to the "" result.
							stringToFind = "";
						}
						else
						{
								// there is no = sign before the end. so ignore it.
								stringToFind="";
						}
            		}

		}

		// Reached when no segment's key matches, so the callers' "missing" and "empty value" cases
		// both see "".
		return "";

	}



}
