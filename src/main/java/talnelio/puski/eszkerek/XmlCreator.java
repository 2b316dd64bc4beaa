/*
 * Builds the XML request bodies sent to the online service. Each public builder starts from
 * createRequest, appends param elements with createParam and serializes with documentToString. The
 * result looks like <request action="getpuzzle"><param name="count">13</param>...</request>, with
 * no XML declaration. Any exception is logged and turns into an empty string.
 */
package talnelio.puski.eszkerek;

import android.util.Base64;
import android.util.Log;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlCreator {
	public static String buildHighScoreRequest(MainActivity act) {
		try {
			Document doc = createRequest("gethighscore");
			
			doc.getDocumentElement().appendChild(createParam(doc, "language", act.getSettings().getRegionCode()));
			// Asks for 100 entries; the four type params repeat the same name, one per ranking
			// period.
			doc.getDocumentElement().appendChild(createParam(doc, "count", Integer.toString(100)));
			doc.getDocumentElement().appendChild(createParam(doc, "type", "daily"));
			doc.getDocumentElement().appendChild(createParam(doc, "type", "weekly"));
			doc.getDocumentElement().appendChild(createParam(doc, "type", "monthly"));
			doc.getDocumentElement().appendChild(createParam(doc, "type", "total"));
			
			Log.i("XMLCreator", "DownloadScores: " + documentToString(doc));
			return documentToString(doc);
		} catch (Exception e) {
			Log.e("XMLCreator", "DownloadScores error: " + e.toString());
		}
		return "";
	}

	public static String buildUploadScoresRequest(MainActivity act, ArrayList<PlayerData> players) {
		try {
			Document doc = createRequest("setplayerscore");
			
			doc.getDocumentElement().appendChild(createParam(doc, "language", act.getSettings().getRegionCode()));
			for (PlayerData pl: players) { 
				// This param has no text of its own; it holds player, score and crc child
				// elements, one such param per player.
				Node paramElement = doc.getDocumentElement().appendChild(createParam(doc, "playerscore", null));
				Element e = doc.createElement("player"); e.appendChild(doc.createTextNode(pl.name)); paramElement.appendChild(e);
				// The score sent is maxScore, not the current score.
				e = doc.createElement("score"); e.appendChild(doc.createTextNode(Integer.toString(pl.maxScore))); paramElement.appendChild(e);
				// crc carries the player's extra string as UTF-8 bytes in Base64, and
				// Base64.DEFAULT ends the text with a newline. A null extra throws, and the method
				// returns an empty string.
				e = doc.createElement("crc"); e.appendChild(doc.createTextNode(Base64.encodeToString(pl.extra.getBytes("UTF-8"),Base64.DEFAULT))); paramElement.appendChild(e);
			}
			Log.i("XMLCreator", "UploadScores: " + documentToString(doc));
			return documentToString(doc);
		} catch (Exception e) {
			Log.e("XMLCreator", "UploadScores error: " + e.toString());
		}
		return "";
	}
	
	public static String buildPuzzleRequest(MainActivity act) {
		try {
			Document doc = createRequest("getpuzzle");
			
			// Requests 13 puzzles, the same number GameSaverLoader.load uses as the initial
			// capacity of its puzzle list.
			doc.getDocumentElement().appendChild(createParam(doc, "count", Integer.toString(13)));
			doc.getDocumentElement().appendChild(createParam(doc, "language", act.getSettings().getRegionCode()));
			
			Log.i("XMLCreator", "GetPuzzle: " + documentToString(doc));
			return documentToString(doc);
		} catch (Exception e) {
			Log.e("XMLCreator", "GetPuzzle error: " + e.toString());
		}
		return "";
	}

	private static Document createRequest(String action) throws ParserConfigurationException {
		DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		
		Document doc = docBuilder.newDocument();
		Element rootElement = doc.createElement("request");
		rootElement.setAttribute("action", action);
		
		doc.appendChild(rootElement);
		return doc;
	}

	/**
	 * A null value leaves the element empty so the caller can add child elements, as
	 * buildUploadScoresRequest does.
	 */
	private static Element createParam(Document doc, String name, String value) {
		Element paramElement = doc.createElement("param");
		paramElement.setAttribute("name", name);
		if ( value != null ) {
			paramElement.appendChild(doc.createTextNode(value));
		}
		return paramElement;
	}
	
	private static String documentToString(Document doc) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// Omits the XML declaration, so the result starts directly with the request element.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		java.io.StringWriter writer = new java.io.StringWriter();
		transformer.transform(new DOMSource(doc), new StreamResult(writer));
		return writer.getBuffer().toString();
	}
}
