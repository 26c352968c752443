/*
 * Keeps a fixed set of string readings in memory and stores them as one XML file in the app's
 * private storage. loadData parses the file and copies the text of each known child of the first
 * data element into the matching field. saveData writes every field back under a data root. The
 * getters turn null into placeholder text and turn the raw VHOD_Value and U220_Value codes into
 * display words. loadData's body and saveData lock the same instance, so a load and a save on one
 * object do not interleave.
 */
package com.qualevo.teplocomgsm10.Activities;

import android.content.Context;
import android.util.Xml;

import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

public class StorageManager {
    /**
     * Opens the file for both loading and saving, so it must be a usable context before either
     * call.
     */
    public Context				m_context;
    public StorageManager(Context context)
    {
        m_context = context;
    }
    /**
     * Names a file in the app's private files directory. Because it is static, every instance
     * reads and writes the same file.
     */
    public static String		path="teplocom_gsm.xml";


    /**
     * Every field starts as a string, mostly empty, with Theme at "0", so saveData can run before
     * any load.
     */
    protected String				T1_Time="";
    protected String				T1_Value="";
    protected String				T2_Time="";
    protected String				T2_Value="";
    protected String				VHOD_Time="";
    protected String				VHOD_Value="";
    protected String				U220_Time="";
    protected String				U220_Value="";
    protected String				Theme="0";
    protected String				Balans_Value="";
    protected String				VHOD="";
    protected String				UPR="";
    protected String				SMSUPR="";
    protected String				ACB="";
    protected String				Balance="";

    public void setBalance(String str) {this.Balance = str;};
    public void setT1_Time(String str) {this.T1_Time = str;};
    public void setT1_Value(String str) {this.T1_Value = str;};
    public void setT2_Time(String str) {this.T2_Time = str;};
    public void setT2_Value(String str) {this.T2_Value = str;};
    public void setTheme(String str) {this.Theme = str;};
    public void setVHOD_Time(String str) {this.VHOD_Time = str;};
    public void setVHOD_Value(String str) {this.VHOD_Value = str;};
    /**
     * setVHOD writes VHOD_Value, the same field that setVHOD_Value writes. The VHOD field itself
     * is neither loaded nor saved.
     */
    public void setVHOD(String str) {this.VHOD_Value = str;};
    public void setU220_Time(String str) {this.U220_Time = str;};
    public void setU220_Value(String str) {this.U220_Value = str;};
    public void setUPR(String str) {this.UPR = str;};
    public void setACB(String str) {this.ACB = str;};
    public void setSMSUPR(String str) {this.SMSUPR = str;};

    public String getBalance()
    {
        return this.Balance;
    }
    /**
     * Null is possible only if a setter stored it, because the fields start as strings.
     */
    public String getUPR()
    {
        if (this.UPR == null)
        {
            return "Неопределено";
        }
        else
        {
            return this.UPR;
        }
    }
    public String getACB()
    {
        if (this.ACB == null)
        {
            return "Неопределено";
        }
        else
        {
            return this.ACB;
        }
    }
    /**
     * Unlike the other null checks, a null SMSUPR reads as "0" rather than the placeholder text.
     */
    public String getSMSUPR()
    {
        if (this.SMSUPR == null)
        {
            return "0";
        }
        else
        {
            return this.SMSUPR;
        }
    }

    public String getT1_Time()
    {
        if (this.T1_Time == null)
        {
            return "Неопределено";
        }
        else
        {
            return this.T1_Time;
        }
    }
    public String getT1_Value()
    {
        if (this.T1_Value == null)
        {
            return "Неопределено";
        }
        else
        {
            return this.T1_Value;
        }
    }
    public String getT2_Time()
    {
        if (this.T2_Time == null)
        {
            return "Неопределено";
        }
        else
        {
            return this.T2_Time;
        }
    }
    public String getT2_Value()
    {
        if (this.T2_Value == null)
        {
            return "Неопределено";
        }
        else
        {
            return this.T2_Value;
        }
    }

    public String getTheme()
    {
        if (this.Theme == null)
        {
            return "Неопределено";
        }
        else
        {
            return this.Theme;
        }
    }

    public String getVHOD_Time()
    {
        if (this.VHOD_Time == null)
        {
            return "Неопределено";
        }
        else
        {
            return this.VHOD_Time;
        }
    }
    /**
     * Null or empty gives the placeholder. Only exactly "AVARIA" gives the alarm text, because
     * equals is case-sensitive: "avaria" or any other non-empty value reads as normal.
     */
    public String getVHOD_Value()
    {
        if (this.VHOD_Value == null || this.VHOD_Value.length()==0)
        {
            return "Неопределено";
        }
        else
        {
            if (VHOD_Value.equals("AVARIA"))
            {
                return "ТРЕВОГА!";
            }
            else
            {
                return "НОРМА";
            }

        }
    }
    /**
     * Returns the stored value with no placeholder for null.
     */
    public String getU220_Time()
    {
        return this.U220_Time;
    }
    /**
     * Only exactly "OK" reads as normal; any other non-empty value, such as "FAIL", reads as no
     * mains.
     */
    public String getU220_Value()
    {
        if (this.U220_Value == null || this.U220_Value.length()==0)
        {
            return "Неопределено";
        }
        else
        {
            if (U220_Value.equals("OK"))
            {
                return "НОРМА";
            }
            else
            {
                return "НЕТ СЕТИ";
            }

        }
    }

    /**
     * Returns false with every field unchanged when the file cannot be opened or parsed, including
     * before the first save. Otherwise it returns true, even when no data element exists.
     */
    public boolean loadData()
    {
        boolean ret=true;

        synchronized(this)
        {

            DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
            Document doc;
            try
            {
                DocumentBuilder builder=factory.newDocumentBuilder();
                // A missing file or malformed XML is caught here and ends the method before any
                // field changes.
                doc=builder.parse(new InputSource(m_context.openFileInput(path)));
            }
            catch(Exception exc)
            {
                return false;
            }



            // Merges adjacent text nodes in the tree before values are read.
            doc.getDocumentElement().normalize();

            NodeList nodesMain=doc.getElementsByTagName("data");

            Node nodeMain;



            // Only the first data element is read. A tag missing from it leaves its field at the
            // current value.
            nodeMain=nodesMain.item(0);
            if (nodeMain!=null)
            {
                for(int j=0;j<nodeMain.getChildNodes().getLength();j++)
                {
                    Node node=nodeMain.getChildNodes().item(j);
                    // The type check skips the whitespace text that saveData's indentation puts
                    // between elements. Unknown tag names match no branch and are dropped, and a
                    // repeated tag overwrites the earlier value, so the last one wins.
                    if (node.getNodeType()==Node.ELEMENT_NODE)
                    {

                        // For example, <T1_Value>21.5</T1_Value> sets T1_Value to "21.5", and an
                        // empty element sets it to "".
                        if (node.getNodeName().equals("T1_Time"))
                        {
                            this.T1_Time = node.getTextContent();
                        }
                        if (node.getNodeName().equals("T1_Value"))
                        {
                            this.T1_Value = node.getTextContent();
                        }
                        if (node.getNodeName().equals("T2_Time"))
                        {
                            this.T2_Time = node.getTextContent();
                        }
                        if (node.getNodeName().equals("T2_Value"))
                        {
                            this.T2_Value = node.getTextContent();
                        }
                        if (node.getNodeName().equals("Theme"))
                        {
                            this.Theme = node.getTextContent();
                        }
                        if (node.getNodeName().equals("VHOD_Time"))
                        {
                            this.VHOD_Time = node.getTextContent();
                        }
                        if (node.getNodeName().equals("VHOD_Value"))
                        {
                            this.VHOD_Value = node.getTextContent();
                        }
                        if (node.getNodeName().equals("U220_Time"))
                        {
                            this.U220_Time = node.getTextContent();
                        }
                        if (node.getNodeName().equals("U220_Value"))
                        {
                            this.U220_Value = node.getTextContent();
                        }
                        if (node.getNodeName().equals("UPR"))
                        {
                            this.UPR = node.getTextContent();
                        }
                        if (node.getNodeName().equals("ACB"))
                        {
                            this.ACB = node.getTextContent();
                        }
                        if (node.getNodeName().equals("SMSUPR"))
                        {
                            this.SMSUPR = node.getTextContent();
                        }
                        if (node.getNodeName().equals("Balance"))
                        {
                            this.Balance = node.getTextContent();
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Rewrites the whole file in private mode, so every field must hold a value. Calling
     * serializer.text with null throws, and the method then returns false, possibly leaving the
     * file half written.
     */
    public synchronized boolean saveData()
    {
        boolean ret=true;
        try
        {
            // MODE_PRIVATE replaces any existing file, so the old contents are gone once this open
            // succeeds.
            OutputStream outputStream=m_context.openFileOutput(path,Context.MODE_PRIVATE);
            XmlSerializer serializer= Xml.newSerializer();
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",true);
            serializer.setOutput(outputStream,"UTF-8");
            // Empty namespaces write plain tag names, matching the names loadData compares. The
            // write order does not matter to loadData, which matches by name.
            serializer.startTag("","data");
            serializer.startTag("","T1_Time");
            serializer.text(this.T1_Time);
            serializer.endTag("","T1_Time");
            serializer.startTag("","T1_Value");
            serializer.text(this.T1_Value);
            serializer.endTag("","T1_Value");
            serializer.startTag("","T2_Time");
            serializer.text(this.T2_Time);
            serializer.endTag("","T2_Time");
            serializer.startTag("","T2_Value");
            serializer.text(this.T2_Value);
            serializer.endTag("","T2_Value");
            serializer.startTag("","Theme");
            serializer.text(this.Theme);
            serializer.endTag("","Theme");
            serializer.startTag("","VHOD_Time");
            serializer.text(this.VHOD_Time);
            serializer.endTag("","VHOD_Time");
            serializer.startTag("","VHOD_Value");
            serializer.text(this.VHOD_Value);
            serializer.endTag("","VHOD_Value");
            serializer.startTag("","U220_Time");
            serializer.text(this.U220_Time);
            serializer.endTag("","U220_Time");
            serializer.startTag("","U220_Value");
            serializer.text(this.U220_Value);
            serializer.endTag("","U220_Value");
            serializer.startTag("","UPR");
            serializer.text(this.UPR);
            serializer.endTag("","UPR");
            serializer.startTag("","SMSUPR");
            serializer.text(this.SMSUPR);
            serializer.endTag("","SMSUPR");
            serializer.startTag("","ACB");
            serializer.text(this.ACB);
            serializer.endTag("","ACB");
            serializer.startTag("","Balance");
            serializer.text(this.Balance);
            serializer.endTag("","Balance");
            serializer.endTag("","data");

            // Pushes buffered serializer output into the stream before the stream is closed.
            serializer.flush();

            outputStream.close();
        }
        catch(Exception exc) {
            ret = false;
            exc.printStackTrace();
        }
        return ret;
    }
}
