/*
 * Writes one ListEntry as an indented UTF-8 XML document with a waldbauer root holding id, name,
 * vorname, mitgliedsnummer, sd_id and lizensiert, and returns it as a string. A null entry gives
 * an empty string, and null fields become empty elements through orEmpty.
 */
package de.prirarex.fbgeichstaett;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class OwnerXmlSerializer {

	public String toXml(ListEntry owner) {
		String xml = "";

		if (owner != null) {

			XmlSerializer xsz = Xml.newSerializer();

			StringWriter sw = new StringWriter();

			Log.d("JERSEY", "HALLO JERSEY ");

			try {
				xsz.setOutput(sw);
				xsz.startDocument("UTF-8", true);
				xsz.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
				xsz.startTag(null, "waldbauer");
				{
					xsz.startTag(null, "id");
					{
						xsz.text(orEmpty(owner.getId()));
					}
					xsz.endTag(null, "id");

					xsz.startTag(null, "name");
					{
						xsz.text(orEmpty(owner.getName()));
					}
					xsz.endTag(null, "name");

					xsz.startTag(null, "vorname");
					{
						xsz.text(orEmpty(owner.getVorname()));
					}
					xsz.endTag(null, "vorname");

					xsz.startTag(null, "mitgliedsnummer");
					{
						xsz.text(orEmpty(owner.getMitgliedsnummer()));
					}
					xsz.endTag(null, "mitgliedsnummer");

					xsz.startTag(null, "sd_id");
					{
					
						xsz.text(orEmpty(owner.getSdId()));

					}
					xsz.endTag(null, "sd_id");
					
					xsz.startTag(null, "lizensiert");
					{
					
						xsz.text(orEmpty(owner.getLizensiert()));

					}
					xsz.endTag(null, "lizensiert");
	
				}
				// endtag für waldbauer
				xsz.endTag(null, "waldbauer");

				xsz.endDocument();
				xsz.flush();
				

			} catch (NumberFormatException e) {
				// On any caught exception the result starts with a label such as "io: " plus the
				// message, followed by whatever the writer already holds, so the returned text is
				// then not a complete document.
				e.printStackTrace();
				xml += "nummernfehler: " + e.getMessage();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				xml += "aillard: " + e.getMessage();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				xml += "state: " + e.getMessage();
			} catch (IOException e) {
				e.printStackTrace();
				xml += "io: " + e.getMessage();
			}

			xml += sw.toString();
		}

		return xml;
	}
	/**
	 * Maps null to "" so every xsz.text call in toXml gets a string.
	 */
	private String orEmpty(String input){
		return input == null ? "" : input;
	}

}
