/*
 * Turns an XML stream into a list of ViewInformation objects, one per screen element, in document
 * order. The constructor only stores the stream. parse reads the stream once and always closes it,
 * so each instance can be used once. Optional string attributes go through attribute, so a missing
 * one becomes null rather than empty. Boolean attributes read as false when they are absent.
 */
package org.beltavan.oldroid.xml;

import android.content.Intent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.beltavan.oldroid.home.ViewInformation;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the screen ordering resource with the DOM parser: one ViewInformation per screen element,
 * in file order.
 */
public class DomFeedParser {

	private final InputStream mStream;

	public DomFeedParser(InputStream stream) {
		mStream = stream;
	}

	public List<ViewInformation> parse() {
		List<ViewInformation> list = new ArrayList<ViewInformation>();
		try {
			NodeList screens = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(mStream)
					.getElementsByTagName("screen");
			// getElementsByTagName matches screen elements at any depth, not only direct children
			// of the root.
			for (int i = 0; i < screens.getLength(); i++) {
				Element screen = (Element) screens.item(i);
				ViewInformation info = new ViewInformation();
				info.setViewName(screen.getAttribute("name"));
				info.setCustomLabelResource(attribute(screen, "label"));
				info.setCustomIconResource(attribute(screen, "icon"));
				info.setCustomLayoutResource(attribute(screen, "layout"));
				String action = attribute(screen, "action");
				if (action != null) {
					// Only a non-empty action builds an Intent; otherwise the info's intent is
					// never set.
					info.setIntent(new Intent(action));
				}
				// parseBoolean is true only for the text true in any case, so a missing or
				// misspelt attribute gives false.
				info.setStartAuto(Boolean.parseBoolean(screen.getAttribute("startAuto")));
				info.setMainApp(Boolean.parseBoolean(screen.getAttribute("mainApp")));
				list.add(info);
			}
		} catch (Exception e) {
			// Any parser or I/O failure is rethrown unchecked with its cause, and no partial list
			// is returned.
			throw new RuntimeException(e);
		} finally {
			// A failure to close is swallowed, so it cannot replace the list or the exception
			// already on its way out.
			try {
				mStream.close();
			} catch (Exception e) {
			}
		}
		return list;
	}

	/** An attribute that is not given reads as null. */
	private static String attribute(Element element, String name) {
		String value = element.getAttribute(name);
		return value.length() == 0 ? null : value;
	}
}
