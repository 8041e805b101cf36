/*
 * Loads help topics from help_data.xml in the app's assets into an in-memory list. start does the
 * parsing, and getHelpModel, getHelpModelSize and getHelpModelTitleFor read the result, so start
 * must run first or those calls hit a null list. Each parent element becomes one HelpModel titled
 * by its name attribute. Each HelpModel holds HelpItemModels built from the item elements under
 * that parent.
 */
package com.ixdario.philipstvapp2.Help;

import android.content.Context;

import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class HelpConnectionHelper {

    public static final String LOG = "com.ixdario.philipstvapp2.Help.HelpConnectionHelper";
    /**
     * Null until start runs; each start call replaces it with a fresh list.
     */
    private ArrayList<HelpModel> modelList;

    public void start(Context context) {
        parseData(context);
    }

    /**
     * Nothing is released here; the parsed list stays readable.
     */
    public void stop() {
    }

    public HelpModel getHelpModel(int position) {
        return modelList.get(position);
    }

    private void parseData(Context context) {
        modelList = new ArrayList<>();
        InputStream is = null;
        // If opening or parsing the file fails, the error is only logged and modelList stays
        // empty.
        try {
            is = context.getAssets().open("help_data.xml");
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

            Document doc = builder.parse(is);
            doc.getDocumentElement().normalize();

            NodeList parentList = doc.getElementsByTagName("parent");
            for (int i = 0; i < parentList.getLength(); i++) {

                ArrayList<HelpItemModel> list = new ArrayList<>();
                Node node = parentList.item(i);
                HelpModel helpModel = new HelpModel();

                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    NodeList nodeList = element.getElementsByTagName("item");
                    helpModel.setTitle(element.getAttribute("name"));
                    for (int j = 0; j < nodeList.getLength(); j++) {
                        Node node1 = nodeList.item(j);
                        HelpItemModel itemModel = new HelpItemModel();
                        if (node1.getNodeType() == Node.ELEMENT_NODE) {
                            // This reads from the parent element, not the item, so values are
                            // paired by position. With two items, item 1 takes the second res and
                            // the second helptext found anywhere under that parent.
                            Element element2 = (Element) node;
                            itemModel.setItemid(element2.getElementsByTagName("res").item(j).getTextContent());
                            itemModel.setHelptext(element2.getElementsByTagName("helptext").item(j).getTextContent());

                            list.add(itemModel);
                        }
                    }
                    helpModel.setHelpItemModel(list);
                }
                modelList.add(helpModel);
            }
        } catch (IOException e) {
            TLog.d(LOG, "" + e);
        } catch (ParserConfigurationException e) {
            TLog.d(LOG, "" + e);
        } catch (SAXException e) {
            TLog.d(LOG, "" + e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    TLog.d(LOG, "" + e);
                }
            }
        }
    }

    public int getHelpModelSize() {
        return modelList.size();
    }

    public String getHelpModelTitleFor(int i) {
        return modelList.get(i).getTitle();
    }
}
