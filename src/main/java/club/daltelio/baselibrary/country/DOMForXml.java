package club.daltelio.baselibrary.country;

import com.blankj.utilcode.util.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the countries the app serves from assets/countries.xml
 * (&lt;country name="India" code="IN"/&gt; entries) with a DOM parser, once.
 */
public class DOMForXml {

    private static final String FILE = "countries.xml";

    private static volatile DOMForXml instance;

    private List<CountryCode> fullCountryList;

    public static DOMForXml getInstance() {
        if (instance == null) {
            synchronized (DOMForXml.class) {
                if (instance == null) {
                    instance = new DOMForXml();
                }
            }
        }
        return instance;
    }

    public synchronized List<CountryCode> getFullCountryList() {
        if (fullCountryList == null) {
            fullCountryList = parse();
        }
        return fullCountryList;
    }

    private List<CountryCode> parse() {
        List<CountryCode> countries = new ArrayList<>();
        try (InputStream in = Utils.getApp().getAssets().open(FILE)) {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            NodeList nodes = document.getElementsByTagName("country");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                countries.add(new CountryCode(element.getAttribute("name"), element.getAttribute("code"), false));
            }
        } catch (Exception e) {
            return Collections.emptyList();
        }
        return countries;
    }
}
