/*
 * Holds an HTTP status code and the response body decoded as UTF-8, and checks that body as an XML
 * reply. parseResponse parses the body into a DOM and then requires an "mdmserver" root whose
 * first "response" element has a status, a parseable servertime and a parseable currentupdate. A
 * valid server time is stored in the StatsLookup, and true comes back only when every check passes
 * and the status is exactly "OK". The headers passed to the constructor are not kept.
 */
package unnamed;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Used for parsing server response charset.
 * Charset should be "utf-8".
 */
public class MdmServerResponse {
	/**
	 * Created on first use and shared by every parse on this object; SimpleDateFormat keeps
	 * mutable state, so one instance should not be parsed from two threads at once.
	 */
	private DateFormat mDateFormat = null;
	
	private int mErrorCode;
	private String mTxt;
	
	private DateFormat getDateFormat(){
		if (mDateFormat == null){
			mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
			// Times are read as UTC, so the parsed Date does not depend on the device's time zone.
			mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		return mDateFormat;
	}
	
	public MdmServerResponse(int statusCode, Header[] headers, byte[] responseBody) throws UnsupportedEncodingException {
		mErrorCode = statusCode;
		// A null body becomes "", which later fails XML parsing, so parseResponse returns false.
		if (responseBody != null)
			mTxt = new String(responseBody, "UTF-8");
		else
			mTxt = "";
	}
	
	public int getStatusCode(){
		return mErrorCode;
	}
	
	public String getBody(){
		return mTxt;
	}
	
	public boolean parseResponse(StatsLookup statsLookup){
		final Document doc = parseXml(mTxt);
		// A body that did not parse yields false without any further checks.
		return doc != null ? processResponse(statsLookup, doc) : false;
	}
	
	private Document parseXml(String bodyStr){
		Document doc = null;
	    try {
	    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    	try {
	    		// reject DOCTYPE declarations so no external entities get resolved
	    		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    	} catch (ParserConfigurationException e) {
	    		// the parser doesn't support this feature
	    	}
	        // Any configuration, syntax or read failure prints a stack trace and leaves doc null.
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        CharArrayReader stringReader = new CharArrayReader(bodyStr.toCharArray());
	        InputSource ins = new InputSource(stringReader);
	        doc = db.parse(ins);
	    } catch (ParserConfigurationException | SAXException | IOException e) {
	    	e.printStackTrace();
	    }

		return doc;
	}
	
	private boolean processResponse(StatsLookup statsLookup, Document doc){
		final Element rootElement = doc.getDocumentElement();
		// The root tag must match "mdmserver" exactly, including case.
		if (!rootElement.getNodeName().contentEquals("mdmserver")){
			String msg = "Root is invalid: " + rootElement.getNodeName();
			return false;
		}

        // getElementsByTagName searches all descendants in document order, so only the first
        // "response" element anywhere under the root is checked.
        final NodeList commands = rootElement.getElementsByTagName("response");
        if (commands.getLength() == 0){
        	return false;
        }
        final Element commandNode = (Element) commands.item(0);
        if (commandNode == null){
        	return false;
        }
        
        final String statusStr = commandNode.getAttribute("status");
        // DOM getAttribute returns "" for a missing attribute, so the empty check is what rejects
        // an absent status.
        if (statusStr == null || statusStr.isEmpty())
        	return false;
        
        final String serverTimeStr = commandNode.getAttribute("servertime");
        // A missing servertime comes back as "", which fails the parse below and returns false
        // there.
        if (serverTimeStr == null)
        	return false;
        
        Date serverTimeDate = null;
        try {
        	serverTimeDate = getDateFormat().parse(serverTimeStr);
        } catch (ParseException e){
        	String msg = "Could not parse serverTimeStr: " + e.getMessage();
        	return false;
        }
        
        final long serverTimeMillis = serverTimeDate.getTime();
        // Rejects times at or before the epoch.
        if (serverTimeMillis <= 0L){
        	String msg = "serverTimeMillis is invalid: " + serverTimeMillis;
        	return false;
        }
        // Stored before the currentupdate and status checks, so the time is recorded even when the
        // method then returns false.
        statsLookup.putString("last_command_response_time", DateHelper.format(serverTimeDate));
        
        final String currentUpdateStr = commandNode.getAttribute("currentupdate");
        
        try {
			// Parsed only to validate it; the result is dropped, and a missing attribute ("")
			// fails here.
			getDateFormat().parse(currentUpdateStr);
		} catch (Exception e) {
			String msg = "Could not parse currentUpdateStr: " + e.getMessage();
			return false;
		}
        
        // The comparison is case-sensitive, so "ok" counts as a failure.
        if (!statusStr.equals("OK")){
        	String msg = "Response status code is: " + statusStr;
        	return false;
        }
        return true;
	}
}
