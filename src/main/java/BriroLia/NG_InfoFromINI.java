package BriroLia;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

// Settings read from the key=value lines of NG_InfoFromINI.ini on the classpath
public class NG_InfoFromINI
{
	private Properties oProperties = new Properties();

	public NG_InfoFromINI() throws IOException
	{
		try (InputStream oStream = NG_InfoFromINI.class.getResourceAsStream("/NG_InfoFromINI.ini")) {
			oProperties.load(oStream);
		}
	}

	public String getProperty(String strKey)
	{
		return oProperties.getProperty(strKey);
	}
}
