/*
 * Loads and saves one instance's fields as a flat XML file. loadData parses the file with DOM and
 * hands each child element of the root to set by its tag name. saveData writes every entry of
 * NAMES, in order, with the matching field. The tag names live in three places (NAMES, the values
 * array in saveData and the cases in set), and all three must agree. Callers build an instance,
 * call loadData, change fields and then call saveData; synchronized only orders calls on the same
 * instance.
 */
package com.qualevo.teplocomgsm10.Activities;

import android.content.Context;
import android.util.Xml;

import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

/**
 * Keeps the app's settings (the device SIM number, the balance code, the extra numbers and the
 * device settings last echoed) in the private XML file global_settings.xml under a single
 * <settings> root, one element per field. Every field is a string and starts empty.
 */
public class GlobalSettings {
    public Context m_context;
    /**
     * A file name, not a path: openFileInput and openFileOutput resolve it inside the app's
     * private files directory.
     */
    public static String path = "global_settings.xml";

    /**
     * Order matters: saveData pairs entry i with values[i], so a new field needs a name here, a
     * value there and a case in set.
     */
    private static final String[] NAMES = {"strSIMCard_Number", "strBalanceQuery", "strFirstNumber",
            "strSecondNumber", "strT1", "strT2", "strTMAX", "strTMIN", "strTU", "strUPR", "setREG",
            "strSMSUPR", "strNetwork", "strSensor"};

    public String strSIMCard_Number = "";
    public String strBalanceQuery = "";
    public String strFirstNumber = "";
    public String strSecondNumber = "";
    public String strT1 = "";
    public String strT2 = "";
    public String strTMAX = "";
    public String strTMIN = "";
    public String strTU = "";
    public String strUPR = "";
    public String setREG = "";
    public String strSMSUPR = "";
    public String strNetwork = "";
    public String strSensor = "";

    public GlobalSettings(Context context) {
        m_context = context;
    }

    /**
     * Returns false when the file is missing or cannot be parsed, and then leaves every field
     * unchanged; a tag that is absent keeps its current value.
     */
    public synchronized boolean loadData() {
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(m_context.openFileInput(path)));
        } catch (Exception exc) {
            // This also covers the first run, when the file does not exist yet.
            return false;
        }
        // Only direct children of the root are read; the root's own tag name is not checked.
        NodeList nodes = doc.getDocumentElement().getChildNodes();
        for (int j = 0; j < nodes.getLength(); j++) {
            Node node = nodes.item(j);
            // Skips the whitespace and other text nodes between elements; an empty element yields
            // "" as its text.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                set(node.getNodeName(), node.getTextContent());
            }
        }
        return true;
    }

    /**
     * Rewrites the whole file in private mode.
     */
    public synchronized boolean saveData() {
        String[] values = {strSIMCard_Number, strBalanceQuery, strFirstNumber, strSecondNumber,
                strT1, strT2, strTMAX, strTMIN, strTU, strUPR, setREG, strSMSUPR, strNetwork, strSensor};
        // MODE_PRIVATE replaces the old contents, and try-with-resources closes the stream on
        // every path.
        try (OutputStream outputStream = m_context.openFileOutput(path, Context.MODE_PRIVATE)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(outputStream, "UTF-8");
            serializer.startTag("", "settings");
            for (int i = 0; i < NAMES.length; i++) {
                serializer.startTag("", NAMES[i]);
                // text escapes markup characters, so a value holding < or & reads back as written.
                serializer.text(values[i]);
                serializer.endTag("", NAMES[i]);
            }
            serializer.endTag("", "settings");
            // Pushes buffered output into the stream before it is closed.
            serializer.flush();
            return true;
        } catch (Exception exc) {
            exc.printStackTrace();
            // The file was emptied when it was opened, so a failure here can leave it incomplete;
            // loadData would then return false.
            return false;
        }
    }

    /**
     * Tags without a case here are ignored and leave every field as it was.
     */
    private void set(String name, String value) {
        switch (name) {
            case "strSIMCard_Number": strSIMCard_Number = value; break;
            case "strBalanceQuery": strBalanceQuery = value; break;
            case "strFirstNumber": strFirstNumber = value; break;
            case "strSecondNumber": strSecondNumber = value; break;
            case "strT1": strT1 = value; break;
            case "strT2": strT2 = value; break;
            case "strTMAX": strTMAX = value; break;
            case "strTMIN": strTMIN = value; break;
            case "strTU": strTU = value; break;
            case "strUPR": strUPR = value; break;
            case "setREG": setREG = value; break;
            case "strSMSUPR": strSMSUPR = value; break;
            case "strNetwork": strNetwork = value; break;
            case "strSensor": strSensor = value; break;
        }
    }
}
