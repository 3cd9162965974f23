/*
 * ksoap2 marshal that maps the XML Schema dateTime type to java.util.Date, in both directions, as
 * ISO 8601 date-time text.
 */
package com.util;

import java.io.IOException;
import java.util.Date;

import org.kobjects.isodate.IsoDate;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalDate implements Marshal {

	@Override
	public Object readInstance(XmlPullParser parser, String namespace,
			String name, PropertyInfo expected) throws IOException,
			XmlPullParserException {
		// nextText reads the element's text content, which IsoDate parses in DATE_TIME form.
		return IsoDate.stringToDate(parser.nextText(), IsoDate.DATE_TIME);
	}

	@Override
	public void register(SoapSerializationEnvelope cm) {
		// Must be registered on the envelope before the call so dateTime values read as Date.
		cm.addMapping(cm.xsd, "dateTime", Date.class, this);
	}

	@Override
	public void writeInstance(XmlSerializer writer, Object dateTime)
			throws IOException {
		// The object is cast to Date, so only Date values can be written.
		writer.text(IsoDate.dateToString((Date) dateTime, IsoDate.DATE_TIME));

	}

}
