/*
 * Turns XML strings into entity objects: lists of TipologieManifestazioni, Pois, Manifestazioni
 * and Banners, plus one Sagre. Each parse method builds a DOM with a factory that has external
 * entities and external DTD loading turned off. It then selects record elements with XPath, walks
 * each record's direct element children and maps known tag names to setters. Results collect in
 * fields that callers read through the getters. No method here clears the lists, so repeated calls
 * append to them, while parseXmlSagra replaces the single Sagre. Parse failures go to eDebug,
 * whose body is empty, so a bad document leaves the results as they were.
 */
package it.evnovex.borghiandsagre.XML;

import it.evnovex.borghiandsagre.Entities.Banners;
import it.evnovex.borghiandsagre.Entities.Manifestazioni;
import it.evnovex.borghiandsagre.Entities.Pois;
import it.evnovex.borghiandsagre.Entities.Sagre;
import it.evnovex.borghiandsagre.Entities.TipologieManifestazioni;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MyParser {
	
	/**
	 * One XPath instance, compiled against again on every parse call.
	 */
	XPath xpath;
	/**
	 * These four lists are filled by the matching parseXml method and returned by reference from
	 * the getters, so callers see later additions.
	 */
	ArrayList<TipologieManifestazioni> parsedDataTM;
	ArrayList<Pois> parsedDataP;
	ArrayList<Manifestazioni> parsedDataM;
	ArrayList<Banners> parsedDataB;
	/**
	 * Starts as an empty Sagre so getParsedDataS returns non-null before any parse; parseXmlSagra
	 * replaces it.
	 */
	Sagre parsedDataS;
	/**
	 * df reads year-month-day values with dashes for Manifestazioni "da" and "a"; dfIta reads
	 * day/month/year values with slashes for Sagre "di" and "df".
	 */
	SimpleDateFormat df, dfIta;
	 
	public MyParser() {
		xpath = XPathFactory.newInstance().newXPath();
		parsedDataTM = new ArrayList<TipologieManifestazioni>();
		parsedDataP = new ArrayList<Pois>();
		parsedDataM = new ArrayList<Manifestazioni>();
		parsedDataB = new ArrayList<Banners>();
		parsedDataS = new Sagre();
		df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		dfIta = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
	}
	
	/**
	 * The body is empty, so every message passed here is discarded.
	 */
	static void vDebug(String debugString) {
	}

	/**
	 * The body is empty, so parse errors routed here leave no trace beyond the unchanged result
	 * fields.
	 */
	static void eDebug(String debugString) {
	}
	
	/**
	 * Builds a fresh factory per parse with three features switched off. The try sits inside the
	 * loop, so a parser implementation that rejects one feature name still gets the remaining ones
	 * applied, and the factory is returned either way.
	 */
	private static DocumentBuilderFactory newDocumentBuilderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			try {
				factory.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
				vDebug("ParserConfigurationException:" + e.toString());
			}
		}
		return factory;
	}
	
	public ArrayList<TipologieManifestazioni> getParsedDataTM() {
		return parsedDataTM;
	}
	
	public ArrayList<Pois> getParsedDataP() {
		return parsedDataP;
	}
	
	public ArrayList<Manifestazioni> getParsedDataM() {
		return parsedDataM;
	}
	
	public ArrayList<Banners> getParsedDataB() {
		return parsedDataB;
	}
	
	public Sagre getParsedDataS() {
		return parsedDataS;
	}
	
	/**
	 * Each TM element anywhere in the document becomes one TipologieManifestazioni, filled from
	 * its direct children CodTM and Tip; other children are ignored. Of the declared exceptions
	 * only XPathExpressionException can reach the caller, because the catches below absorb parse
	 * failures and leave parsedDataTM unchanged.
	 */
	public void parseXmlTipologie(String xml) throws ParserConfigurationException, SAXException, IOException, XPathExpressionException {
		try
		{
			InputSource is = new InputSource(new StringReader(xml));
			Document doc=newDocumentBuilderFactory().newDocumentBuilder().parse(is);
			
			// The descendant axis matches TM elements at any depth, including nested ones.
			XPathExpression exprTm = xpath.compile("//TM");
			Object result = exprTm.evaluate(doc, XPathConstants.NODESET);
			NodeList tipologie = (NodeList) result;
			
			for (int i = 0; i < tipologie.getLength(); i++) {
				Node tm = tipologie.item(i);
				if (tm.getNodeType() == Node.ELEMENT_NODE) {
					TipologieManifestazioni newTipologia = new TipologieManifestazioni();
					NodeList tmDetails = tm.getChildNodes();
					for (int j = 0; j < tmDetails.getLength(); j++) {
						Node c1 = tmDetails.item(j);
						if (c1.getNodeType() == Node.ELEMENT_NODE) {
							Element detail = (Element) c1;
							
							String nodeName = detail.getNodeName();
							// Only the first child node is read, so text that comes after an
							// embedded comment is not included in the value; an empty element
							// gives "".
							String nodeValue = detail.getFirstChild() != null ? detail.getFirstChild().getNodeValue() : "";
							
							if (nodeName.equals("CodTM")) {
								newTipologia.setCodice(nodeValue);
							}
							else
							if (nodeName.equals("Tip")) {
								newTipologia.setTipologia(nodeValue);
							}
						}
					}
					// Added even when neither CodTM nor Tip was present, giving an object with
					// unset fields.
					parsedDataTM.add(newTipologia);
				}
			}
		}
		catch (SAXException e)
		{
			eDebug("SAXException:" + e.toString());
		}
		catch (IOException e)
		{
			eDebug("IOException:" + e.toString());
		}
		catch (ParserConfigurationException e)
		{
			eDebug("ParserConfigurationException:" + e.toString());
		}
		catch (FactoryConfigurationError e)
		{
			eDebug("FactoryConfigurationError:" + e.toString());
		}
	}
	
	/**
	 * Same walk as parseXmlTipologie, for POI elements with CodPOI and Tip children. Unlike the
	 * methods below, the input is not passed through unescapeHtml, so an HTML named entity such as
	 * "&egrave;" makes the parse fail and no POIs are added.
	 */
	public void parseXmlPois(String xml) throws ParserConfigurationException, SAXException, IOException, XPathExpressionException {
		try
		{
			InputSource is = new InputSource(new StringReader(xml));
			Document doc=newDocumentBuilderFactory().newDocumentBuilder().parse(is);
			
			XPathExpression exprTm = xpath.compile("//POI");
			Object result = exprTm.evaluate(doc, XPathConstants.NODESET);
			NodeList pois = (NodeList) result;
			for (int i = 0; i < pois.getLength(); i++) {
				Node poi = pois.item(i);
				if (poi.getNodeType() == Node.ELEMENT_NODE) {
					Pois newPoi = new Pois();
					NodeList poiDetails = poi.getChildNodes();
					for (int j = 0; j < poiDetails.getLength(); j++) {
						Node c1 = poiDetails.item(j);
						if (c1.getNodeType() == Node.ELEMENT_NODE) {
							Element detail = (Element) c1;
							
							String nodeName = detail.getNodeName();
							String nodeValue = detail.getFirstChild() != null ? detail.getFirstChild().getNodeValue() : "";
							
							if (nodeName.equals("CodPOI")) {
								newPoi.setCodPoi(nodeValue);
							}
							else
							if (nodeName.equals("Tip")) {
								newPoi.setTipologia(nodeValue);
							}
						}
					}
					parsedDataP.add(newPoi);
				}
			}
		}
		catch (SAXException e)
		{
			eDebug("SAXException:" + e.toString());
		}
		catch (IOException e)
		{
			eDebug("IOException:" + e.toString());
		}
		catch (ParserConfigurationException e)
		{
			eDebug("ParserConfigurationException:" + e.toString());
		}
		catch (FactoryConfigurationError e)
		{
			eDebug("FactoryConfigurationError:" + e.toString());
		}
	}
	
	/**
	 * Maps each Sagra element to a Manifestazioni. Id, lat and lng go through Integer.parseInt and
	 * Float.parseFloat, whose NumberFormatException is not caught. An empty or non-numeric value
	 * therefore ends the call part way, and the records already added stay in parsedDataM.
	 */
	public void parseXmlManifestazioni(String xml) throws ParserConfigurationException, SAXException, IOException, XPathExpressionException {
		try
		{
			// HTML named entities become plain characters before parsing, because XML itself
			// predefines only five entities. For example, "&egrave;" becomes "è"; "&amp;" and "&lt;"
			// stay escaped, so the document stays well-formed.
			String strUnEscapexml = StringEscapeUtils.unescapeHtml(xml.replace("&amp;", "&amp;amp;").replace("&lt;", "&amp;lt;"));
			InputSource is = new InputSource(new StringReader(strUnEscapexml));
			Document doc=newDocumentBuilderFactory().newDocumentBuilder().parse(is);
			
			// The same element name parseXmlSagra reads, but this method looks for the short child
			// names tipo, mani, lat, lng, da and a.
			XPathExpression exprM = xpath.compile("//Sagra");
			Object result = exprM.evaluate(doc, XPathConstants.NODESET);
			NodeList manifestazioni = (NodeList) result;
			
			for (int i = 0; i < manifestazioni.getLength(); i++) {
				Node man = manifestazioni.item(i);
				if (man.getNodeType() == Node.ELEMENT_NODE) {
					Manifestazioni newManifestazione = new Manifestazioni();
					NodeList tmDetails = man.getChildNodes();
					for (int j = 0; j < tmDetails.getLength(); j++) {
						Node c1 = tmDetails.item(j);
						if (c1.getNodeType() == Node.ELEMENT_NODE) {
							Element detail = (Element) c1;
							
							String nodeName = detail.getNodeName();
							String nodeValue = detail.getFirstChild() != null ? detail.getFirstChild().getNodeValue() : "";
							
							if (nodeName.equals("Id")) {
								newManifestazione.setId(Integer.parseInt(nodeValue));
							}
							else
							if (nodeName.equals("tipo")) {
								newManifestazione.setGenere(nodeValue);
							}
							else
							if (nodeName.equals("mani")) {
								newManifestazione.setManifestazione(nodeValue);
							}
							else
							if (nodeName.equals("borgo")) {
								newManifestazione.setBorgo(nodeValue);
							}
							else
							if (nodeName.equals("lat")) {
								// parseFloat accepts only a dot as decimal separator; "41,9"
								// throws here, unlike the comma handling in parseXmlSagra.
								newManifestazione.setLatitudine(Float.parseFloat(nodeValue));
							}
							else
							if (nodeName.equals("lng")) {
								newManifestazione.setLongitudine(Float.parseFloat(nodeValue));
							}
							else
							if (nodeName.equals("da")) {
								// d stays null when the text does not match, so the record keeps
								// going with a null date instead of being dropped. Only the
								// leading text has to match the pattern, so a value followed by a
								// space and a time still parses.
								Date d = null;
								try {
									 d = df.parse(nodeValue);
								} catch (ParseException e) {
									vDebug(e.toString());
								}
								newManifestazione.setData_da(d);
							}
							else
							if (nodeName.equals("a")) {
								Date d = null;
								try {
									 d = df.parse(nodeValue);
								} catch (ParseException e) {
									vDebug(e.toString());
								}
								newManifestazione.setData_a(d);
							}
						}
					}
					// Added after all children are read, whatever subset of fields was filled.
					parsedDataM.add(newManifestazione);
				}
			}
		}
		catch (SAXException e)
		{
			eDebug("SAXException:" + e.toString());
		}
		catch (IOException e)
		{
			eDebug("IOException:" + e.toString());
		}
		catch (ParserConfigurationException e)
		{
			eDebug("ParserConfigurationException:" + e.toString());
		}
		catch (FactoryConfigurationError e)
		{
			eDebug("FactoryConfigurationError:" + e.toString());
		}
	}
	
	/**
	 * Maps each Banner element to a Banners, with the same entity handling as
	 * parseXmlManifestazioni. Id, lat and lng parse strictly, so a bad number ends the call after
	 * the banners already added.
	 */
	public void parseXmlBanners(String xml) throws ParserConfigurationException, SAXException, IOException, XPathExpressionException {
		try
		{
			String strUnEscapexml = StringEscapeUtils.unescapeHtml(xml.replace("&amp;", "&amp;amp;").replace("&lt;", "&amp;lt;"));
			InputSource is = new InputSource(new StringReader(strUnEscapexml));
			Document doc=newDocumentBuilderFactory().newDocumentBuilder().parse(is);
			
			XPathExpression exprM = xpath.compile("//Banner");
			Object result = exprM.evaluate(doc, XPathConstants.NODESET);
			NodeList banners = (NodeList) result;
			
			// Banners are appended in document order.
			for (int i = 0; i < banners.getLength(); i++) {
				Node ban = banners.item(i);
				if (ban.getNodeType() == Node.ELEMENT_NODE) {
					Banners newBanner = new Banners();
					NodeList tmDetails = ban.getChildNodes();
					for (int j = 0; j < tmDetails.getLength(); j++) {
						Node c1 = tmDetails.item(j);
						if (c1.getNodeType() == Node.ELEMENT_NODE) {
							Element detail = (Element) c1;
							
							String nodeName = detail.getNodeName();
							String nodeValue = detail.getFirstChild() != null ? detail.getFirstChild().getNodeValue() : "";
							
							if (nodeName.equals("Id")) {
								newBanner.setId(Integer.parseInt(nodeValue));
							}
							else
							if (nodeName.equals("clb")) {
								newBanner.setCodLivelloBanner(nodeValue);
							}
							else
							if (nodeName.equals("ctb")) {
								newBanner.setCodTipoBanner(nodeValue);
							}
							else
							if (nodeName.equals("ma")) {
								newBanner.setMarchio(nodeValue);
							}
							else
							if (nodeName.equals("ind")) {
								newBanner.setIndirizzo(nodeValue);
							}
							else
							if (nodeName.equals("lat")) {
								newBanner.setLatitudine(Float.parseFloat(nodeValue));
							}
							else
							if (nodeName.equals("lng")) {
								newBanner.setLongitudine(Float.parseFloat(nodeValue));
							}
							else
							if (nodeName.equals("url")) {
								newBanner.setUrl(nodeValue);
							}
						}
					}
					// Added even if url or other fields were absent.
					parsedDataB.add(newBanner);
				}
			}
		}
		catch (SAXException e)
		{
			eDebug("SAXException:" + e.toString());
		}
		catch (IOException e)
		{
			eDebug("IOException:" + e.toString());
		}
		catch (ParserConfigurationException e)
		{
			eDebug("ParserConfigurationException:" + e.toString());
		}
		catch (FactoryConfigurationError e)
		{
			eDebug("FactoryConfigurationError:" + e.toString());
		}
	}
	
	/**
	 * Works in two passes over one document. First it gathers every img element under any images
	 * element, then it builds a Sagre from each Sagra element. Because each built Sagre overwrites
	 * parsedDataS, only the last Sagra in document order survives. If the document has no Sagra
	 * element, or parsing fails, parsedDataS keeps its previous value.
	 */
	public void parseXmlSagra(String xml) throws ParserConfigurationException, SAXException, IOException, XPathExpressionException {
		// Declared before the try and filled once, so one list instance ends up attached to every
		// Sagre built below.
		List<String> ImagesSagre = new ArrayList<String>();
		try
		{
			String strUnEscapexml = StringEscapeUtils.unescapeHtml(xml.replace("&amp;", "&amp;amp;").replace("&lt;", "&amp;lt;"));
			InputSource is = new InputSource(new StringReader(strUnEscapexml));
			Document doc=newDocumentBuilderFactory().newDocumentBuilder().parse(is);
			
			XPathExpression exprM = xpath.compile("//Sagra");
			Object result = exprM.evaluate(doc, XPathConstants.NODESET);

			// Document-wide query, so images from all Sagra elements are pooled into one list
			// rather than kept per record.
			XPathExpression exprImm = xpath.compile("//images");
			Object resultImm = exprImm.evaluate(doc, XPathConstants.NODESET);
			NodeList immagini = (NodeList) resultImm;
			for (int i = 0; i < immagini.getLength(); i++) {
				Node imm = immagini.item(i);
				if (imm.getNodeType() == Node.ELEMENT_NODE) {
					NodeList immDetails = imm.getChildNodes();
					for (int j = 0; j < immDetails.getLength(); j++) {
						Node c1 = immDetails.item(j);
						if (c1.getNodeType() == Node.ELEMENT_NODE) {
							Element detail = (Element) c1;
							
							String nodeName = detail.getNodeName();
							String nodeValue = detail.getFirstChild() != null ? detail.getFirstChild().getNodeValue() : "";

							// Only img children count; an img element with no content adds "".
							if (nodeName.equals("img")) {
								ImagesSagre.add(nodeValue);
							}
						}
					}
				}
			}
			vDebug("Immagini trovate:" + ImagesSagre.size());
			
			NodeList sagre = (NodeList) result;
			for (int i = 0; i < sagre.getLength(); i++) {
				Node sag = sagre.item(i);
				if (sag.getNodeType() == Node.ELEMENT_NODE) {
					Sagre newSagre = new Sagre();
					NodeList tmDetails = sag.getChildNodes();
					for (int j = 0; j < tmDetails.getLength(); j++) {
						Node c1 = tmDetails.item(j);
						if (c1.getNodeType() == Node.ELEMENT_NODE) {
							Element detail = (Element) c1;
							
							String nodeName = detail.getNodeName();
							// The images child was already handled by the first pass, so it is
							// skipped before any value is read from it.
							if (nodeName.equals("images")) {
								continue;
							}
							String nodeValue = detail.getFirstChild() != null ? detail.getFirstChild().getNodeValue() : "";
							if (nodeName.equals("IdEdizione")) {
								newSagre.setId_edizione(Integer.parseInt(nodeValue));
							}
							else
							if (nodeName.equals("manifestazione")) {
								newSagre.setManifestazione(nodeValue);
							}
							else
							if (nodeName.equals("borgo")) {
								newSagre.setBorgo(nodeValue);
							}
							else
							if (nodeName.equals("latitude")) {
								// Accepts a decimal comma as well as a dot: "41,9" becomes "41.9",
								// which parses to 41.9f. An empty value still throws
								// NumberFormatException, which is not caught.
								newSagre.setLatitudine(Float.parseFloat(nodeValue.replace(",", ".")));
							}
							else
							if (nodeName.equals("longitude")) {
								newSagre.setLongitudine(Float.parseFloat(nodeValue.replace(",", ".")));
							}
							else
							if (nodeName.equals("descrizioneManifestazione")) {
								newSagre.setDescrizione_manifestazione(nodeValue);
							}
							else
							if (nodeName.equals("descrizioneBorgo")) {
								newSagre.setDescrizione_borgo(nodeValue);
							}
							else
							if (nodeName.equals("contatti")) {
								newSagre.setContatti(nodeValue);
							}
							else
							if (nodeName.equals("di")) {
								Date d = null;
								try {
									 // Parsed day first with slashes, unlike the dash-separated
									 // dates in parseXmlManifestazioni; a non-matching value
									 // leaves the start date null.
									 d = dfIta.parse(nodeValue);
								} catch (ParseException e) {
									vDebug(e.toString());
								}
								newSagre.setData_inizio(d);
							}
							else
							if (nodeName.equals("df")) {
								Date d = null;
								try {
									 d = dfIta.parse(nodeValue);
								} catch (ParseException e) {
									vDebug(e.toString());
								}
								newSagre.setData_fine(d);
							}
							else
							if (nodeName.equals("url")) {
								newSagre.setUrl(nodeValue);
							}
						}
					}
					// Every Sagre gets the same pooled list built above, not a copy per record.
					newSagre.setImages(ImagesSagre);
					// Replaces any earlier result, so with two Sagra elements the second one is
					// the one returned by getParsedDataS.
					parsedDataS = newSagre;
				}
			}
		}
		catch (SAXException e)
		{
			eDebug("SAXException:" + e.toString());
		}
		catch (IOException e)
		{
			eDebug("IOException:" + e.toString());
		}
		catch (ParserConfigurationException e)
		{
			eDebug("ParserConfigurationException:" + e.toString());
		}
		catch (FactoryConfigurationError e)
		{
			eDebug("FactoryConfigurationError:" + e.toString());
		}
	}
}
