/*
 * Rewrites HTML fragments so embedded iframes become plain markup. An iframe whose src has an
 * /embed/ path is replaced by a linked thumbnail with a play overlay, and every other iframe is
 * removed. convertVideoObjects wraps the fragment in a body element, parses it as XML, finds
 * iframes by XPath and edits the DOM. It then serializes the body's children back without the
 * wrapper. Any failure along the way, such as markup that is not well-formed XML, logs a warning
 * and returns the input unchanged; containsIframe is a quick regex check that callers can run
 * first.
 */
package nl.bririlio.android.viva.common;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Convert iframes to normal links
 * */
public final class YouTubeEmbedConverter {
	/**
	 * DOTALL lets the match span line breaks, so a multi-line iframe still counts.
	 */
	private static final Pattern IFRAME_PATTERN = Pattern
			.compile("<iframe.*</iframe>", Pattern.DOTALL);
	/**
	 * Captures the path part after /embed/, up to any query or fragment; for example, a src ending
	 * in /embed/abc123?rel=0 yields abc123.
	 */
	private static final Pattern EMBED_PATTERN = Pattern
			.compile(".*/embed/([^?#]*)(?:[?#].*)?");

	/**
	 * Transforms each child of the root separately into one writer, so the body wrapper added by
	 * parseDocument is left out of the result.
	 */
	private static String serializeDocument(Document document)
			throws TransformerException {
		Transformer trans = TransformerFactory.newInstance().newTransformer();
		trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter writer = new StringWriter();
		NodeList nodes = document.getDocumentElement().getChildNodes();

		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			trans.transform(new DOMSource(node), new StreamResult(writer));
		}

		return writer.getBuffer().toString();
	}

	private static String extractYouTubeId(Element iframe) {
		String source = iframe.getAttribute("src");
		Matcher matcher = EMBED_PATTERN.matcher(source);

		// A src without an /embed/ segment gives null, and the caller then drops the iframe.
		if (matcher.matches() && matcher.groupCount() == 1) {
			return matcher.group(1);
		}

		return null;
	}

	/**
	 * Builds a relatively positioned paragraph holding a link to the video page. Inside the link
	 * the thumbnail fills the width, and the play image sits absolutely positioned on top, centred
	 * by auto margins.
	 */
	private static Element buildVideoPlaceholder(String videoId,
			Document document) {
		Element wrapper = document.createElement("p");
		StyleBuilder wrapperStyleBuilder = new StyleBuilder();
		wrapperStyleBuilder.addProperty("width", "100%");
		wrapperStyleBuilder.addProperty("position", "relative");
		wrapper.setAttribute("style", wrapperStyleBuilder.toString());

		Element anchor = document.createElement("a");
		StyleBuilder anchorStyleBuilder = new StyleBuilder();
		anchorStyleBuilder.addProperty("display", "block");
		anchor.setAttribute("style", anchorStyleBuilder.toString());
		anchor.setAttribute("href",
				String.format("http://m.youtube.com/watch?v=%s", videoId));
		wrapper.appendChild(anchor);

		Element thumbnail = document.createElement("img");
		StyleBuilder thumbnailStyleBuilder = new StyleBuilder();
		thumbnailStyleBuilder.addProperty("display", "block");
		thumbnailStyleBuilder.addProperty("width", "100%");
		thumbnailStyleBuilder.addProperty("height", "auto");
		thumbnail.setAttribute("style", thumbnailStyleBuilder.toString());
		thumbnail.setAttribute("src",
				String.format("http://img.youtube.com/vi/%s/mqdefault.jpg",
						videoId));
		anchor.appendChild(thumbnail);

		Element overlay = document.createElement("img");
		StyleBuilder overlayStyleBuilder = new StyleBuilder();
		overlayStyleBuilder.addProperty("display", "block");
		overlayStyleBuilder.addProperty("margin", "auto");
		overlayStyleBuilder.addProperty("position", "absolute");
		overlayStyleBuilder.addProperty("top", "0");
		overlayStyleBuilder.addProperty("right", "0");
		overlayStyleBuilder.addProperty("bottom", "0");
		overlayStyleBuilder.addProperty("left", "0");
		overlay.setAttribute("style", overlayStyleBuilder.toString());
		overlay.setAttribute("src", "file:///android_asset/videoplay.png");
		anchor.appendChild(overlay);

		return wrapper;
	}

	/**
	 * Checks for 'iframe' objects
	 * 
	 * @param html content to check
	 * @return if content contains embedded video content
	 */
	public static final boolean containsIframe(String html) {
		return IFRAME_PATTERN.matcher(html).find();
	}

	/**
	 * Replaces YouTube iframes by linked thumbnails and strips other iframes
	 * 
	 * @return HTML with video objects replaced by thumbnail images with links
	 */
	public static final String convertVideoObjects(String html) {
		try {
			Document document = parseDocument(html);

			NodeList iframes = findIframes(document);

			for (int i = 0; i < iframes.getLength(); i++) {
				Element iframe = (Element) iframes.item(i);
				String videoId = extractYouTubeId(iframe);
				if (videoId != null) {
					Element replacement = buildVideoPlaceholder(videoId,
							document);
					iframe.getParentNode().replaceChild(replacement, iframe);
				} else {
					iframe.getParentNode().removeChild(iframe);
				}
			}

			return serializeDocument(document);
		} catch (Exception e) {
			Log.w("YouTube", "Failed to convert video objects.", e);
		}

		return html;
	}

	private static NodeList findIframes(Document document)
			throws XPathExpressionException {
		XPath xPath = XPathFactory.newInstance().newXPath();

		return (NodeList) xPath.evaluate("//iframe", document,
				XPathConstants.NODESET);
	}

	/**
	 * Wrapping the fragment in body gives it the single root that XML parsing requires; the
	 * fragment must still be well-formed, with closed tags and escaped entities.
	 */
	private static Document parseDocument(String html) throws IOException,
			ParserConfigurationException, SAXException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(String.format(
						"<body>%s</body>", html))));
	}
}
