package stub;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Stands in for the backend's database: the records the stub server holds in memory, seeded from
 * the data file (stub-data.xml on the class path). Each element under the root is one record; its
 * name is the kind (user, shop, follow, poster ...) and its attributes are the fields, named as
 * the protocol's tags. Transactions read and change these records.
 */
public class Data {
	private final Map<String, List<Map<String, String>>> kinds = new LinkedHashMap<String, List<Map<String, String>>>();

	/** Reads the records of the class path resource. */
	public static Data load(String resource) {
		Data data = new Data();
		try (InputStream in = Data.class.getResourceAsStream(resource)) {
			if (in == null) {
				throw new IllegalStateException("no data file on the class path: " + resource);
			}
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Map<String, String> rec = new LinkedHashMap<String, String>();
				NamedNodeMap attrs = n.getAttributes();
				for (int i = 0; i < attrs.getLength(); i++) {
					rec.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
				}
				data.all(n.getNodeName()).add(rec);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("bad data file " + resource, e);
		}
		return data;
	}

	/** The live list of records of a kind (empty when the file has none). */
	public synchronized List<Map<String, String>> all(String kind) {
		List<Map<String, String>> list = kinds.get(kind);
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
			kinds.put(kind, list);
		}
		return list;
	}

	/** The records of a kind whose fields equal the given field/value pairs. */
	public synchronized List<Map<String, String>> where(String kind, String... fieldValue) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> rec : all(kind)) {
			if (matches(rec, fieldValue)) {
				out.add(rec);
			}
		}
		return out;
	}

	/** The first such record, or null. */
	public synchronized Map<String, String> first(String kind, String... fieldValue) {
		List<Map<String, String>> list = where(kind, fieldValue);
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized int count(String kind, String... fieldValue) {
		return where(kind, fieldValue).size();
	}

	/** Adds a record made of field/value pairs and returns it. */
	public synchronized Map<String, String> add(String kind, String... fieldValue) {
		Map<String, String> rec = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < fieldValue.length; i += 2) {
			rec.put(fieldValue[i], fieldValue[i + 1]);
		}
		all(kind).add(rec);
		return rec;
	}

	/** Removes the matching records; tells how many went. */
	public synchronized int remove(String kind, String... fieldValue) {
		List<Map<String, String>> gone = where(kind, fieldValue);
		all(kind).removeAll(gone);
		return gone.size();
	}

	private static boolean matches(Map<String, String> rec, String[] fieldValue) {
		for (int i = 0; i + 1 < fieldValue.length; i += 2) {
			String v = rec.get(fieldValue[i]);
			if (v == null ? fieldValue[i + 1] != null : !v.equals(fieldValue[i + 1])) {
				return false;
			}
		}
		return true;
	}
}
