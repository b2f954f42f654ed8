/* Replacement for the outside transfer library: written from its callers in this project. */
package com.netbotz.xfer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import javax.naming.ldap.LdapName;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.extended.ToStringConverter;
import com.thoughtworks.xstream.io.xml.StaxDriver;

/**
 * The wire format of the client and the server: XStream XML, one object or an object stream.
 */
public class Decoder {

	private static final XStream	XSTREAM	= createXStream();

	private static XStream createXStream() {
		XStream xstream = new XStream(new StaxDriver());
		xstream.setClassLoader(Decoder.class.getClassLoader());
		xstream.allowTypesByWildcard(new String[] { "com.netbotz.**", "com.obmenix.**", "java.**" });
		// an LDAP name travels as its text
		xstream.allowTypes(new Class[] { LdapName.class });
		try {
			xstream.registerConverter(new ToStringConverter(LdapName.class));
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
		return xstream;
	}

	public ObjectInputStream createObjectInputStream(InputStream input) throws IOException {
		return XSTREAM.createObjectInputStream(new InputStreamReader(input, StandardCharsets.UTF_8));
	}

	public ObjectOutputStream createObjectOutputStream(OutputStream output) throws IOException {
		return XSTREAM.createObjectOutputStream(new OutputStreamWriter(output, StandardCharsets.UTF_8));
	}

	public static String toXml(Object object) {
		return XSTREAM.toXML(object);
	}

	public static Object fromXml(String xml) {
		return XSTREAM.fromXML(xml);
	}
}
