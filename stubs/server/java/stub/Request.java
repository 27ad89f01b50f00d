package stub;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One request of the app to the backend, as the stub server received it: the transaction code
 * and the HEAD, BODY and REC values of the posted XML (see Tools.createData).
 */
public class Request {
	public final String txncd;
	public final Map<String, String> head = new LinkedHashMap<String, String>();
	public final Map<String, String> body = new LinkedHashMap<String, String>();
	public final List<Map<String, String>> recs = new ArrayList<Map<String, String>>();

	/** Parses <ROOT><HEAD>..</HEAD><BODY>..[<REC>..</REC>]*</BODY></ROOT>. */
	public Request(String txncd, byte[] xml) throws Exception {
		this.txncd = txncd;
		if (xml.length == 0) {
			return;
		}
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml)).getDocumentElement();
		for (Node part = root.getFirstChild(); part != null; part = part.getNextSibling()) {
			if ("HEAD".equalsIgnoreCase(part.getNodeName())) {
				fields(part, head);
			} else if ("BODY".equalsIgnoreCase(part.getNodeName())) {
				fields(part, body);
				for (Node n = part.getFirstChild(); n != null; n = n.getNextSibling()) {
					if ("REC".equalsIgnoreCase(n.getNodeName())) {
						Map<String, String> rec = new LinkedHashMap<String, String>();
						fields(n, rec);
						recs.add(rec);
					}
				}
			}
		}
	}

	private static void fields(Node parent, Map<String, String> into) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && !"REC".equalsIgnoreCase(n.getNodeName())) {
				into.put(n.getNodeName().toUpperCase(), n.getTextContent().trim());
			}
		}
	}

	/** A HEAD value, "" when absent. */
	public String head(String tag) {
		String v = head.get(tag);
		return v == null ? "" : v;
	}

	/** A BODY value, "" when absent. */
	public String body(String tag) {
		String v = body.get(tag);
		return v == null ? "" : v;
	}

	/** The number of the requesting user (HEAD MBLNO). */
	public String mblno() {
		return head("MBLNO");
	}

	/** A BODY value as a number, or the default when absent or not a number. */
	public int num(String tag, int dflt) {
		try {
			return Integer.parseInt(body(tag));
		} catch (NumberFormatException e) {
			return dflt;
		}
	}
}
